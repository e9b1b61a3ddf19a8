package unnamed;

/**
 * The kinds of player that hold parts of a tune. toString gives the display name.
 */
public enum PlayerType {
	Polyphonic("Polyphonic"),
	Bass("Bass"),
	Percussion("Percussion");

	private final String displayName;

	PlayerType(String displayName) {
		this.displayName = displayName;
	}

	/** All player types, in declaration order. */
	public static PlayerType[] all() {
		return values();
	}

	@Override
	public String toString() {
		return displayName;
	}
}
