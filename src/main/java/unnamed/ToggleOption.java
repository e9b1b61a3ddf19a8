/*
 * A weighted option for one boolean value that can also remember one ChordSequencePart; reset
 * clears that chord after the inherited reset.
 */
package unnamed;

public final class ToggleOption extends Option {
	public boolean enabled = false;
	public ChordSequencePart chord;

	public final boolean getDescription() {
		return enabled;
	}

	public ToggleOption(boolean enabled) {
		super();
		this.enabled = enabled;
	}

	public final String describeValue() {
		return Boolean.toString(enabled);
	}

	public final ChordSequencePart weightString() {
		return chord;
	}

	public final void setChord(ChordSequencePart chord) {
		this.chord = chord;
	}

	public final void reset() {
		super.reset();
		chord = null;
	}
}
