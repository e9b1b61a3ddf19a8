package unnamed;

import java.awt.event.KeyEvent;

/**
 * Shows the play view, or runs the main panel tool when no
 * session is open.
 */
public final class StateAction extends MenuAction {
	public StateAction() {
		super("State", KeyEvent.VK_S);
		// Enabled when a session loads and disabled when it closes; it stays disabled until the
		// first load.
		MenuRegistry.sessionLoad.add(this);
		MenuRegistry.sessionClose.addInverse(this);
		setEnabled(false);
	}
	
	@Override
	public final void execute() {
		final Workbench ctx = getSession();
        // Without a session the main panel tool runs instead of the play view.
        if (ctx.session == null) {
        	getApplication().openSessionAction.execute();
        } else {
    		getSession().gui.showPlayView(false);
        }
	}
}
