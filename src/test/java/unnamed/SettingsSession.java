package unnamed;

/**
 * The session SettingsS10 (one tune "Alpha" with a chord-player part, plus a second MIDI file not yet
 * in the session), started as CW does.
 */
final class SettingsSession {

	static final String NAME = "SettingsS10";

	private SettingsSession() {
	}

	/** Writes the session and starts the Workbench with it as its last session. */
	static Workbench start() throws Exception {
		cleanUp();
		String alpha = TuneSession.theme(NAME, "Alpha", 0, 2, 1, false,
				"<chord-player-parts>" + TuneSession.part("Lead", 4, 0) + "</chord-player-parts>");
		TuneSession.writeMidi(TuneSession.midi(NAME, "beta.mid"), 2, 2, 1, false);
		return TuneSession.start(NAME, alpha);
	}

	/** Removes what start wrote, so that other test classes start without this session. */
	static void cleanUp() throws Exception {
		TuneSession.cleanUp(NAME);
	}
}
