package unnamed;

import java.awt.Toolkit;
import java.util.Random;

import javax.swing.SwingWorker;

final class ProgressTask extends SwingWorker {
	
	private ProgressMonitorDialog monitor;

	
	/**
	 * The constructor is private, so only this class can create a task.
	 */
	private ProgressTask(ProgressMonitorDialog muProgressMonitorDialog) {
		super();
		monitor = muProgressMonitorDialog;
	}


	/** Simulate a task that makes random progress. */
	private Void doWork() {
		System.out.println("Task.soInBackground top");
		Random random = new Random();
		int progress = 0;
		// Initialize progress property. 
		setProgress(0); 
		//Sleep for at least one second to simulate "startup".
		try {
			// The startup delay is 1000 to 2999 ms.
			Thread.sleep(1000 + random.nextInt(2000));
		} catch (InterruptedException ignore) {
			;
		}
		
		while (progress < 100) {
			System.out.println("Task in progress:" + monitor.counter++ + "progress=" + this.getProgress());
			//Sleep for up to one second. 
			try {
				Thread.sleep(random.nextInt(1000)); 
			} catch (InterruptedException ignore) {
				;
			} 
			//Make random progress. 
			progress += random.nextInt(10); 
			// SwingWorker.setProgress rejects values above 100, so overshoot is clamped: for
			// example, 97 + 8 = 105 is set as 100.
			setProgress(Math.min(progress, 100)); 
		}

		System.out.println("Task, after while, progress=" + this.getProgress());
		return null;
	}

	//Executed in event dispatching thread 
	@Override
	public final void done() {
		Toolkit.getDefaultToolkit().beep();
		monitor.textArea.append("Done!\n");
	}

	/*- @see javax.swing.SwingWorker#doInBackground() */
	@Override
	public final Object doInBackground() {
		return doWork();
	} 
}
