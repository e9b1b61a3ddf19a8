/*
 * Adds a "Floating window" menu action with mnemonic F, backed by a check-box item from
 * MenuAction's factory. execute only fails an assertion, and does nothing when assertions are
 * disabled.
 */
package unnamed;

import java.awt.event.KeyEvent;

import javax.swing.JCheckBoxMenuItem;

public class FloatingWindowMenuItem
extends MenuAction
{
	private JCheckBoxMenuItem floatingWindowItem;
	
	/**
	 * Create a selectable menu item.
	 */
	public FloatingWindowMenuItem()
	{
		super("Floating window", KeyEvent.VK_F);
		
		menuItem = createCheckBoxItem(name, mnemonic, accelerator);
	}
	
	@Override
	public final void execute() 
	{
		assert false;
	}
}
