/*
 * Posts twenty numbered messages to the dialog half a second apart, throws on the last, swallows
 * the exception and closes the dialog in the finally block.
 */
package unnamed;

final class ProgressTaskRunnable implements Runnable {
	
	private final ProgressMonitorDialog monitor;
	
	ProgressTaskRunnable(ProgressMonitorDialog muProgressMonitorDialog) {
		this.monitor = muProgressMonitorDialog;
	}


	@Override
	public final void run() {
		try {
			monitor.setMessage("in runnable");
			for (int i=0; i < 20; i++) {
				monitor.setMessage("in for-loop " + i);
				if (i == 19) throw new RuntimeException("WHOOOHAAA!!!");
				ProgressMonitorDialog.pause(500);
			}
		} catch (Exception e) {
			return;
		} finally {
			monitor.close();
		}
		monitor.close();
	}

}
