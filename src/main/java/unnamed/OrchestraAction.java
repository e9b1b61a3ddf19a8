/*
 * Orchestra menu action, disabled at first and registered with the session-load and session-close
 * menu registries. Without an open session it runs the open-session action instead; otherwise it
 * builds a new PlayerPanel on each call, enables the View menu and shows the panel.
 */
package unnamed;

import java.awt.event.KeyEvent;

public final class OrchestraAction extends MenuAction {

	public OrchestraAction() {
		super("Orchestra", KeyEvent.VK_O);

		MenuRegistry.sessionLoad.add(this);
		MenuRegistry.sessionClose.addInverse(this);

		setEnabled(false);
	}

	@Override
	public final void execute() {
		Workbench controller = session;
		if (controller.session == null) {
		    Environment.mainWindow.openSessionAction.execute();
			return;
		}

		MainFrame controller2 = getApplication();
		PlayerPanel newPanel = new PlayerPanel(controller2, controller2.workbench, false);
		controller2.viewMenu.setEnabled(true);
		controller2.showPanel("Orchestra", true, true, controller2.menuBar, newPanel, true, null, null, true);
		controller2.updateTuneColors((Tune) null);
	}
}
