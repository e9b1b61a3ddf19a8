package unnamed;

/**
 * Invokes the static startup hook of GridBagDemo.
 */
final class InitRunnable implements Runnable {

	/**
	 * Runs the GridBagDemo hook on whichever thread executes this runnable.
	 */
	@Override
	public final void run() {

		GridBagDemo.showDemo();
	}
}
