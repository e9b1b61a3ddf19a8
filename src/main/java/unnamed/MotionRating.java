package unnamed;

/**
 * How well a voice moves from one note to the next, worst first: a leap that loses consonance, a
 * leap, a step that loses consonance, a step, and a held note.
 */
public enum MotionRating {
	DISSONANT_LEAP, LEAP, DISSONANT_STEP, STEP, HELD;

	/**
	 * Moves of up to two semitones count as steps. A move loses consonance when the category
	 * reached is below both the previous and the current category of the other voice.
	 */
	public static MotionRating of(ConsonanceCategory previous, ConsonanceCategory current,
			boolean held, int move, ConsonanceCategory reached) {
		if (held)
			return HELD;
		boolean dissonant = reached.compareLevel(previous) < 0 && reached.compareLevel(current) < 0;
		if (Math.abs(move) <= 2)
			return dissonant ? DISSONANT_STEP : STEP;
		return dissonant ? DISSONANT_LEAP : LEAP;
	}
}
