package unnamed;

/**
 * How the remaining duration of a strike is placed against the beat: the old way, or variant A
 * or B. Stored in the session by name.
 */
public enum BeatPosition {
	OLD,
	A,
	B;

	/** The constant with the given name, as written by toString. */
	public static BeatPosition parse(String name) {
		return valueOf(name);
	}
}
