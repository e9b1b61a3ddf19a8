/*
 * Opens a new session settings panel for the application's workbench in the main frame, then
 * refreshes tune colors.
 */
package unnamed;

import java.awt.event.KeyEvent;

/**
 * Opens the session settings panel
 */
public final class SessionSettingsAction extends MenuAction {

	public SessionSettingsAction() {
		super("Session settings", KeyEvent.VK_S);
	}

	@Override public final void
	execute() {
		// Show session settings panel
		MainFrame wb = getApplication();
		SessionSettingsPanel panel = new SessionSettingsPanel(wb.workbench,wb);
		wb.showPanel("Session settings",true, true, wb.menuBar, panel, true, null, null, true);
		// The cast makes Java pick the overload that takes a Tune when passing null.
		wb.updateTuneColors((Tune) null);
	}

}
