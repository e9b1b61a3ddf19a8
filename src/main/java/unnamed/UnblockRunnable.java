/*
 * Undoes the blocking done by LongCommandTestAction: after sleeping ten seconds, it restores the
 * glass pane's saved cursor and hides the pane.
 */
package unnamed;

final class UnblockRunnable
implements Runnable {

	private LongCommandTestAction blocker;

	UnblockRunnable(LongCommandTestAction blocker) {
		this.blocker = blocker;															
	}
	
	@Override
	public final void run() {
		// The sleep runs on whatever thread calls run(); when queued with invokeLater, that is the
		// event thread.
		try {Thread.sleep(10000);} catch (InterruptedException e) {}
		MainFrame app = LongCommandTestAction.getApplication();
		BlockerPane windowsUnBlocker = app.glassPane;
		System.out.println("windowsBocker.unBlock, top");
		windowsUnBlocker.setCursor(windowsUnBlocker.savedCursor);
		windowsUnBlocker.setVisible(false);
	}
	
}
