package unnamed;

/**
 * The side of a modulation step a table column shows: the chord it comes from, or the scale chord
 * it goes to.
 */
public enum StepType {
	FROM,
	TO
}
