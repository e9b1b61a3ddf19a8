package unnamed;

/**
 * How the players take the strike decision: the heaviest option, or a weighted random draw.
 */
public enum StrikeMode {
	HEAVIEST, RANDOM;

	/** The inverse of toString(), used when the settings are loaded. */
	public static StrikeMode parse(String text) {
		return valueOf(text.trim());
	}
}
