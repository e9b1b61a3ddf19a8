package unnamed;

/**
 * Invokes the static startup hook of DemoRunner.
 */
final class InitRunnable implements Runnable {

	/**
	 * Runs the DemoRunner hook on whichever thread executes this runnable.
	 */
	@Override
	public final void run() {

		DemoRunner.access$000();
	}
}
