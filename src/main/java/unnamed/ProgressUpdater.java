/*
 * Each run bumps the dialog's shared counter, then sets the bar to ten times the new count, capped
 * at 100, so a counter of 3 becomes 4 and gives 40.
 */
package unnamed;

public final class ProgressUpdater implements Runnable {


	private ProgressMonitorDialog monitor;
	
	public ProgressUpdater(ProgressMonitorDialog muProgressMonitorDialog) {
		monitor = muProgressMonitorDialog;
	}


	@Override
	public final void run() {
		System.out.println("MuProgressmonitor2.update.run...." + monitor.counter++);
		monitor.progressBar.setValue(Math.min(100, monitor.counter * 10));
		monitor.progressBar.setString("Loading session");
		monitor.textArea.append("Running...\n");
	}

}
