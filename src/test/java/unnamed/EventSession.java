package unnamed;

/** The session EventT4 (two tunes, two chord-player parts each), started as CW does. */
final class EventSession {

	static final String NAME = "EventT4";

	private EventSession() {
	}

	/** Starts the Workbench with the session EventT4 (with or without its two tunes) as its last session. */
	static Workbench start(boolean tunes) throws Exception {
		return start(tunes, "Pad");
	}

	/** As start, with Tune2's second part named pad2 (Tune1's stays "Pad"). */
	static Workbench start(boolean tunes, String pad2) throws Exception {
		String tune1 = TuneSession.theme(NAME, "Tune1", 0, 2, 3, true, parts("Pad"));
		String tune2 = TuneSession.theme(NAME, "Tune2", 2, 2, 3, true, parts(pad2));
		return tunes ? TuneSession.start(NAME, tune1, tune2) : TuneSession.start(NAME);
	}

	private static String parts(String pad) {
		return "<chord-player-parts>" + TuneSession.part("Lead", 4, 0) + TuneSession.part(pad, 5, 1)
				+ "</chord-player-parts>";
	}

	/** Removes what start wrote, so that other test classes start without this session. */
	static void cleanUp() throws Exception {
		TuneSession.cleanUp(NAME);
	}
}
