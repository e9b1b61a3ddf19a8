package unnamed;

/**
 * Builds the rhythm pattern (tick offsets) for the steps of a modulation map that share one chord
 * description.
 */
public interface PatternFactory {
	long[] createPattern(ScaleChord description, boolean requireAuthenticOnset);
}
