package unnamed;

/**
 * This class allwos to legibly display chords but still be able to tell what kind of chord ti is.
 * (important when the key changes).
 */
public final class ChordItem {

	public Chord chord;
	private ChordScaleManagerPanel session;

	public ChordItem(final Chord chord, final ChordScaleManagerPanel session) {
		super();
		this.chord = chord;
		this.session = session;
	}

	@Override
	public final String toString() {
		// The symbol is spelled in the session's current display key on every call, so a list of
		// these items follows key changes without rebuilding them.
		return this.chord.toSymbol(this.session.getDisplayKey());
	}

	/**
	 * @return the chord
	 */
	public final Chord getChord() {
		return this.chord;
	}
}
