/*
 * Builds a session folder holding a session.xml with melody, bass, chord-player and percussion
 * parts plus a generated MIDI file, loads it into one Workbench that start creates for the whole
 * class, changes tune and part settings, saves through File › Save and loads the folder again to
 * check the changes came back. Each test follows the same order: write, load, edit, mark modified,
 * clickSave, load. A third test writes a MIDI file whose admin track lacks its closing note and
 * expects the loaded tune to carry a load error. cleanUp deletes workbench.xml and every session
 * folder whose name starts with "Save".
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;

import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * File › Save and reopening of a session whose tune holds every kind of part (jobs.md §1, §15,
 * §16), and the load rule for a bad MIDI file.
 */
public class SaveSessionTest {

	/**
	 * Shared by the cs-part and each sounding part, so every one of them gets the same cycle with
	 * divisors 4 and 2.
	 */
	private static final String CYCLE = "<cycle-signature bar=\"0\" beat=\"1\"><divisor>4</divisor>"
			+ "<divisor>2</divisor></cycle-signature>";

	private static Workbench wb;

	@BeforeClass
	public static void start() throws Exception {
		// Settings a previous run left behind are removed before the Workbench is built.
		new File("workbench.xml").delete();
		ProgressMonitorDialog dlg = new ProgressMonitorDialog("Starting Tunecraft Workbench...", null, true);
		wb = new Workbench(dlg);
		dlg.close();
	}

	@AfterClass
	public static void cleanUp() {
		new File("workbench.xml").delete();
		for (File f : new File("sessions").listFiles((d, n) -> n.startsWith("Save"))) {
			deleteTree(f);
		}
	}

	@Test(timeout = 60000)
	public void saveAndReopenKeepsEveryKindOfPartAndItsSettings() throws Exception {
		// true gives the admin track its closing note, so the tune loads without a load error.
		File dir = write("SaveAll", true);
		load(dir);
		Tune tune = tune();
		assertNull(tune.loadError);
		// Each changed value differs from what session.xml holds, and the three minDuration values
		// differ from each other, so a value saved to the wrong part shows up after reloading.
		tune.transpose = 3;
		tune.volumeOffset = -5;
		((SonPart) tune.melodyParts.get(0)).endingPolicy.minDuration = 240;
		((SonPart) tune.percussionParts.get(0)).endingPolicy.minDuration = 120;
		((SonPart) tune.bassParts.get(0)).endingPolicy.minDuration = 60;
		// The session is marked modified by hand; the assertion below then checks that Save clears
		// the flag.
		wb.session.setModified(true);
		clickSave();
		assertFalse("saved", wb.session.modified);

		load(dir);
		tune = tune();
		assertEquals(3, tune.transpose);
		assertEquals(-5, tune.volumeOffset);
		// These come from the cs-part's chord-track and scale-track elements, which Save must
		// write back.
		assertEquals(3, tune.csPart.chordTrack);
		assertEquals(2, tune.csPart.scaleTrack);
		assertEquals(2, tune.melodyParts.size());
		checkPart(tune.melodyParts.get(0), "Lead", 4, true, 240);
		// Counter was written unselected and was left unedited, so its minDuration stays 0.
		checkPart(tune.melodyParts.get(1), "Counter", 5, false, 0);
		assertEquals(1, tune.bassParts.size());
		checkPart(tune.bassParts.get(0), "Bass", 8, true, 60);
		assertEquals(1, tune.chordPlayerParts.size());
		checkPart(tune.chordPlayerParts.get(0), "Chords", 6, true, 0);
		assertEquals(1, tune.percussionParts.size());
		checkPart(tune.percussionParts.get(0), "Drums", 7, true, 120);
	}

	@Test(timeout = 60000)
	public void saveAndReopenKeepsAnUnsetCardinalityMode() throws Exception {
		File dir = write("SaveCardinality", true);
		load(dir);
		((ChordPlayerPart) tune().chordPlayerParts.get(0)).cardinalityStatic = false;
		wb.session.setModified(true);
		clickSave();

		load(dir);
		assertFalse(((ChordPlayerPart) tune().chordPlayerParts.get(0)).cardinalityStatic);
	}

	@Test(timeout = 60000)
	public void aTuneWithABadMidiFileGetsItsLoadError() throws Exception {
		// false leaves the admin track with a single note, which the loader treats as a load
		// error.
		File dir = write("SaveBadMidi", false);
		load(dir);
		assertNotNull(tune().loadError);
	}

	private static void checkPart(Object p, String name, int track, boolean selected, long minDuration) {
		SonPart part = (SonPart) p;
		assertEquals(name, part.getLabel());
		assertEquals(name, part.getPlayerName());
		assertEquals(track, part.getMidiTrack());
		assertEquals(1.0, part.getRank(), 0);
		assertEquals(selected, part.isSelected());
		// part() writes program track * 3 and volume 90 + track; for Lead on track 4 that is
		// program 12 and volume 94.
		assertEquals(track * 3, part.getTimbreSpec().getActiveTarget().getProgramNumber());
		assertEquals(90 + track, part.getTimbreSpec().getActiveTarget().getVolume());
		assertEquals(minDuration, part.endingPolicy.minDuration);
	}

	private static Tune tune() {
		return (Tune) wb.session.themes.themes.get(0);
	}

	/** Writes session.xml and midi/t.mid; a bad file has one admin note only. */
	private static File write(String name, boolean good) throws Exception {
		// An earlier run's folder is cleared first so only the files written here are loaded.
		File dir = new File("sessions", name);
		deleteTree(dir);
		new File(dir, "midi").mkdirs();
		writeMidi(new File(dir, "midi/t.mid"), good);
		Files.writeString(new File(dir, "session.xml").toPath(), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<session><theme-list><theme name=\"T\" selected=\"true\" connection-option=\"DGM\">"
				+ "<midi-file>t.mid</midi-file><admin-track>1</admin-track>"
				+ "<cs-part><position-preference>Random</position-preference>"
				+ "<chord-track>3</chord-track><scale-track>2</scale-track>" + CYCLE + "</cs-part>"
				+ "<melody-parts>" + part("Lead", 4, 0, true) + part("Counter", 5, 1, false)
				+ "</melody-parts>"
				+ "<bass-parts>" + part("Bass", 8, 3, true) + "</bass-parts>"
				+ "<chord-player-parts>" + part("Chords", 6, 2, true) + "</chord-player-parts>"
				+ "<percussion-parts>" + part("Drums", 7, 9, true) + "</percussion-parts>"
				+ "</theme></theme-list></session>\n");
		return dir;
	}

	/**
	 * Writes three identical targets, one per connection option Pref, Alt and DGM, so the DGM
	 * option named on the theme finds its channel, program and volume.
	 */
	private static String part(String name, int track, int channel, boolean selected) {
		StringBuilder targets = new StringBuilder();
		for (String option : new String[] { "Pref", "Alt", "DGM" }) {
			targets.append("<target option=\"").append(option).append("\"><connection>Gervill</connection>")
					.append("<channel>").append(channel).append("</channel><program>").append(track * 3)
					.append("</program><volume>").append(90 + track).append("</volume></target>");
		}
		return "<sounding-part selected=\"" + selected + "\"><part-name>" + name + "</part-name><player-name>" + name
				+ "</player-name><midi-track>" + track + "</midi-track><rank>1.0</rank>" + CYCLE
				+ "<state-weight>1.0</state-weight><midi-targets>" + targets + "</midi-targets></sounding-part>";
	}

	/** Tracks: 0 empty, 1 admin (bounds), 2 scale, 3 chord, 4 melody, 5 counter melody, 6 chords, 7 drums, 8 bass. */
	private static void writeMidi(File f, boolean good) throws Exception {
		// 480 ticks per quarter note; end is 8 * 480 = 3840 ticks, eight quarters.
		int q = 480, end = 8 * q;
		Sequence s = new Sequence(Sequence.PPQ, q);
		// Track 0 stays empty so that the admin track gets index 1, the number given in
		// <admin-track>.
		s.createTrack();
		Track admin = s.createTrack();
		// Opening admin note at tick 0, lasting 240 ticks; the closing one sits at tick 3840 with
		// zero length.
		note(admin, 0, 36, 0, q / 2);
		if (good) {
			note(admin, 0, 36, end, 0);
		}
		// Rows fill tracks 2 to 8 in order: scale, chord, melody, counter melody, chords, drums,
		// bass; the channels match those that part() gives each part, for example Drums on 9 and
		// Bass on 3.
		int[][] pitches = { { 60, 62, 64, 65, 67, 69, 71 }, { 60, 64, 67 }, { 72 }, { 76 }, { 60, 64, 67 }, { 38 }, { 36 } };
		int[] channels = { 0, 0, 0, 1, 2, 9, 3 };
		for (int t = 0; t < pitches.length; t++) {
			Track track = s.createTrack();
			for (int p : pitches[t]) {
				note(track, channels[t], p, 0, end);
			}
		}
		// Written as a type 1 file so each track stays separate and track numbers keep their
		// meaning.
		MidiSystem.write(s, 1, f);
	}

	private static void note(Track t, int ch, int pitch, long at, long length) throws Exception {
		t.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_ON, ch, pitch, 100), at));
		t.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_OFF, ch, pitch, 0), at + length));
	}

	/** Loads the session as the Open job's loader does. */
	private static void load(File dir) throws Exception {
		// A one-element array so that the watcher lambda can hand the dialog's message back.
		String[] error = { null };
		Thread watch = new Thread(() -> {
			try {
				// Waits up to 30 seconds for an error dialog, keeps its message and clicks OK so
				// that loadSession is not left blocked; when no dialog shows, the wait throws and
				// the watcher simply ends.
				Window w = Windows.waitFor("Unexpected error", 30000);
				error[0] = String.valueOf(Windows.find(w, JOptionPane.class, p -> true).getMessage());
				Windows.click(w, "OK");
			} catch (Throwable e) {
				// no error dialog
			}
		});
		// A daemon thread, so a watcher still waiting never keeps the JVM alive.
		watch.setDaemon(true);
		watch.start();
		ProgressMonitorDialog dlg = new ProgressMonitorDialog("Loading", null, true);
		boolean opened = wb.loadSession(dir, dlg);
		dlg.close();
		// On failure the message carries the text of any error dialog that showed.
		assertTrue("loaded: " + error[0], opened);
	}

	/** Clicks File › Save on the event thread and waits for it. */
	private static void clickSave() throws Exception {
		JMenuBar bar = Environment.mainWindow.frame.getJMenuBar();
		JMenuItem save = null;
		for (int i = 0; i < bar.getMenuCount(); i++) {
			JMenu m = bar.getMenu(i);
			// Only the items of the menu labelled File are scanned; null entries are skipped, and
			// the last item labelled Save is the one kept.
			for (int j = 0; "File".equals(m.getText()) && j < m.getItemCount(); j++) {
				if (m.getItem(j) != null && "Save".equals(m.getItem(j).getText())) {
					save = m.getItem(j);
				}
			}
		}
		JMenuItem item = save;
		assertTrue("Save is enabled", item.isEnabled());
		SwingUtilities.invokeAndWait(item::doClick);
	}

	private static void deleteTree(File f) {
		// listFiles gives null for a plain file or a missing path, and then only the delete below
		// runs.
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				deleteTree(c);
			}
		}
		f.delete();
	}
}
