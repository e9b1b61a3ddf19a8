/*
 * Keeps a shared two-entry list, with the false option at index 0 and the true option at index 1.
 * Each weight goes to one of the two options and to the inherited total, and addChord also keeps,
 * for each side, the chord with the highest state weight value.
 */
package unnamed;

import java.util.ArrayList;

public final class ToggleOptions extends OptionsList {
	private static final int FALSE_INDEX = 0;
	private static final int TRUE_INDEX = 1;
	
	private static final ToggleOptions INSTANCE = new ToggleOptions();
	
	public ToggleOptions() {
		super();
		options = new ArrayList(2);
		options.add(new ToggleOption(false));
		options.add(new ToggleOption(true));
	}
	
	public final ToggleOption getOption(boolean toggle) {
		if (toggle) {
			return (ToggleOption) options.get(TRUE_INDEX);
		} else {
			return (ToggleOption) options.get(FALSE_INDEX);
		}
	}

	public static ToggleOptions getInstance() {
		return INSTANCE;
	}
	
	/**
	 * The result depends only on the stored weights, not on the arguments: a true weight of 2 out
	 * of a total of 10 gives 0.2, which is above the 0.1 threshold.
	 */
	public final boolean isSignificant(boolean defaultValue, double confidence, boolean maybe) {
		double trueLikelihood = getOption(true).getWeight() / weightAcc;
		return trueLikelihood > 0.1;
	}
	
	private static void noOp() {
	}
	
	private void addWeight(boolean b, StateVariable variable) {
		addWeight(b, variable.value);
	}
	
	public final void addWeight(boolean b, double weight) {
		ToggleOption toggle;
		if (b) {
			toggle = (ToggleOption) options.get(TRUE_INDEX);
		} else {
			toggle = (ToggleOption) options.get(FALSE_INDEX);
		}
		toggle.addWeight(weight);
		// A zero or negative weight still reaches the total but does not set weightAdded.
		if (weight > 0) {
			weightAdded = true;
		}
		addWeightAcc(weight);
	}

	public final void addWeight(boolean b, double weight, StateVariable variable) {
		addWeight(b, weight * variable.value);
	}

	public final void addChord(boolean b, double weight, ChordSequencePart chord) {
		addWeight(b, weight);
		ToggleOption toggleOption = getOption(b);
		if (toggleOption.chord == null) {
			toggleOption.chord = chord;
		} else {
			// Only a strictly larger value replaces the stored chord, so on a tie the earlier
			// chord stays.
			if (toggleOption.chord.getStateWeightValue() < chord.getStateWeightValue()) {
				toggleOption.chord = chord;
			}
		}
	}

	public static OptionsList getBaseInstance() {
		return INSTANCE;
	}
}
