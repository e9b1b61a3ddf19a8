package unnamed;

/**
 * The tune-level state variables. Each name (toString) is the StateVariable name and the XML node
 * name of its generator.
 */
public enum Attribute {
	CHORDS, CARDINALITY, TEMPO;

	public static Attribute[] all() {
		return values();
	}
}
