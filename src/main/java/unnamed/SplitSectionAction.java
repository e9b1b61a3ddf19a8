/*
 * Splits a section of the selected state ramp event: the dialog's chosen nodes refine the state
 * manager's layout, generators are removed and then remapped, every event is rebound, and the
 * editor layout is rebuilt.
 */
package unnamed;

import java.awt.event.KeyEvent;
import java.util.Iterator;
import java.util.Set;

public final class SplitSectionAction extends MenuAction
{
	public SplitSectionAction()
	{	super("Split section", KeyEvent.VK_S);
		MenuRegistry.sessionLoad.add(this);
		MenuRegistry.sessionClose.addInverse(this);
	}

	@Override
	public final void execute()
	{	EventController ec = ((StateSliderPanel) application.currentPanel).controller;
		StateRampEvent ev = ec.editor.getSelectedEvent();
		// Unlike merging, no section-count check comes before the dialog.
		SectionSelectPanel choice = ec.project.gui.showSplitMergeDialog(ev, OperationType.SPLIT, ec.colorMap);
		ResponseSection v = choice.getSelectedSection();
		if(v != null)
		{	Session session = ec.project.getSessionSettings();
			StateManager p = session.stateManager;
			StateEventManager ord = session.stateEvents;
			SortedNodeSet fraction = choice.getSelection();
			Set union = p.partsOf(fraction);
			// before is the same object as p.layout, so the refined partition is the one passed to
			// updateStates.
			Partition before = p.layout;
			
			// refine partition with fraction
			before.refineBy(new Partition(new ComparableSet(fraction)));

			System.out.println("union: " + union);
			System.out.println("before removing: " + p.dump());
			
			// do the remapping:
			Iterator iter = union.iterator();
			// Removal finishes for the whole union before updateStates runs, and each stage is
			// dumped to standard output.
			while(iter.hasNext())
				p.removeBlocksContaining((Generator) iter.next());				

			System.out.println("after removing: " + p.dump());

			iter = union.iterator();
			while(iter.hasNext())
				p.updateStates(session.themes.themes, before, (Generator) iter.next());				
			
			System.out.println("after remapping: " + p.dump());									

			if(EventController.class.desiredAssertionStatus())
				ord.validateAll();
			
			// update all generators:
			for(StateRampEvent o : ord.events)
			{	StateRampEvent stateRamp = o;
				// The selected event gains the fraction as a generator while the others rebind
				// their targets, and each event then drops its empty sections.
				if(stateRamp == ev) // == ok, references
					stateRamp.addGenerator(fraction, p);
				else
					stateRamp.bindTargets(p);
				stateRamp.removeEmptySections();
			}
							
			// generators have changed:
			ec.rebuildLayout();
		}
		else
		{	System.out.println("no selection");
		}
		
		if(ev != null)
			ev.reset();
	}
}
