/*
 * Sets the include flag on all three part panes of the host editor through setAllEnabled(true).
 */
package unnamed;

import java.awt.event.KeyEvent;

public final class IncludeAllAction extends ThemeEditAction {

	public IncludeAllAction() {
		super("Include all",  KeyEvent.VK_I);
	}

	@Override
	public final void execute() {
		getHost().setAllEnabled(true);
	}
}
