package unnamed;

import javax.swing.JPanel;

public final class QuickStartAction extends MenuAction {
	
	public QuickStartAction() {
		super("Quick Start", 81);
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
