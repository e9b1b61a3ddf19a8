/*
 * Shows a 0 to 100 ProgressMonitor and updates it from a thread started in the constructor: every
 * 500 ms the loop sets the progress and a note, then adds 2, so 100 is reached after 50 passes.
 * Cancel only closes the monitor; the loop runs until finish() sets done.
 */
package unnamed;

import java.awt.Component;

import javax.swing.ProgressMonitor;
import javax.swing.UIManager;

public final class ProgressTracker implements Runnable {

	private ProgressMonitor monitor;

	private int progress;

	private boolean done;

	private ProgressTracker(final String msg, final Component parent) {
		// These UIManager keys are application-wide and are read when the monitor builds its
		// dialog, so they are set first.
		UIManager.put("ProgressMonitor.progressText", "Loading session....");

		UIManager.put("OptionPane.cancelButtonText", "Go Away");

		monitor = new ProgressMonitor(parent, "Monitoring Progress",
				"Initializing . . .", 0, 100);

		monitor.setNote(msg);

		Thread.currentThread().setPriority(Thread.MIN_PRIORITY);

		Thread startThread = new Thread(this);

		startThread.start();

		startThread.setPriority(Thread.MAX_PRIORITY);
	}

	private void finish() {
		done = true;

		monitor.close();
	}

	@Override
	public final void run() {
		while (true) {
			if (done) {
				break;
			}
			System.out.println("update run top");

			if (monitor.isCanceled()) {
				monitor.close();
			}

			monitor.setProgress(progress);

			monitor.setNote("Operation is " + progress + "% complete");

			progress += 2;

			try {
				Thread.sleep(500);
			}

			catch (InterruptedException ex) {
			}
		}
	}


}
