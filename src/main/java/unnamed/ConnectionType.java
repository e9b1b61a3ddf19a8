package unnamed;

/**
 * Which of a part's MIDI targets is played: the preferred one, the alternative one, or the
 * default General MIDI connection. toString gives the plain name written to XML.
 */
public enum ConnectionType {
	Pref, Alt, DGM;

	/** Reads back a name written by toString; "GM" also means DGM. Unknown text gives null. */
	public static ConnectionType fromString(String text) {
		if (text == null) {
			return null;
		}
		String name = text.trim();
		if (name.equals("GM")) {
			return DGM;
		}
		for (ConnectionType type : values()) {
			if (type.name().equals(name)) {
				return type;
			}
		}
		return null;
	}
}
