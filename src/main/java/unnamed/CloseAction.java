/*
 * Menu action that closes the open session through the workbench; it starts disabled and is added
 * to MenuRegistry.sessionLoad.
 */
package unnamed;

import java.awt.event.KeyEvent;

/**
 * Action that closes the current session.
 *
 */
public final class CloseAction extends MenuAction {

	public CloseAction() {
		super("Close",KeyEvent.VK_S);
		setEnabled(false);
		MenuRegistry.sessionLoad.add(this);
	}

	@Override public final void
	execute() {
		Workbench zendador = getSession();
		zendador.closeSession();
	}

}
