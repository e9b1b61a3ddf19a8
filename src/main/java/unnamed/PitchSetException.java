/*
 * Checked exception for unusable tune input, carrying a dialog title that defaults to "Invalid
 * input" unless a title is passed in. A cause held in its own field is appended to the message by
 * getMessage.
 */
package unnamed;

public class PitchSetException extends Exception {
	private static final long serialVersionUID = -1023099636751163688L;

	public Exception cause;

	public String title;

	public PitchSetException(Throwable s, String mess) {
		super(mess, s);
		title = "Invalid input";
	}

	/**
	 * The message is prefixed with the tune's label, so the tune must be non-null.
	 */
	public PitchSetException(Tune tune, String mess) {
		super("InvalidInputException in tune\"" + tune.getLabel() + "\":\n" + mess);
		title = "Invalid input";
	}

	/**
	 * The cause is kept only in the cause field, not as the Throwable cause, and no message is
	 * set. getMessage therefore builds its text from super.getMessage() plus the cause's class
	 * name and message.
	 */
	public PitchSetException(Exception cause) {
		title = "Invalid input";

		this.cause = cause;
	}

	private PitchSetException(Throwable cause) {
		super(cause);
		title = "Invalid input";
	}

	public PitchSetException(final String title2, String m) {
		super(m);
		title = title2;
	}

	public PitchSetException() {
		super("If this exception is shown in user dialog, set the title");
		title = "Invalid input";
	}

	@Override
	public String getMessage() {
		String message = super.getMessage();
		if (cause != null) {
			message += "\n" + cause.getClass().getName() + "\n"
					+ cause.getMessage();
		}
		return message;
	}

	public final Exception getWrappedException() {
		return cause;
	}

	public final String getTitle() {
		return title;
	}
}
