/*
 * Clears the include flag on all three part panes of the host editor through setAllEnabled(false).
 */
package unnamed;

import java.awt.event.KeyEvent;

public final class ExcludeAllAction extends ThemeEditAction {

	public ExcludeAllAction() {
		super("Exclude all",  KeyEvent.VK_E);
	}
	
	@Override
	public final void execute() {
		getHost().setAllEnabled(false);
		
	}
}
