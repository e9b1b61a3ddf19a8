/*
 * Merges sections of the selected state ramp event: once the dialog picks nodes, it refines the
 * state manager's layout, remaps generators, rebinds every event and rebuilds the editor layout.
 */
package unnamed;

import java.awt.event.KeyEvent;
import java.util.Iterator;
import java.util.Set;

public final class MergeSectionsAction extends MenuAction
{	private int sectionCount;
	
	public MergeSectionsAction()
	{	super("Merge sections", KeyEvent.VK_M);
		MenuRegistry.sessionLoad.add(this);
		MenuRegistry.sessionClose.addInverse(this);
	}
	
	@Override
	public final void execute()
	{	EventController ec = ((StateSliderPanel) application.currentPanel).controller;
		StateRampEvent ev = ec.editor.getSelectedEvent();
		// Fewer than two sections means nothing to merge, and the early return also skips the
		// ev.reset() at the end.
		if((this.sectionCount = ev.getResponseSectionCount()) < 2)
		{	ec.project.gui.showFormattedMessage(null, "Nothing to merge! Current event has only one section.", "Cannot perform operation", false);		
			return;
		}
		else
		{	SectionSelectPanel choice = ec.project.gui.showSplitMergeDialog(ev, OperationType.MERGE, ec.colorMap);
			ResponseSection v = choice.getSelectedSection();
			if(v != null)
			{	Session session = ec.project.getSessionSettings();
				StateManager p = session.stateManager;
				StateEventManager ord = session.stateEvents;
				SortedNodeSet fraction = choice.getSelection();
				
				System.out.println("mergeSection, fraction: " + fraction);
				Set union = p.partsOf(fraction);
				// before is the same object as p.layout, so the refined partition is the one
				// updateStates receives.
				Partition before = p.layout;

				// refine partition with fraction
				before.refineBy(new Partition(new ComparableSet(fraction)));

				System.out.println("union: " + union);
				
				// do the remapping:
				Iterator iter = union.iterator();
				// Blocks for all of the union's generators are removed in one pass before any
				// remapping starts.
				while(iter.hasNext())
					p.removeBlocksContaining((Generator) iter.next());				
	
				iter = union.iterator();
				while(iter.hasNext())
					p.updateStates(session.themes.themes, before, (Generator) iter.next());				
	
				// Runs only when assertions are enabled for EventController, checking all events
				// before and after rebinding.
				if(EventController.class.desiredAssertionStatus())
					ord.validateAll();
				// update all generators:
				for(StateRampEvent o : ord.events)
				{	StateRampEvent stateRamp = o;
					if(stateRamp == ev) // == ok, references
						stateRamp.addGenerator(fraction, p);
					else
						stateRamp.bindTargets(p);
					stateRamp.pruneCompleted();
				}
				
				if(EventController.class.desiredAssertionStatus())
					ord.validateAll();
								
				// generators have changed:
				session.addListener(ec);
				ec.rebuildLayout();
			}
			else
			{	System.out.println("no selection");
			}
		}
		
		if(ev != null)
			ev.reset();
	}
}
