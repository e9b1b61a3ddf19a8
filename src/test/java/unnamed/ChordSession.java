package unnamed;

import java.io.File;
import java.nio.file.Files;

/** The session ChordT7 (one tune with a chord-player part "Lead"), started as CW does; the tune editor's helpers. */
final class ChordSession {

	static final String NAME = "ChordT7";

	private ChordSession() {
	}

	/** Starts the Workbench with the session ChordT7 (one tune) as its last session. */
	static Workbench start() throws Exception {
		String tune = TuneSession.theme(NAME, "Tune1", 0, 2, 1, false,
				"<chord-player-parts>" + TuneSession.part("Lead", 4, 0) + "</chord-player-parts>");
		// a session that fails to load shows a modal error; answer it so that the test fails instead of hanging
		Windows.answer("Unexpected error", "OK");
		return TuneSession.start(NAME, tune);
	}

	/** Removes what start wrote, so that other test classes start without this session. */
	static void cleanUp() throws Exception {
		TuneSession.cleanUp(NAME);
	}

	/** Opens the tune editor of Tune1 as the Tunes list does, and returns its controller. */
	static ProjectContext openTune(Workbench wb) throws Exception {
		Tune tune = wb.getSession().findTheme("Tune1");
		TuneSession.onEdt(() -> Environment.mainWindow.editTune(tune));
		return wb.tuneEditor;
	}

	/** The first component of this type in the tune editor that passes the test. */
	static <T extends java.awt.Component> T inEditor(ProjectContext ctx, Class<T> type,
			java.util.function.Predicate<T> test) {
		T found = Windows.find(ctx.editor, type, test);
		if (found == null) {
			throw new AssertionError("no " + type.getSimpleName() + " in the tune editor");
		}
		return found;
	}

	/** Saves the session as File > Save does and returns the session.xml written. */
	static String save(Workbench wb) throws Exception {
		TuneSession.onEdt(wb::saveSession);
		return Files.readString(new File(new File("sessions", NAME), "session.xml").toPath());
	}
}
