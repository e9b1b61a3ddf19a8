package unnamed;

import java.io.File;
import java.nio.file.Files;
import java.util.Comparator;
import java.util.stream.Stream;

import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

/**
 * Writes the tests' sessions and starts the Workbench with one of them as its last session, as CW
 * does; presses the main window's menu items. Its own session is TuneT3: one tune "Alpha" with a
 * melody, a bass and a percussion part, plus a second MIDI file not yet in the session.
 */
final class TuneSession {

	static final String NAME = "TuneT3";

	static final int PPQ = 480, BAR = 4 * PPQ, BARS = 4;
	/** C F G C, one a bar, transposed by a tune's root. */
	static final int[][] CHORDS = { { 60, 64, 67 }, { 65, 69, 72 }, { 67, 71, 74 }, { 60, 64, 67 } };

	private static final String CYCLE = "<cycle-signature bar=\"1\" beat=\"2\"><divisor>4</divisor>"
			+ "<divisor>4</divisor></cycle-signature>";

	private TuneSession() {
	}

	static File midi(String file) {
		return midi(NAME, file);
	}

	static File midi(String session, String file) {
		return new File(new File(new File("sessions", session), "midi"), file);
	}

	/** Writes the session TuneT3 and starts the Workbench with it. */
	static Workbench start() throws Exception {
		cleanUp(NAME);
		String parts = "<melody-parts>" + part("Lead", 4, 0) + "</melody-parts><bass-parts>" + part("Bass", 5, 1)
				+ "</bass-parts><percussion-parts>" + part("Drums", 6, 9) + "</percussion-parts>";
		String alpha = theme(NAME, "Alpha", 0, 2, 1, false, parts);
		writeMidi(midi("beta.mid"), 2, 2, 1, false);
		return start(NAME, alpha);
	}

	/** Writes sessions/name/session.xml with the tunes, and workbench.xml naming it; then starts the Workbench. */
	static Workbench start(String name, String... themes) throws Exception {
		File dir = new File("sessions", name);
		dir.mkdirs();
		Files.writeString(new File(dir, "session.xml").toPath(), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<session><theme-list>" + String.join("", themes) + "</theme-list></session>\n");
		Files.writeString(new File("workbench.xml").toPath(), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<mvo-workbench><last-session>" + name + "</last-session></mvo-workbench>\n");
		ProgressMonitorDialog dlg = new ProgressMonitorDialog("Starting Tunecraft Workbench...", null, true);
		Workbench wb = new Workbench(dlg);
		dlg.close();
		return wb;
	}

	/** Removes workbench.xml and the session, so that other test classes start without it. */
	static void cleanUp(String name) throws Exception {
		new File("workbench.xml").delete();
		File dir = new File("sessions", name);
		if (dir.exists()) {
			try (Stream<java.nio.file.Path> paths = Files.walk(dir.toPath())) {
				paths.sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
			}
		}
	}

	/**
	 * A tune of the session with these parts (their lists' XML), whose MIDI file (see writeMidi) is
	 * written to the session's midi folder.
	 */
	static String theme(String session, String name, int root, int adminNotes, int voices, boolean changes,
			String parts) throws Exception {
		String file = name.toLowerCase() + ".mid";
		midi(session, "").mkdirs();
		writeMidi(midi(session, file), root, adminNotes, voices, changes);
		return "<theme name=\"" + name + "\" selected=\"true\" connection-option=\"DGM\">"
				+ "<midi-file>" + file + "</midi-file><admin-track>1</admin-track>"
				+ "<cs-part><position-preference>Random</position-preference>"
				+ "<chord-track>3</chord-track><scale-track>2</scale-track>" + CYCLE + "</cs-part>" + parts + "</theme>";
	}

	/** A part on Gervill through each connection option. */
	static String part(String name, int track, int channel) {
		StringBuilder targets = new StringBuilder();
		for (String option : new String[] { "Pref", "Alt", "DGM" }) {
			targets.append("<target option=\"").append(option).append("\"><connection>Gervill</connection>")
					.append("<channel>").append(channel).append("</channel><program>0</program>")
					.append("<volume>100</volume></target>");
		}
		return "<sounding-part selected=\"true\"><part-name>" + name + "</part-name><player-name>" + name
				+ "</player-name><midi-track>" + track + "</midi-track><rank>1.0</rank>" + CYCLE
				+ "<state-weight>1.0</state-weight><midi-targets>" + targets + "</midi-targets></sounding-part>";
	}

	/**
	 * Four bars of 4/4 at 120 bpm, every note transposed by root. Tracks: 0 tempo; 1 admin, a note at
	 * the start and (with two admin notes) the last one at the very end, so every note lies within
	 * the bounds; 2 the scale (C major); 3 the chords C F G C, one a bar, or (without changes) C held
	 * throughout; 4 on each beat the first three notes of the chord (3 voices), a melody C D E F (1)
	 * or nothing (0); 5 the chord's root on each beat (channel 1); 6 drums.
	 */
	static void writeMidi(File f, int root, int adminNotes, int voices, boolean changes) throws Exception {
		Sequence s = new Sequence(Sequence.PPQ, PPQ);
		Track tempo = s.createTrack();
		tempo.add(new MidiEvent(new MetaMessage(0x51, new byte[] { 0x07, (byte) 0xA1, 0x20 }, 3), 0));
		tempo.add(new MidiEvent(new MetaMessage(0x58, new byte[] { 4, 2, 24, 8 }, 4), 0));
		Track admin = s.createTrack();
		note(admin, 0, 60, 0, 10);
		if (adminNotes > 1) {
			note(admin, 0, 60, BARS * BAR, 10);
		}
		Track scale = s.createTrack();
		for (int p : new int[] { 60, 62, 64, 65, 67, 69, 71 }) {
			note(scale, 0, p + root, 0, BARS * BAR);
		}
		Track chords = s.createTrack(), notes = s.createTrack(), roots = s.createTrack(), drums = s.createTrack();
		for (int beat = 0; beat < BARS * 4; beat++) {
			int[] chord = CHORDS[changes ? beat / 4 : 0];
			for (int p : beat == 0 || changes && beat % 4 == 0 ? chord : new int[0]) {
				note(chords, 0, p + root, beat * PPQ, changes ? BAR : BARS * BAR);
			}
			for (int v = 0; v < voices; v++) {
				note(notes, 0, (voices == 1 ? 72 + beat % 4 * 2 : chord[v] + 12) + root, beat * PPQ, PPQ / 2);
			}
			note(roots, 1, chord[0] + root, beat * PPQ, PPQ / 2);
			note(drums, 9, beat % 2 == 0 ? 36 : 38, beat * PPQ, PPQ / 4);
		}
		MidiSystem.write(s, 1, f);
	}

	static void note(Track t, int ch, int pitch, long at, long length) throws Exception {
		t.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_ON, ch, pitch, 100), at));
		t.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_OFF, ch, pitch, 0), at + length));
	}

	/** The menu of the main window's menu bar. */
	static JMenu menu(String menu) {
		JMenuBar bar = Environment.mainWindow.frame.getJMenuBar();
		for (int i = 0; i < bar.getMenuCount(); i++) {
			JMenu m = bar.getMenu(i);
			if (m.getText().equals(menu)) {
				return m;
			}
		}
		throw new AssertionError("no menu " + menu);
	}

	/** The item of the main window's menu (a "A > B" path for a submenu item; a label may be an item's first words). */
	static JMenuItem item(String menu, String label) {
		return find(menu(menu), label.split(" > "), 0);
	}

	private static JMenuItem find(JMenu m, String[] path, int at) {
		JMenuItem found = null;
		for (int j = 0; j < m.getItemCount(); j++) {
			JMenuItem mi = m.getItem(j);
			if (mi != null && mi.getText().startsWith(path[at]) && (found == null || mi.getText().equals(path[at]))) {
				found = mi;
			}
		}
		if (found == null) {
			throw new AssertionError("no menu item " + path[at] + " in " + m.getText());
		}
		return at == path.length - 1 ? found : find((JMenu) found, path, at + 1);
	}

	/** Clicks the menu item on the event thread and waits for it, as a user does. */
	static void click(String menu, String label) throws Exception {
		JMenuItem mi = item(menu, label);
		SwingUtilities.invokeAndWait(mi::doClick);
	}

	/** Clicks the menu item later on the event thread, for items that open a modal dialog. */
	static void clickLater(String menu, String label) {
		JMenuItem mi = item(menu, label);
		SwingUtilities.invokeLater(mi::doClick);
	}

	/** Session edit > New tune, choosing this MIDI file. */
	static void newTune(File file) throws Exception {
		clickLater("Session edit", "New tune");
		JFileChooser chooser = Windows.find(Windows.waitFor("Choose midi file for new tune", 20000), JFileChooser.class,
				c -> true);
		SwingUtilities.invokeAndWait(() -> {
			chooser.setSelectedFile(file.getAbsoluteFile());
			chooser.approveSelection();
		});
	}

	/** Runs the code on the event thread and waits for it. */
	static void onEdt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}
}
