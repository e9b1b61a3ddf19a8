/*
 * Log menu action: shows the main window's existing log view in a panel titled "Log", then calls
 * updateTuneColors with a null tune.
 */
package unnamed;

import java.awt.event.KeyEvent;

public final class LogAction extends MenuAction {
    public LogAction() {
		super("Log", KeyEvent.VK_L);
	}

	@Override
	public final void execute() {
		MainFrame controller = Environment.mainWindow;
        controller.showPanel("Log", true, true, controller.menuBar, controller.logView, false, null, null, true);
		controller.updateTuneColors((Tune) null);
	}
}
