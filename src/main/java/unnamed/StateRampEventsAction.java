/*
 * Radio-style menu action, mnemonic S, whose item is built in its protected constructor; execute
 * only prints a line.
 */
package unnamed;

import java.awt.event.KeyEvent;

public final class StateRampEventsAction extends MenuAction
{	protected StateRampEventsAction()
	{	super("State Ramp Events", KeyEvent.VK_S);
		this.menuItem = this.createRadioItem(this.name, this.mnemonic, this.accelerator);
	}

	@Override
	public final void execute()
	{	System.out.println("Show StateRampEvents");		
	}

}
