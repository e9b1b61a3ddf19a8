/*
 * Watches a progress dialog's worker from its own thread, polling once a second while the worker
 * is alive and no forced-exit button exists. After the timeout has passed since the start time, it
 * swaps the dialog's progress bar for a "Forced exit" button wired to the given listener. Setting
 * the button ends the loop, so this watcher adds at most one.
 */
package unnamed;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

public final class ForcedExitWatcher implements Runnable {

	private ProgressMonitorDialog monitor;
	private final long startTime;
	private final long timeoutMillis;
	private final ProgressMonitorDialog actionListener;

	
	public ForcedExitWatcher(ProgressMonitorDialog muProgressMonitorDialog,
			long now, long timeout, ProgressMonitorDialog listener) {
		monitor = muProgressMonitorDialog;
		startTime = now;
		timeoutMillis = timeout;
		actionListener = listener;
	}


	@Override
	public final void run() {
		while(monitor.worker.isAlive() && monitor.forceExitButton == null) {
			
			// once the timeout has passed, replace the progress bar
			// with a button that forces the exit
			System.out.println("Running extra exit thread");
			// With startTime 1000 and timeout 5000, the button appears on the first poll after
			// time 6000.
			if (startTime + timeoutMillis < System.currentTimeMillis()) {
				final JButton forcedCloseButton = new JButton("Forced exit");
				// The monitor matches clicks against this field, and setting it ends the loop at
				// its next check.
				monitor.forceExitButton = forcedCloseButton;
				forcedCloseButton.addActionListener(actionListener);
				// Component changes are queued onto the event dispatch thread.
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						monitor.panel.remove(monitor.progressBar);
						monitor.panel.add(forcedCloseButton, BorderLayout.SOUTH);
						monitor.frame.pack();
					}
				});
				System.out.println("Added forcedCloseButton to MuProgressMonitor");
			}
			try {
				Thread.sleep(1000);
			} catch (Exception exception) {
				;
			}
		}
	}

}
