package unnamed;

/**
 * The instrument (channel distribution) mode of a MIDI output: instruments are told apart by
 * MIDI channel or by program change.
 */
public enum ConnectorType {
	CHANNEL, PROGRAM;

	/** The modes offered in a combo box. */
	public static ConnectorType[] getChoices() {
		return values();
	}

	/** Reads back the text written by toString; unknown text throws IllegalArgumentException. */
	public static ConnectorType fromString(String text) {
		return valueOf(text.trim());
	}
}
