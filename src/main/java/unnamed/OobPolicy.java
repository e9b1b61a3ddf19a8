package unnamed;

/**
 * What a part does with a top note that falls out of bounds: let its resolver move the note, or
 * take the shortest step back in bounds. Saved in XML by toString and read back by parse.
 */
public enum OobPolicy {
	BY_RESOLVER, BY_SHORTEST;

	public static OobPolicy parse(String text) {
		return valueOf(text.trim());
	}

	/**
	 * The policies in declaration order, for a combo box.
	 */
	public static OobPolicy[] getChoices() {
		return values();
	}
}
