/*
 * Defines the Quick Start menu entry with mnemonic Q; running it hands control to the main frame
 * from getApplication, which shows its history panel.
 */
package unnamed;

import java.awt.event.KeyEvent;
import javax.swing.JPanel;

public final class QuickStartAction extends MenuAction {
	
	public QuickStartAction() {
		super("Quick Start", KeyEvent.VK_Q);
	}
	
	/**
	 * Opens the history panel in the main window.
	 */
	@Override
	public void execute() {
		MainFrame w = getApplication();
		w.showHistoryPanel();
	}
	
	private static JPanel createQuickStartPanel() {
		JPanel p = null;
		return p;
	}
}
