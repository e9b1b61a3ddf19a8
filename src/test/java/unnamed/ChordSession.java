package unnamed;

import java.io.File;
import java.nio.file.Files;

import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;
import javax.swing.SwingUtilities;

/** Writes a small session (one tune with a chord-player part "Lead") and starts the Workbench with it, as CW does. */
final class ChordSession {

	static final String NAME = "ChordT7";

	private static final String CYCLE = "<cycle-signature bar=\"1\" beat=\"2\"><divisor>4</divisor>"
			+ "<divisor>4</divisor></cycle-signature>";

	private ChordSession() {
	}

	/** Starts the Workbench with the session ChordT7 (one tune) as its last session. */
	static Workbench start() throws Exception {
		File dir = new File("sessions", NAME);
		File midi = new File(dir, "midi");
		midi.mkdirs();
		writeMidi(new File(midi, "tune1.mid"), 60);
		Files.writeString(new File(dir, "session.xml").toPath(), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<session><theme-list>" + theme("Tune1", "tune1.mid") + "</theme-list></session>\n");
		Files.writeString(new File("workbench.xml").toPath(), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<mvo-workbench><last-session>" + NAME + "</last-session></mvo-workbench>\n");
		// a session that fails to load shows a modal error; answer it so that the test fails instead of hanging
		Windows.answer("Unexpected error", "OK");
		ProgressMonitorDialog dlg = new ProgressMonitorDialog("Starting Tunecraft Workbench...", null, true);
		Workbench wb = new Workbench(dlg);
		dlg.close();
		return wb;
	}

	/** Removes what start wrote, so that other test classes start without this session. */
	static void cleanUp() throws Exception {
		new File("workbench.xml").delete();
		File dir = new File("sessions", NAME);
		if (dir.exists()) {
			try (java.util.stream.Stream<java.nio.file.Path> paths = Files.walk(dir.toPath())) {
				paths.sorted(java.util.Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
			}
		}
	}

	private static String theme(String name, String file) {
		return "<theme name=\"" + name + "\" selected=\"true\" connection-option=\"DGM\">"
				+ "<midi-file>" + file + "</midi-file><admin-track>1</admin-track>"
				+ "<cs-part><position-preference>Random</position-preference>"
				+ "<chord-track>3</chord-track><scale-track>2</scale-track>" + CYCLE + "</cs-part>"
				+ "<chord-player-parts>" + part("Lead", 4) + "</chord-player-parts>"
				+ "</theme>";
	}

	private static String part(String name, int track) {
		StringBuilder targets = new StringBuilder();
		for (String option : new String[] { "Pref", "Alt", "DGM" }) {
			targets.append("<target option=\"").append(option).append("\"><connection>Gervill</connection>")
					.append("<channel>").append(track - 4).append("</channel><program>0</program>")
					.append("<volume>100</volume></target>");
		}
		return "<sounding-part selected=\"true\"><part-name>" + name + "</part-name><player-name>" + name
				+ "</player-name><midi-track>" + track + "</midi-track><rank>1.0</rank>"
				+ CYCLE
				+ "<state-weight>1.0</state-weight><midi-targets>" + targets + "</midi-targets></sounding-part>";
	}

	/** Tracks: 0 tempo, 1 admin (bounds), 2 scale, 3 chord, 4 lead; four bars of 4/4. */
	private static void writeMidi(File f, int root) throws Exception {
		int q = 480, end = 16 * q;
		Sequence s = new Sequence(Sequence.PPQ, q);
		Track tempo = s.createTrack();
		tempo.add(new MidiEvent(new MetaMessage(0x51, new byte[] { 0x07, (byte) 0xA1, 0x20 }, 3), 0));
		tempo.add(new MidiEvent(new MetaMessage(0x58, new byte[] { 4, 2, 24, 8 }, 4), 0));
		Track admin = s.createTrack();
		note(admin, 0, 36, 0, 10);
		note(admin, 0, 36, end, 10);
		Track scale = s.createTrack();
		for (int p : new int[] { 0, 2, 4, 5, 7, 9, 11 }) {
			note(scale, 0, root + p, 0, end);
		}
		Track chord = s.createTrack();
		for (int p : new int[] { 0, 4, 7 }) {
			note(chord, 0, root + p, 0, end);
		}
		Track melody = s.createTrack();
		for (int i = 0; i < 16; i++) {
			note(melody, 0, root + 12 + (i % 4) * 2, i * q, q);
		}
		MidiSystem.write(s, 1, f);
	}

	private static void note(Track t, int ch, int pitch, long at, long length) throws Exception {
		t.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_ON, ch, pitch, 100), at));
		t.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_OFF, ch, pitch, 0), at + length));
	}

	/** Opens the tune editor of Tune1 as the Tunes list does, and returns its controller. */
	static ProjectContext openTune(Workbench wb) throws Exception {
		Tune tune = wb.getSession().findTheme("Tune1");
		onEdt(() -> Environment.mainWindow.editTune(tune));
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
		onEdt(wb::saveSession);
		return Files.readString(new File(new File("sessions", NAME), "session.xml").toPath());
	}

	/** Runs the code on the event thread and waits for it. */
	static void onEdt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}
}
