/*
 * Radio-style menu action, mnemonic S, whose item is built in the constructor; execute only prints
 * a line to standard output.
 */
package unnamed;

import java.awt.event.KeyEvent;

import javax.swing.JRadioButtonMenuItem;

public final class ReleaseAction extends MenuAction
{	private JRadioButtonMenuItem dummyItem;

	public ReleaseAction()
	{	super("Release", KeyEvent.VK_S);
		this.menuItem = this.createRadioItem(this.name, this.mnemonic, this.accelerator);
	}
	
	@Override
	public final void execute()
	{	System.out.println("Show Dummy ");
	}

}
