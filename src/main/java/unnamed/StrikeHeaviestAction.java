/*
 * Menu action that passes HEAVIEST to the workbench's setStrikeModeAndApply.
 */
package unnamed;

import java.awt.event.KeyEvent;

public final class StrikeHeaviestAction extends MenuAction {
	
	public StrikeHeaviestAction() {
		super("Is strike: heaviest", KeyEvent.VK_H);
	}
	
	@Override
	public void execute() {
		Workbench session = getSession();
		session.setStrikeModeAndApply(StrikeMode.HEAVIEST);
	}
}
