package unnamed;

/**
 * Closing cell of a chord-scale trail space (CSTrailSpace), after the tonality, scale, harmonic,
 * chord and scale chord cells. It carries no value of its own, so all instances are equal.
 */
public final class EndSegment extends ScoreDimension {

	/**
	 * Shared by all instances; each call to the two-int constructor replaces it.
	 */
	private static Position template = null;

	public EndSegment(int order, int index) {
		template = newPosition(order, index);
	}

	private EndSegment() {
	}

	@Override
	public final Position getPosition() {
		return template;
	}

	@Override
	public final ScoreDimension getCopy() {
		return new EndSegment();
	}

	@Override
	public final int compareTo(Object other) {
		// Two ends are equal; another dimension is refused, as in the other cells.
		if (!(other instanceof EndSegment)) {
			throw new ClassCastException("EndSegment compared with " + other);
		}
		return 0;
	}

	@Override
	public final String getLabel() {
		return "End:";
	}

	@Override
	public final String init() {
		return "";
	}
}
