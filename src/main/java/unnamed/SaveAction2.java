/*
 * Registers a Save action with mnemonic S; its execute runs no code.
 */
package unnamed;

import java.awt.event.KeyEvent;

final class SaveAction2 extends ThemeEditAction {

	SaveAction2() {
		super("Save",  KeyEvent.VK_S);
	}
	
	@Override 
	public final void execute() {
	}
	
}
