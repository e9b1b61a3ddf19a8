/*
 * Shows an undecorated window with an icon, a message label and an indeterminate progress bar. The
 * window appears on the first setMessage call, and close hides and disposes it. ProgressUpdater
 * and ForcedExitWatcher work on its package fields. The updater moves the bar from the shared
 * counter, and the watcher replaces the bar with a forced-exit button. Clicks on that button come
 * back to actionPerformed, which interrupts the worker given to setWorker and ends the process.
 * run keeps queuing updaters until close sets done.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/** Display a {@code JProgressBar}-window.
 */
public class ProgressMonitorDialog
		implements ActionListener, PropertyChangeListener, Runnable {

	/**
	 * Receives status lines from ProgressUpdater and ProgressTask.
	 */
	JTextArea textArea = new JTextArea();
	JProgressBar progressBar;
	private JLabel messageLabel;
	JPanel panel;
	private Component parent;
	public Thread worker;
	/**
	 * Set by close and read by run's loop on another thread.
	 */
	private boolean done;
	/**
	 * Shared tick count, incremented by ProgressUpdater and ProgressTask; ProgressUpdater derives
	 * the bar value from it.
	 */
	public int counter;
	
	/**
	 * Null until ForcedExitWatcher times out; actionPerformed compares event sources against it.
	 */
	JButton forceExitButton;

	JFrame frame;
	
	public ProgressMonitorDialog(String title, Component parent, boolean modal) {
		this.parent = parent;
		this.panel = new JPanel(new BorderLayout(5,5));
		JLabel iconLabel = new JLabel(ChordIcons.makeIcon(200));
		panel.add(iconLabel, BorderLayout.NORTH);
		
		messageLabel = new JLabel();
		panel.add(messageLabel, BorderLayout.CENTER);
		
		progressBar = new JProgressBar();
		progressBar.setIndeterminate(true);
		
		Dimension progressBarDims = new Dimension(300, 20);
		progressBar.setMinimumSize(progressBarDims);
		progressBar.setPreferredSize(progressBarDims);
		
		panel.add(progressBar, BorderLayout.SOUTH);
		panel.setBackground(Color.white);
		panel.setBorder(BorderFactory.createEmptyBorder(50, 50, 50, 50));
		
		frame = new JFrame();
		frame.getContentPane().add(panel);
		
		BufferedImage frameIcon = ChordIcons.createChordIcon(100);
		assert frameIcon != null;
		frame.setIconImage(frameIcon);
		// Close requests are ignored, so the window goes away only through close or System.exit.
		frame.setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
		frame.setUndecorated(true);

		// With a null title the window stays hidden until setMessage is first called.
		if (title != null) setMessage(title);
	}
	

	public final void close() {
		done = true;
		frame.setVisible(false);
		frame.dispose();
	}
	

	public final void setMessage(String message) {
		assert message != null;
		this.messageLabel.setText(message);

		// show the frame the first time a message is set
		if (!frame.isDisplayable()) {
			// isDisplayable is false before the first pack and again after dispose, so the first
			// message shows the window, and a message set after close shows it again.
			frame.pack();
			frame.setLocationRelativeTo(parent);
			frame.setVisible(true);
			frame.toFront();
		}
	}

	
	private void showDialog() {
		//Display the window centered on top of its parent.
		frame.pack();
		frame.setLocationRelativeTo(parent);
		frame.setVisible(true);
		frame.toFront();
	}
	
	
	@Override
	public void run() {
		System.out.println("MuProgressmonitor2- run. done=" + done);
		// Each pass queues one ProgressUpdater onto the event dispatch thread every 1.5 s; an
		// interrupt only cuts a sleep short, and the loop goes on until done is set.
		while (!done) {
			System.out.println("MuProgressMonitorNotUsed run.in while");
			SwingUtilities.invokeLater(
					new ProgressUpdater(this));
			try {
		    	Thread.sleep(1500);
		    } catch (InterruptedException e) {
		    	;
		    }
		}
	}

	
	/** Invoked when task's progress property changes. */
	@Override
	public void propertyChange(PropertyChangeEvent event) {
		assert false;
		if ("progress" == event.getPropertyName()) {
			int progress = (Integer) event.getNewValue();
			progressBar.setIndeterminate(false);
			progressBar.setValue(progress);
			textArea.append(String.format(
					"Completed %d%% of task.\n", progress));
		}
	}
	

	private static void startDemo() {
		ProgressMonitorDialog pmd = new ProgressMonitorDialog(
				"starting", null, true);
		// The runnable posts messages from a new thread and closes the dialog when it ends.
		Runnable r = new ProgressTaskRunnable(pmd);
		Thread t = new Thread(r);
		t.start();
	}
	

	/** Sleeps half a second; the argument is ignored. */
	protected static void pause(int time) {
		try {
			Thread.sleep(500);
		} catch (final InterruptedException ex) {}
	}
	
	
	private String getMessage() {
		return messageLabel.getText();
	}
	
	
	private boolean isDisplayable() {
		return this.frame.isDisplayable();
	}
	
	
	/** 
	 * @param workerThread the thread interrupted on a forced exit
	 */
	public final void setWorker(Thread workerThread) {
		worker = workerThread;
	}
	
	
	/** Start a watcher which displays a button to force exit after
	 * five seconds.
	 *
	 * @param timeoutMillis ignored
	 */
	public final void startExitWatcher(long timeoutMillis) {
		long now = System.currentTimeMillis();
		ForcedExitWatcher watcher = new ForcedExitWatcher(this,
				now, 5000L, this);
		Thread watcherThread = new Thread(watcher);
		watcherThread.start();
	}


	@Override
	public void actionPerformed(final ActionEvent actionEvent) {
		Object eventSource;
		// Only the forced-exit button acts; setWorker must have been called before it can be
		// clicked.
		if ((eventSource = actionEvent.getSource()) == forceExitButton) {
			// interrupt the worker, then exit
			worker.interrupt();
			// Exits with status 1 right after the interrupt, without waiting for the worker.
			System.exit(1);
		}
	}

}
