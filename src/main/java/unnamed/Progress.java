package unnamed;

/**
 * How far a note has been placed while the parts are synchronised: not at all, on a rhythm
 * position, or on a chord rhythm position. The order NOT < RHY < CHORD_RHY is relied on.
 */
public enum Progress {
	NOT, RHY, CHORD_RHY
}
