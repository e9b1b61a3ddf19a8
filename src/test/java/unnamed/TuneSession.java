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
 * Writes the session TuneT3 (one tune "Alpha" with a melody, a bass and a percussion part, plus a
 * second MIDI file not yet in the session) and starts the Workbench with it, as CW does.
 */
final class TuneSession {

	static final String NAME = "TuneT3";

	private static final String CYCLE = "<cycle-signature bar=\"0\" beat=\"1\"><divisor>4</divisor>"
			+ "<divisor>2</divisor></cycle-signature>";

	private TuneSession() {
	}

	static File dir() {
		return new File("sessions", NAME);
	}

	static File midi(String file) {
		return new File(new File(dir(), "midi"), file);
	}

	/** Writes the session and starts the Workbench with it as its last session. */
	static Workbench start() throws Exception {
		cleanUp();
		midi("").mkdirs();
		writeMidi(midi("alpha.mid"), 60);
		writeMidi(midi("beta.mid"), 62);
		Files.writeString(new File(dir(), "session.xml").toPath(), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<session><theme-list>" + theme("Alpha", "alpha.mid") + "</theme-list></session>\n");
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
		if (dir().exists()) {
			try (Stream<java.nio.file.Path> paths = Files.walk(dir().toPath())) {
				paths.sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
			}
		}
	}

	private static String theme(String name, String file) {
		return "<theme name=\"" + name + "\" selected=\"true\" connection-option=\"DGM\">"
				+ "<midi-file>" + file + "</midi-file><admin-track>1</admin-track>"
				+ "<cs-part><position-preference>Random</position-preference>"
				+ "<chord-track>3</chord-track><scale-track>2</scale-track>" + CYCLE + "</cs-part>"
				+ "<melody-parts>" + part("Lead", 4, 0) + "</melody-parts>"
				+ "<bass-parts>" + part("Bass", 5, 1) + "</bass-parts>"
				+ "<percussion-parts>" + part("Drums", 6, 9) + "</percussion-parts>"
				+ "</theme>";
	}

	private static String part(String name, int track, int channel) {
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

	/** Tracks: 0 tempo, 1 admin (bounds), 2 scale, 3 chord, 4 melody, 5 bass, 6 drums; four bars of 4/4. */
	static void writeMidi(File f, int root) throws Exception {
		int q = 480, end = 16 * q;
		Sequence s = new Sequence(Sequence.PPQ, q);
		Track tempo = s.createTrack();
		tempo.add(new MidiEvent(new MetaMessage(0x51, new byte[] { 0x07, (byte) 0xA1, 0x20 }, 3), 0));
		tempo.add(new MidiEvent(new MetaMessage(0x58, new byte[] { 4, 2, 24, 8 }, 4), 0));
		Track admin = s.createTrack();
		note(admin, 0, 36, 0, q / 2);
		note(admin, 0, 36, end, 0);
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
		Track bass = s.createTrack();
		for (int i = 0; i < 4; i++) {
			note(bass, 1, root - 24, i * 4 * q, 4 * q);
		}
		Track drums = s.createTrack();
		for (int i = 0; i < 16; i++) {
			note(drums, 9, i % 2 == 0 ? 36 : 38, i * q, q / 4);
		}
		MidiSystem.write(s, 1, f);
	}

	private static void note(Track t, int ch, int pitch, long at, long length) throws Exception {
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

	/** The item of the main window's menu (a "A > B" path for a submenu item). */
	static JMenuItem item(String menu, String label) {
		return find(menu(menu), label.split(" > "), 0);
	}

	private static JMenuItem find(JMenu m, String[] path, int at) {
		for (int j = 0; j < m.getItemCount(); j++) {
			JMenuItem mi = m.getItem(j);
			if (mi != null && mi.getText().equals(path[at])) {
				return at == path.length - 1 ? mi : find((JMenu) mi, path, at + 1);
			}
		}
		throw new AssertionError("no menu item " + path[at] + " in " + m.getText());
	}

	/** Clicks the menu item on the event thread and waits for it, as a user does. */
	static void click(String menu, String label) throws Exception {
		JMenuItem mi = item(menu, label);
		SwingUtilities.invokeAndWait(mi::doClick);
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

	/** Clicks the menu item later on the event thread, for items that open a modal dialog. */
	static void clickLater(String menu, String label) {
		JMenuItem mi = item(menu, label);
		SwingUtilities.invokeLater(mi::doClick);
	}
}
