package unnamed;

/**
 * How strongly a step from one pitch to another resolves, weakest first, so that compareTo ranks
 * a stronger resolution higher: no resolution, weak, even (a mirrored step of the same category)
 * and strong.
 */
public enum Range {
	NO_RES, WEAK, EVEN, STRONG
}
