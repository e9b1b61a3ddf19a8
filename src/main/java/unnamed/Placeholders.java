/*
 * Holds a private helper that calls DebugUtil.stop and returns 0.
 */
package unnamed;

public final class Placeholders {

	Placeholders() {
	}
	
	@SuppressWarnings("unused")
	private static int getFallback() {
		DebugUtil.stop();
		return 0;
	}
	@SuppressWarnings("unused")
	private static void noOp() {}
}
