/*
 * Turns slider movements into weights on the state block of one tune within one block key. A
 * change is written either into that state block or through the current response's ThemeTarget.
 * When coupled sliders are on, it then rescales the other sliders. Change events are honoured only
 * while the static adjusting flag or an arrow key is held, and both flags are shared by every
 * instance. The block controller chooses the current response through setCurrentResponse.
 */
package unnamed;

import java.awt.event.KeyEvent;
import java.util.TreeMap;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class SliderController implements ChangeListener
{
	Tune theme;
	private SliderBlockController blockController;
	public StateBlock themeStateBlock;
	private SessionSettings themeState;
	ThemeTarget currentTarget;
	ResponseSection currentResponse;
	
	private static boolean arrowKeyPressed;
	/**
	 * Shared by all sliders; it stays set from beginAdjust until endAdjust, whichever slider began
	 * it.
	 */
	public static boolean adjusting;
	
	SliderController(Tune theme, ComparableSet blockKey, SliderBlockController blockController)
	{
		this.theme = theme;
		this.themeState = blockController.getThemeState();
		this.blockController = blockController;
		assert blockKey.first() != null;
		// The state block is looked up by tune and block key. The assertions require that one
		// exists and that it belongs to this tune.
		this.themeStateBlock = blockController.getThemeState().stateManager.findStateBlock(
				theme, blockKey);
		assert this.themeStateBlock != null:
			"SliderController, no themeStateBlock for theme: " + theme + ", block: " + blockKey;
		assert theme == themeStateBlock.getTune();
	}
	
	public static void endAdjust()
	{
		adjusting = false;
	}
	
	public final void beginAdjust()
	{
		adjusting = true;
		// Registers this slider with the MIDI port as the control set.
		MidiPort.setControlSet(this);
	}

	private static void checkKeyOrdering()
	{
		TreeMap map = new TreeMap();
		
		MidiDeviceKey key1 = new MidiDeviceKey(null, 0, 1, 2);
		MidiDeviceKey key2 = new MidiDeviceKey(null, 0, 1, 3);
		map.put(key2, new Integer(5));
		map.put(key1, new Integer(4));
		DebugUtil.log("equals: " + key1.equals(key2));
	}

	@Override
	public void stateChanged(ChangeEvent event)
	{
		boolean adjusting = SliderController.adjusting || arrowKeyPressed;
		if (adjusting == false) {
			return;
		}
		
		// A current response and a current target are either both set or both null, because
		// setCurrentResponse assigns them together.
		assert currentResponse == null && currentTarget == null
			|| currentResponse != null && currentTarget != null:
		"currentResponse:" + currentResponse + "\n" +
		"currentTarget:" + currentTarget;
		
		// partitions is set while a slider writes its value, so nested change events are ignored
		if (getModel().partitions == null)
		{
			getModel().partitions = themeStateBlock;
			
			SliderModel source = (SliderModel) event.getSource();
			// The slider works in thousandths, so a slider value of 750 becomes a weight of 0.75.
			double value = source.value * 0.001;
			assert 0.0 <= value && value <= 1.0;
			if (currentTarget != null) {
				currentTarget.setValueExcept(themeStateBlock, value);
			}
			else {
				themeStateBlock.setValue(value, false);
			}
			
			SessionSettings themeState = this.themeState;
			double totalWeight;
			// The rescale runs only when the weights now sum to more than 1. Example: with weight
			// 0.75 and total 1.5, the factor is 0.25 / 0.75 = 1/3, which shrinks the others from
			// 0.75 in total to 0.25.
			if (themeState.coupledSliders && (totalWeight = blockController.totalWeight()) > 1)
			{
				double weight = themeStateBlock.value;
				synchronized (this)
				{
					// rescale the other sliders so the weights again sum to 1
					double usedWeight = (1 - weight) / (totalWeight - weight);
					if (currentResponse != null) {
						currentResponse.scaleOthersBy(currentTarget, usedWeight);
					}
					else {
						blockController.setWeightExcept(this, usedWeight);
					}
				}
			}
			
			// Cleared so that the next genuine change event is processed.
			getModel().partitions = null;
		}
	}
	
	private EventController getModel()
	{
		return blockController.model;
	}

	private SliderBlockController getBlockController()
	{
		return blockController;
	}

	@SuppressWarnings("unused")
	private static Object unsupported()
	{
		assert false:
			"Do not use this";
		return null;
	}
	
	final public Tune getTheme()
	{
		return theme;
	}

	public StateBlock getThemeStateBlock()
	{
		return themeStateBlock;
	}

	public static void onKeyPressed(KeyEvent keyEvent)
	{
		int keyCode = keyEvent.getKeyCode();
		// The key-code range from VK_LEFT to VK_DOWN covers the four arrow keys.
		if (KeyEvent.VK_LEFT <= keyCode && keyCode <= KeyEvent.VK_DOWN)
		{
			arrowKeyPressed = true;
		}
	}

	private static boolean isAdjusting()
	{
		return adjusting || arrowKeyPressed;
	}

	public static void onKeyReleased(KeyEvent keyEvent)
	{
		int keyCode;
		if (KeyEvent.VK_LEFT <= (keyCode = keyEvent.getKeyCode()) && keyCode <= KeyEvent.VK_DOWN)
		{
			arrowKeyPressed = false;
		}
	}

	private static void checkDisabled()
	{
		assert false;
	}

	public final ThemeTarget createTarget(ComparableSet key, StateManager responseBlock)
	{
		ThemeTarget targ = null;
		try
		{
			// Any exception from the ThemeTarget constructor yields null, and findResponses skips
			// the null.
			targ = new ThemeTarget(theme, key, responseBlock);
		}
		catch (java.lang.Exception e){}
		
		return targ;
	}

	public final void setCurrentResponse(ResponseSection currentSection)
	{
		this.currentTarget = null;
		this.currentResponse = currentSection;
		// A null section leaves both the response and the target null. Otherwise the target is
		// found by identity of the state block, and it stays null if no target in the section
		// holds this slider's block.
		if (currentSection != null) {
			// the target of the section that holds this slider's state block
			ThemeTarget targetForTheme = null;
			search_target_iterator: for (Object element : currentSection.themeTargets)
			{
				ThemeTarget target = (ThemeTarget) element;
				for (Object block : target.stateBlocks)
				{
					if (block == this.themeStateBlock)
					{
						targetForTheme = target;
						// The labelled break leaves both loops at the first match.
						break search_target_iterator;
					}
				}
			}
			this.currentTarget = targetForTheme;
			assert currentTarget == null || currentTarget.getTheme() == theme :
				"currentThemeTaget.getTheme: " + currentTarget.getTheme() + ", getTheme(): " + theme;
			return;
		}
		this.currentResponse = null;
	}

	public final double getWeight()
	{
		return this.themeStateBlock.value;
	}

	public final void setWeight(double weightValue)
	{
		this.themeStateBlock.setValue(weightValue, true);
	}

	public final void notifyStateChanged()
	{
		this.themeStateBlock.checkFlag();
	}

	public final void addListener(SliderModel model)
	{
		// The slider model is registered with the state block, so it hears the block's value
		// changes.
		this.themeStateBlock.listeners.add(model);
	}

}
