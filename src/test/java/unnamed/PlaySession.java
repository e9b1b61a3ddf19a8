package unnamed;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

/**
 * The minimal session of jobs.md §16, written from code: tunes of four 4/4 bars at 120 bpm (track 0
 * tempo, 1 admin, 2 scale, 3 chords C F G C, 4 the chords struck on each beat), each with one
 * chord-player part "Lead" on the default DGM connection. The Workbench starts with it as its last
 * session, as CW does once the licence is accepted.
 */
final class PlaySession {

	static final int PPQ = 480;
	static final int BAR = 4 * PPQ;
	static final int BARS = 4;
	static final int[][] CHORDS = { { 60, 64, 67 }, { 65, 69, 72 }, { 67, 71, 74 }, { 60, 64, 67 } };

	/** Titles of the dialogs that showed; each is closed so that nothing blocks. */
	static final List<String> dialogs = new CopyOnWriteArrayList<>();
	/** False while a test answers a dialog itself. */
	static volatile boolean closeDialogs = true;

	private PlaySession() {
	}

	/** Starts the Workbench with sessions/name holding the given tunes (name, admin notes, beats). */
	static Workbench start(String name, String... themes) throws Exception {
		watchDialogs();
		File dir = new File("sessions", name);
		StringBuilder xml = new StringBuilder("<session><theme-list>");
		for (String theme : themes) {
			xml.append(theme);
		}
		Files.writeString(new File(dir, "session.xml").toPath(), xml.append("</theme-list></session>").toString());
		Files.writeString(new File("workbench.xml").toPath(),
				"<mvo-workbench><last-session>" + name + "</last-session></mvo-workbench>");
		ProgressMonitorDialog dlg = new ProgressMonitorDialog("Starting Tunecraft Workbench...", null, true);
		new Workbench(dlg);
		dlg.close();
		return (Workbench) Environment.mainWindow.session2;
	}

	/** A tune whose MIDI file is written to the session's midi folder. */
	static String theme(String session, String name, int adminNotes, boolean beats) throws Exception {
		return theme(session, name, adminNotes, beats, "chord-player-parts", 0, 0);
	}

	/**
	 * The same, with its one part "Lead" in the given part list (melody-parts, bass-parts...) on a channel, and
	 * every note transposed by root semitones.
	 */
	static String theme(String session, String name, int adminNotes, boolean beats, String partList, int channel,
			int root) throws Exception {
		File midi = new File(new File("sessions", session), "midi");
		midi.mkdirs();
		// chords are struck whole; the other kinds of part play one note at a time
		int voices = partList.equals("chord-player-parts") ? CHORDS[0].length : 1;
		MidiSystem.write(sequence(adminNotes, beats, voices, root), 1, new File(midi, name + ".mid"));
		return "<theme name=\"" + name + "\" selected=\"true\" connection-option=\"DGM\">"
				+ "<midi-file>" + name + ".mid</midi-file><admin-track>1</admin-track>"
				+ "<cs-part>" + signature() + "<position-preference>Random</position-preference>"
				+ "<chord-track>3</chord-track><scale-track>2</scale-track></cs-part>"
				+ "<" + partList + ">" + part("Lead", 4, channel) + "</" + partList + "></theme>";
	}

	private static String signature() {
		return "<cycle-signature bar=\"1\" beat=\"2\"><divisor>" + BARS + "</divisor><divisor>4</divisor>"
				+ "</cycle-signature>";
	}

	private static String part(String name, int track, int channel) {
		StringBuilder sb = new StringBuilder("<sounding-part selected=\"true\"><part-name>" + name
				+ "</part-name><player-name>" + name + "</player-name><midi-track>" + track
				+ "</midi-track><rank>1.0</rank>" + signature() + "<state-weight>1.0</state-weight><midi-targets>");
		for (String option : new String[] { "Pref", "Alt", "DGM" }) {
			sb.append("<target option=\"" + option + "\"><connection>Gervill</connection><channel>" + channel + "</channel>"
					+ "<program>0</program><volume>100</volume></target>");
		}
		return sb.append("</midi-targets></sounding-part>").toString();
	}

	private static Sequence sequence(int adminNotes, boolean beats, int voices, int root) throws Exception {
		Sequence seq = new Sequence(Sequence.PPQ, PPQ);
		Track tempo = seq.createTrack();
		tempo.add(new MidiEvent(new MetaMessage(0x51, new byte[] { 0x07, (byte) 0xA1, 0x20 }, 3), 0));
		tempo.add(new MidiEvent(new MetaMessage(0x58, new byte[] { 4, 2, 24, 8 }, 4), 0));
		Track admin = seq.createTrack();
		note(admin, 60, 0, 10);
		if (adminNotes > 1) {
			// the last admin note-on closes the tune at its very end; its note-off lies after it
			note(admin, 60, BARS * BAR, BARS * BAR + 10);
		}
		Track scale = seq.createTrack();
		for (int p : new int[] { 60, 62, 64, 65, 67, 69, 71 }) {
			note(scale, p + root, 0, BARS * BAR);
		}
		Track chords = seq.createTrack();
		for (int bar = 0; bar < BARS; bar++) {
			for (int p : CHORDS[bar]) {
				note(chords, p + root, bar * BAR, (bar + 1) * BAR);
			}
		}
		Track notes = seq.createTrack();
		for (int beat = 0; beats && beat < BARS * 4; beat++) {
			for (int v = 0; v < voices; v++) {
				note(notes, CHORDS[beat / 4][v] + 12 + root, beat * PPQ, beat * PPQ + PPQ / 2);
			}
		}
		return seq;
	}

	private static void note(Track t, int pitch, long on, long off) throws Exception {
		t.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_ON, 0, pitch, 90), on));
		t.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_OFF, 0, pitch, 0), off));
	}

	/** The item of the Orchestra menu with this label. */
	static JMenuItem orchestraItem(String text) {
		JMenuBar bar = Environment.mainWindow.frame.getJMenuBar();
		for (int i = 0; i < bar.getMenuCount(); i++) {
			JMenu m = bar.getMenu(i);
			for (int k = 0; "Orchestra".equals(m.getText()) && k < m.getItemCount(); k++) {
				if (m.getItem(k) != null && text.equals(m.getItem(k).getText())) {
					return m.getItem(k);
				}
			}
		}
		throw new AssertionError("no Orchestra item " + text);
	}

	private static void watchDialogs() {
		Thread watch = new Thread(() -> {
			while (true) {
				try {
					Thread.sleep(200);
					for (Window w : Window.getWindows()) {
						if (closeDialogs && w instanceof JDialog && w.isShowing() && ((JDialog) w).isModal()
								&& !((JDialog) w).getTitle().startsWith("Starting")) {
							dialogs.add(((JDialog) w).getTitle());
							SwingUtilities.invokeLater(w::dispose);
						}
					}
				} catch (InterruptedException e) {
					return;
				}
			}
		});
		watch.setDaemon(true);
		watch.start();
	}
}
