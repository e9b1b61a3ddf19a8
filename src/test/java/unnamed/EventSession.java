package unnamed;

import java.io.File;
import java.nio.file.Files;

import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

/** Writes a small session (two tunes, two parts each) and starts the Workbench with it, as CW does. */
final class EventSession {

	static final String NAME = "EventT4";

	private static final String CYCLE = "<cycle-signature bar=\"1\" beat=\"2\"><divisor>4</divisor>"
			+ "<divisor>4</divisor></cycle-signature>";

	private EventSession() {
	}

	/** Starts the Workbench with the session EventT4 (with or without its two tunes) as its last session. */
	static Workbench start(boolean tunes) throws Exception {
		return start(tunes, "Pad");
	}

	/** As start, with Tune2's second part named pad2 (Tune1's stays "Pad"). */
	static Workbench start(boolean tunes, String pad2) throws Exception {
		File dir = new File("sessions", NAME);
		File midi = new File(dir, "midi");
		midi.mkdirs();
		writeMidi(new File(midi, "tune1.mid"), 60);
		writeMidi(new File(midi, "tune2.mid"), 62);
		Files.writeString(new File(dir, "session.xml").toPath(), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ (tunes ? "<session><theme-list>" + theme("Tune1", "tune1.mid", "Pad") + theme("Tune2", "tune2.mid", pad2)
						+ "</theme-list></session>\n" : "<session/>\n"));
		Files.writeString(new File("workbench.xml").toPath(), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<mvo-workbench><last-session>" + NAME + "</last-session></mvo-workbench>\n");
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

	private static String theme(String name, String file, String pad) {
		return "<theme name=\"" + name + "\" selected=\"true\" connection-option=\"DGM\">"
				+ "<midi-file>" + file + "</midi-file><admin-track>1</admin-track>"
				+ "<cs-part><position-preference>Random</position-preference>"
				+ "<chord-track>3</chord-track><scale-track>2</scale-track>" + CYCLE + "</cs-part>"
				+ "<chord-player-parts>" + part("Lead", 4) + part(pad, 5) + "</chord-player-parts>"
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

	/** Tracks: 0 tempo, 1 admin (bounds), 2 scale, 3 chords, 4 and 5 notes; four bars of 4/4. */
	private static void writeMidi(File f, int root) throws Exception {
		int q = 480, bar = 4 * q, end = 4 * bar;
		Sequence s = new Sequence(Sequence.PPQ, q);
		Track tempo = s.createTrack();
		tempo.add(new MidiEvent(new MetaMessage(0x51, new byte[] { 0x07, (byte) 0xA1, 0x20 }, 3), 0));
		tempo.add(new MidiEvent(new MetaMessage(0x58, new byte[] { 4, 2, 24, 8 }, 4), 0));
		Track admin = s.createTrack();
		note(admin, 0, 60, 0, 10);
		note(admin, 0, 60, end, 10);
		Track scale = s.createTrack();
		for (int p : new int[] { 0, 2, 4, 5, 7, 9, 11 }) {
			note(scale, 0, root + p, 0, end);
		}
		Track chords = s.createTrack();
		int[][] progression = { { 0, 4, 7 }, { 5, 9, 12 }, { 7, 11, 14 }, { 0, 4, 7 } };
		for (int b = 0; b < 4; b++) {
			for (int p : progression[b]) {
				note(chords, 0, root + p, b * bar, bar);
			}
		}
		Track lead = s.createTrack();
		Track pad = s.createTrack();
		for (int beat = 0; beat < 16; beat++) {
			for (int p : progression[beat / 4]) {
				note(lead, 0, root + 12 + p, beat * q, q / 2);
			}
			note(pad, 1, root + progression[beat / 4][0], beat * q, q / 2);
		}
		MidiSystem.write(s, 1, f);
	}

	private static void note(Track t, int ch, int pitch, long at, long length) throws Exception {
		t.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_ON, ch, pitch, 100), at));
		t.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_OFF, ch, pitch, 0), at + length));
	}

	/** Runs the code on the event thread and waits for it. */
	static void onEdt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	/** Clicks the item of the main window's menu on the event thread, as a user does. */
	static void click(String menu, String item) throws Exception {
		JMenuBar bar = Environment.mainWindow.frame.getJMenuBar();
		for (int i = 0; i < bar.getMenuCount(); i++) {
			JMenu m = bar.getMenu(i);
			if (m.getText().equals(menu)) {
				for (int j = 0; j < m.getItemCount(); j++) {
					JMenuItem mi = m.getItem(j);
					if (mi != null && mi.getText().startsWith(item)) {
						SwingUtilities.invokeAndWait(mi::doClick);
						return;
					}
				}
			}
		}
		throw new AssertionError("no menu item " + menu + " > " + item);
	}
}
