package unnamed;

import java.awt.event.KeyEvent;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

public final class AddPartMenu extends ThemeEditAction
{	public AddPartMenu()
	{	super("Add part", KeyEvent.VK_A);
		// Enabled from construction, with no session load or close targets.
		this.setEnabled(true);
	}
	
	/**
	 * The submenu is built only on the first call, and later calls return the same item. It holds
	 * a single AddPartMenuAction entry.
	 */
	@Override
	public final JMenuItem createMenuItem()
	{   if(this.menuItem == null)
        {   JMenu menu = new JMenu(this.name);
            this.menuItem = menu;
            
            JMenuItem item = new AddPartMenuAction().createMenuItem();
            menu.add(item);
            
            int mnem = this.getMnemonic();
			// -999 means no mnemonic
			if(mnem != -999) this.menuItem.setMnemonic(mnem);
			if(accelerator != null) this.menuItem.setAccelerator(accelerator);

			// The submenu also reports to this action, whose execute only logs a message.
			this.menuItem.addActionListener(this);
			   
		}
		return this.menuItem;
	}

	@Override
	public final void execute()
	{	DebugUtil.log("ThemeEditorAddPart.doIt");
	}

}
