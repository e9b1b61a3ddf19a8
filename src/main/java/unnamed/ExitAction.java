/*
 * Exit menu action with mnemonic E; execute hands shutdown to the session's exitWithProgress.
 */
package unnamed;

import java.awt.event.KeyEvent;

public final class ExitAction extends MenuAction {
	public ExitAction() {
		super("Exit", KeyEvent.VK_E);
	}

	@Override
	public final void execute() {
		getSession().exitWithProgress();
	}
}
