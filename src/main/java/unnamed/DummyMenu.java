/*
 * A SectionMenu holding two radio items, State Ramp Events and Release, placed in one ButtonGroup
 * so selecting either deselects the other.
 */
package unnamed;

import javax.swing.ButtonGroup;
import javax.swing.JMenuItem;

public final class DummyMenu extends SectionMenu
{
	private static final long serialVersionUID2 = -3700361694902687894L;

	public DummyMenu(String name)
	{	super(name);
	
		JMenuItem stateRampItem = new StateRampEventsAction().createMenuItem();
		this.add(stateRampItem);

		JMenuItem showDummy = new ReleaseAction().createMenuItem();
		this.add(showDummy);
		
		ButtonGroup group = new ButtonGroup();
		group.add(stateRampItem);
		group.add(showDummy);
	}
}
