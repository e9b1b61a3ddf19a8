package unnamed;

/**
 * The kinds of player that hold parts of a tune. toString gives the display name.
 */
public enum PlayerType {
	Polyphonic("Polyphonic parts"),
	Bass("Bass parts"),
	Percussion("Percussion parts");

	private final String displayName;

	PlayerType(String displayName) {
		this.displayName = displayName;
	}

	/** All player types, in declaration order. */
	public static PlayerType[] all() {
		return values();
	}

	/** Same as all(). */
	public static PlayerType[] getAll() {
		return values();
	}

	/** The player types that can hold parts. */
	public static PlayerType[] partTypes() {
		return values();
	}

	@Override
	public String toString() {
		return displayName;
	}
}
