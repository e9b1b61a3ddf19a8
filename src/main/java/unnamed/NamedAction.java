/*
 * Menu action with a caller-chosen label and mnemonic J that opens the session's event chain
 * manager.
 */
package unnamed;

import java.awt.event.KeyEvent;

public final class NamedAction extends MenuAction {

	public NamedAction(String name) {
		super(name, KeyEvent.VK_J);
	}

	@Override public final void
	execute() {
		getSession().showEventChainManager();

	}

}
