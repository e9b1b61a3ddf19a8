package unnamed;

/**
 * Which of several matching positions a chord sequence takes: the first, a random one or the
 * last. toString gives the plain name, which is written to XML as position-preference.
 */
public enum PositionPreference {
	Early,
	Random,
	Late;

	/** The preferences offered in a combo box, in declaration order. */
	public static PositionPreference[] options() {
		return values();
	}
}
