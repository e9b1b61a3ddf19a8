/*
 * New menu action with mnemonic N; execute delegates to the session's newSessionFromDirectory.
 */
package unnamed;

import java.awt.event.KeyEvent;

public final class NewSessionAction extends MenuAction {
	private static String name = "New session";

	public NewSessionAction() {
		super("New", KeyEvent.VK_N);
	}

	@Override
	public final void execute() {
		getSession().newSessionFromDirectory();
	}
}
