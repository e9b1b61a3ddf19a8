/*
 * Groups the slider controllers that share one block key and keeps their weights normalised. It
 * builds response sections from those sliders and attaches them to the editor's selected event. It
 * also pushes each event's matching section back to every slider. The targets list is the shared
 * state: sliders must be registered with addTarget before updateWeights, findResponses or
 * applyEvent can reach them. Session settings, the editor, colours and the slider pane are all
 * reached through the model.
 */
package unnamed;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

public class SliderBlockController implements NumericFieldListener
{
	List<SliderController> targets = new ArrayList<SliderController>();
	
	EventController model;
	ComparableSet block;
	SectionSliderPanel toggle;
	
	private static int nextId;
	ResponseSection response;
	
	public SliderBlockController(EventController model, ComparableSet block, SectionSliderPanel toggle)
	{
		this.model = model;
		this.block = block;
		this.toggle = toggle;
		assert model!=null;
		// Targets is still empty here, so this call changes no weight; normalising only has an
		// effect once sliders have been added.
		updateWeights();
	}
	
	@Override
	public String toString()
	{
		return block.toString();
	}
	
	public final synchronized void updateWeights()
	{
		// For example, stored values 2 and 6 give a sum of 8 and a factor of 0.125, so the weights
		// become 0.25 and 0.75. With no targets the loop never runs, so the even split never
		// divides by zero.
		double sum = totalWeight();
		double renorm = 0;
		if (sum != 0) {
			renorm = 1 / sum;
		}
		for (SliderController target : targets) {
			if (sum != 0) {
				target.setWeight(renorm * target.getThemeStateBlock().value);
			}else {
				// no weights yet: share evenly
				target.setWeight(1.0 / targets.size());
			}
		}
	}
	
	public final void addTarget(SliderController theme)
	{
		targets.add(theme);
	}
	
	private ResponseSection createResponse(final long duration)
	{
		return new ResponseSection(
				(ArrayList<ThemeTarget>) findResponses(this.block),
				model.project.getSessionSettings().stateEvents);
	}
	
	private StateEventManager getStateBlock()
	{
		return model.project.getSessionSettings().stateEvents;
	}
	
	/**
	 * Each target contributes at most one ThemeTarget. A null from createTarget, when construction
	 * failed, is dropped, so the result can be shorter than the target list. It is an ArrayList,
	 * which lets addResponse cast it.
	 */
	Collection<ThemeTarget> findResponses(ComparableSet key)
	{
		final Collection<ThemeTarget> result = new ArrayList<ThemeTarget>();
		for (SliderController target : getTargets())
		{
			ThemeTarget targ;
			if ((targ = target.createTarget(key, getStateManager())) != null)
			{
				result.add(targ);
			}
		}
		return result;
	}
	
	private StateManager getStateManager()
	{
		return model.project.getSessionSettings().stateManager;
	}
	
	public final void addResponse(final long duration)
	{
		// The new section covers every registered slider, and it is appended to the editor's
		// selected event, which must be non-null. applyEvent then runs so the panel and sliders
		// pick up the section just added.
		final ResponseSection response = new ResponseSection(
				(ArrayList<ThemeTarget>) findResponses(this.block),
				model.project.getSessionSettings().stateEvents);
		
		response.setDuration(duration);
		
		System.out.println ("SliderBlockController.addResponse, Adding response: \n" + response);
		
		StateRampEvent currentEvent = model.editor.getSelectedEvent();
		assert currentEvent != null;
		
		currentEvent.responseSections.add(response);
		System.out.println("SliderBlockController.addedResponse, currentEvent:\n" + currentEvent);
		
		applyEvent(currentEvent);
	}
	
	final StateRampEvent getCurrentEvent()
	{
		return model.editor.getSelectedEvent();
	}
	
	public final void removeResponse()
	{
		System.out.println("SliderBlockController.removeResponse.top:\n" + getCurrentEvent());
		StateRampEvent currentEvent;
		currentEvent = getCurrentEvent();
		
		System.out.println("Removing: " + block);
		
		// When the last section goes, the whole selected event is removed from the model before
		// the current event is reapplied.
		currentEvent.removeSection(block);
		if (currentEvent.responseSections.size() == 0) {
			model.removeSelectedEvent();
		}
		System.out.println("SliderBlockController.removeResponse.end:\n" + getCurrentEvent());

		model.reapplyCurrentEvent();
	}
	
	private List<SliderController> getTargets()
	{
		return targets;
	}
	
	public final boolean isActive()
	{
		// True when every element of the session layout is also an element of this block.
		return this.getThemeState().getLayout().elements().isSubsetOf(this.block.getElements());
	}
	
	final SessionSettings getThemeState() {
		return model.project.getSessionSettings();
	}
	
	final ComparableSet getBlockKey()
	{
		return this.block;
	}

	public final void applyEvent(StateRampEvent event)
	{
		toggle.updateFromEvent(event);
		
		ResponseSection currentSection;
		// A null event, or an event with no section for this block, sets every slider's current
		// response to null.
		if (event != null) {
			currentSection = event.findSection(this.block);
		}else {
			currentSection = null;
		}
		for (SliderController target : getTargets()) {
			target.setCurrentResponse(currentSection);
		}
	}
	
	public final void removeBlock(Generator engine)
	{
		block.remove(engine);
		
		System.out.println("There more to do here!!");
		// The panel and this controller leave the model only once the panel holds no child
		// components.
		if (toggle.getComponents().length == 0)
		{
			model.sliderPane.remove(toggle);
			model.sliders.remove(this);
		}
	}

	public final SectionSliderPanel getPanel()
	{
		return toggle;
	}
	
	private boolean isSingleBlock()
	{
		if (block.size() == 1)
		{
			return true;
		}
		return false;
	}
	
	final boolean containsBlock(Generator block2)
	{
		return block.contains(block2);
	}
	
	private boolean isSelected()
	{
		return toggle.includeBox.isSelected();
	}

	public final Border getBorder(ComparableSet arcBlock)
	{
		Color lineColor;
		// The colour store is created on first use. A key seen for the first time takes the next
		// colour and keeps it, so the same key always gets the same 5-pixel border colour.
		if (model.colorMap == null)
		{
			model.colorMap = new ColorStore(null);
		}
		lineColor = model.colorMap.lookup(arcBlock);
		if (lineColor == null)
		{
			lineColor = model.colorMap.next();
			model.colorMap.assign(arcBlock, lineColor);
		}
		return BorderFactory.createMatteBorder(5, 5, 5, 5, lineColor);
	}

	public final void setResponse(ResponseSection response2)
	{
		this.response = response2;
	}

	@Override
	public final void valueChanged(NumericField field)
	{
		// Relies on setResponse having been called first. The edited duration is written straight
		// into that section, and the current event is then reapplied.
		response.setDuration(field.getLongValue());

		model.reapplyCurrentEvent();
	}

	@Override
	public final void valueCommitted()
	{
	}

	public final MainFrame getGlobalState()
	{
		return model.getMainFrame();
	}

	public final EventController getModel()
	{
		return model;
	}
	
	public final double totalWeight()
	{
		double result = 0;
		for (SliderController target : this.targets)
		{
			result += target.getThemeStateBlock().value;
		}
		return result;
	}

	private static int nextIdValue()
	{
		return nextId ++;
	}

	public final void setWeightExcept(SliderController exception, double usedWeight)
	{
		for (SliderController target : targets)
		{
			if (target != exception)
			{
				// The excepted slider keeps its value; every other stored value is multiplied by
				// usedWeight.
				target.setWeight(usedWeight * target.getThemeStateBlock().value);
			}
		}
	}

	public final void notifyTargets()
	{
		for (SliderController target : targets)
		{
			target.notifyStateChanged();
		}
	}

}
