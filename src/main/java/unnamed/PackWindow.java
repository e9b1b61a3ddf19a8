/*
 * A menu action "Pack GUI" (mnemonic P) that packs the main application frame.
 */
package unnamed;

import java.awt.event.KeyEvent;

public final class PackWindow extends MenuAction
{

	public PackWindow() 
	{
		super("Pack GUI", KeyEvent.VK_P);
	}

	@Override
	public final void execute()
	{
		MainFrame app = application;
		app.frame.pack();
	}
}
