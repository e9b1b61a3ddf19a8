package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicIntegerArray;

import java.awt.Container;
import java.awt.Window;

import javax.sound.midi.MidiSystem;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;
import javax.sound.midi.Synthesizer;
import javax.sound.midi.VoiceStatus;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Orchestra menu (jobs.md §4) over the minimal session of §16: a session with one tune loads at
 * start, Play sends its notes to Gervill through the default DGM connection, Stop stops, All notes
 * off silences.
 */
public class PlaySessionTest {

	static {
		// as CW is started (without -ea): some of the program's checks are written for debug runs only
		PlaySessionTest.class.getClassLoader().setDefaultAssertionStatus(false);
	}

	static final String SESSION = "PlayTestSession";
	static Workbench wb;
	static String startDialogs;

	@BeforeClass
	public static void startWithSession() throws Exception {
		// the stand-in sound card writes what Gervill plays here; set before Gervill opens
		new File("play-test.wav").delete();
		System.setProperty("soundcard.wav", new File("play-test.wav").getAbsolutePath());
		// in D major (D G A D), so that a lost key shows as C
		wb = PlaySession.start(SESSION, PlaySession.theme(SESSION, "Tune1", 2, true, "chord-player-parts", 0, 2));
		startDialogs = PlaySession.dialogs.toString();
	}

	@AfterClass
	public static void cleanUp() {
		new File("workbench.xml").delete();
	}

	@Test(timeout = 60000)
	public void sessionWithOneTuneLoads() throws Exception {
		assertEquals("[]", startDialogs);
		SessionSettings s = wb.getSessionSettings();
		assertEquals(1, s.themes.themes.size());
		Tune tune = s.themes.themes.get(0);
		assertNull("load error: " + tune.loadError, tune.loadError);
		assertTrue(tune.isReady());
		SonPart lead = (SonPart) tune.chordPlayerParts.get(0);
		assertNull("part fault: " + lead.getFault(), lead.getFault());
		assertEquals(1, wb.getOrchestra().getActivePlayers().size());
	}

	/** Orchestra › Play starts the producer and Gervill sounds; the same item, now Stop, stops it. */
	@Test(timeout = 60000)
	public void playSoundsThroughGervillAndStopStops() throws Exception {
		JMenuItem play = TuneSession.item("Orchestra", "Play");
		long before = new File("play-test.wav").length();
		SwingUtilities.invokeAndWait(play::doClick);
		Zendador z = wb.getSequencer();
		assertTrue("producer started", z.isActive());
		assertEquals("Stop", play.getText());
		JButton button = Windows.find(Environment.mainWindow.frame, JButton.class,
				b -> List.of(b.getActionListeners()).stream().anyMatch(l -> l instanceof PlayAction));
		Thread.sleep(1500);
		assertNotEquals("label readable while it twinkles", button.getBackground(), button.getForeground());
		Thread.sleep(1500);
		assertTrue("producer still running", z.producer.running);
		assertTrue("sound in the WAV", maxAmplitude("play-test.wav", before) > 100);

		SwingUtilities.invokeAndWait(play::doClick);
		assertFalse("stopped", z.isActive());
		assertEquals("Play", play.getText());
		assertNotEquals("label readable after Stop", button.getBackground(), button.getForeground());
	}

	/** While the tune plays, the Chord Sequence Status and the chord player follow its chords D G A D. */
	@Test(timeout = 60000)
	public void chordSequenceFollowsTheChordTrack() throws Exception {
		Set<String> shown = ConcurrentHashMap.newKeySet();
		JLabel chord = Environment.mainWindow.statusPanel.chordLabel;
		Thread watch = new Thread(() -> {
			try {
				while (true) {
					shown.add(String.valueOf(chord.getText()));
					Thread.sleep(50);
				}
			} catch (InterruptedException e) {
			}
		});
		watch.start();
		AtomicIntegerArray noteOns = PartsPlay.noteOnsWhilePlaying(wb, 7000);
		watch.interrupt();
		assertTrue("chords shown: " + shown, shown.containsAll(List.of("D", "G")));
		// G and B sound only in the G chord of the second bar
		SonPart lead = (SonPart) wb.getSessionSettings().themes.themes.get(0).chordPlayerParts.get(0);
		assertTrue("G or B struck", PartsPlay.count(noteOns, lead, 7, 11) > 0);
	}

	/** Orchestra › Record plays and records; Stop offers the take for saving and writes it as MIDI. */
	@Test(timeout = 60000)
	public void recordWritesTheTakeAtStop() throws Exception {
		File take = new File("play-test-take.mid");
		take.delete();
		SwingUtilities.invokeAndWait(TuneSession.item("Orchestra", "Record")::doClick);
		Zendador z = wb.getSequencer();
		assertTrue("producer started", z.isActive());
		Thread.sleep(2500);
		PlaySession.closeDialogs = false;
		Thread save = new Thread(() -> {
			try {
				Window w = Windows.waitFor("Save generated sequence", 20000);
				JFileChooser chooser = Windows.find((Container) w, JFileChooser.class, c -> true);
				SwingUtilities.invokeAndWait(() -> {
					chooser.setSelectedFile(take.getAbsoluteFile());
					chooser.approveSelection();
				});
			} catch (Exception e) {
				throw new IllegalStateException(e);
			} finally {
				PlaySession.closeDialogs = true;
			}
		});
		save.start();
		// Record leaves the Play/Stop item as it is; Ctrl+Space (that item) stops
		SwingUtilities.invokeAndWait(TuneSession.item("Orchestra", "Play")::doClick);
		save.join(20000);
		assertFalse("stopped", z.isActive());
		assertTrue(take + " written", take.length() > 0);
		boolean notes = false;
		for (Track t : MidiSystem.getSequence(take).getTracks()) {
			for (int i = 0; i < t.size(); i++) {
				notes |= t.get(i).getMessage().getStatus() >> 4 == 9;
			}
		}
		assertTrue("notes in the take", notes);
	}

	/** Saving a take as "name" when "name.MID" exists asks before overwriting; No keeps the old file. */
	@Test(timeout = 60000)
	public void recordAsksBeforeOverwritingTheExtendedName() throws Exception {
		File old = new File("play-test-keep.MID");
		Files.writeString(old.toPath(), "old take");
		SwingUtilities.invokeAndWait(TuneSession.item("Orchestra", "Record")::doClick);
		Thread.sleep(2500);
		PlaySession.closeDialogs = false;
		Thread save = new Thread(() -> {
			try {
				Window w = Windows.waitFor("Save generated sequence", 20000);
				JFileChooser chooser = Windows.find((Container) w, JFileChooser.class, c -> true);
				SwingUtilities.invokeAndWait(() -> {
					chooser.setSelectedFile(new File("play-test-keep").getAbsoluteFile());
					chooser.approveSelection();
				});
				Windows.click(Windows.waitFor("File exists", 5000), "No");
				w = Windows.waitFor("Save generated sequence", 20000);
				JFileChooser again = Windows.find((Container) w, JFileChooser.class, c -> true);
				SwingUtilities.invokeAndWait(again::cancelSelection);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			} finally {
				PlaySession.closeDialogs = true;
			}
		});
		save.start();
		SwingUtilities.invokeAndWait(TuneSession.item("Orchestra", "Play")::doClick);
		save.join(20000);
		assertEquals("old take", new String(Files.readAllBytes(old.toPath())));
		old.delete();
	}

	/** Orchestra › All notes off silences a note left sounding on the default DGM connection. */
	@Test(timeout = 60000)
	public void allNotesOffSilencesHangingNotes() throws Exception {
		MidiDeviceConnection dgm = wb.midiOut2.defaultConnection;
		Synthesizer synth = (Synthesizer) dgm.getDevice();
		dgm.getReceiver().send(new ShortMessage(ShortMessage.NOTE_ON, 3, 64, 100), -1);
		Thread.sleep(300);
		assertTrue("a voice sounds", activeVoices(synth) > 0);
		SwingUtilities.invokeAndWait(TuneSession.item("Orchestra", "All notes off")::doClick);
		long end = System.currentTimeMillis() + 5000;
		while (activeVoices(synth) > 0 && System.currentTimeMillis() < end) {
			Thread.sleep(100);
		}
		assertEquals(0, activeVoices(synth));
	}

	static int activeVoices(Synthesizer synth) {
		int n = 0;
		for (VoiceStatus v : synth.getVoiceStatus()) {
			if (v.active) {
				n++;
			}
		}
		return n;
	}

	/** Largest 16-bit sample in the WAV file after byte offset from (and after the header). */
	static int maxAmplitude(String file, long from) throws IOException {
		byte[] b = Files.readAllBytes(new File(file).toPath());
		int max = 0;
		for (int i = (int) Math.max(44, from) & ~1; i + 1 < b.length; i += 2) {
			max = Math.max(max, Math.abs((short) ((b[i] & 0xff) | (b[i + 1] << 8))));
		}
		return max;
	}
}
