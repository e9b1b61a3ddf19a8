package unnamed;

/**
 * How a melodic line moves to its next note: a step that resolves, a step that does not, or a
 * leap.
 */
public enum Strategy {
	STEP_RESOLUTION, STEP_NO_RESOLUTION, LEAP
}
