package unnamed;

/**
 * The controller that the dialog helpers report to. Its logger records what the user tried to do.
 */
public class AppController {

	public final MessageLog logger = new MessageLog();

	/** Writes each message to the program's debug log. */
	public static final class MessageLog {
		public void log(String message) {
			DebugUtil.log(message);
		}
	}
}
