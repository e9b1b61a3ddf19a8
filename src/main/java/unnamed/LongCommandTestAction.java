/*
 * Test action that blocks the main window. It saves the glass pane's cursor, shows a wait cursor
 * and makes the pane visible, then queues an UnblockRunnable on the event thread to undo both.
 */
package unnamed;

import java.awt.Cursor;
import java.awt.event.KeyEvent;

import javax.swing.SwingUtilities;

public final class LongCommandTestAction extends MenuAction {

	public LongCommandTestAction() {
		super("LongCommandTest",KeyEvent.VK_L);
				
	}

	@Override public final void
	execute() {
		MainFrame app = getApplication();
		BlockerPane windowsBlocker = app.glassPane;
		System.out.println("windowsBlocker.block, top");
		// The cursor is saved before it is replaced, so UnblockRunnable can put the same one back.
		windowsBlocker.savedCursor = windowsBlocker.getCursor();
		windowsBlocker.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		windowsBlocker.setVisible(true);
		SwingUtilities.invokeLater(new UnblockRunnable(this));
	}

}
