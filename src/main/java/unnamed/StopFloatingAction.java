/*
 * Menu action labelled Stop floating with key code VK_S; execute only asserts false.
 */
package unnamed;

import java.awt.event.KeyEvent;

public class StopFloatingAction extends MenuAction {
	public StopFloatingAction() {
		super("Stop floating", KeyEvent.VK_S);
	}

	@Override
	public final void execute() {
		assert false;
	}
}
