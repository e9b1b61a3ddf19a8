/*
 * Starts one Workbench for all tests, with the soundcard.wav property naming a WAV file that its
 * audio output is written into. A MIDI input for the tests is registered through a service file.
 * Each test opens a Tools dialog by menu text and clicks through it. Results are checked by
 * reading sample peaks from the WAV after a remembered length, or by reading the dialog's text
 * fields. The static keyboard receiver lets a test play into the input that Explore midi in
 * listens on.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;
import java.io.RandomAccessFile;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.sound.midi.MidiDevice;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.MidiUnavailableException;
import javax.sound.midi.Receiver;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;
import javax.sound.midi.Transmitter;
import javax.sound.midi.spi.MidiDeviceProvider;
import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Tools menu: Explore midi out, in and file, heard through Gervill on the stand-in sound card. */
public class ToolsMenuTest {

	private static final File WAV = new File("tools-menu-test.wav");
	private static final String KEYBOARD = "Tools test keyboard";
	/**
	 * Set when KeyboardDevice is built, that is, once a MIDI scan loads KeyboardProvider; it stays
	 * null until then.
	 */
	private static Receiver keyboard;

	@BeforeClass
	public static void startWorkbench() throws Exception {
		// A fresh WAV file, so lengths and peaks cover only this run.
		WAV.delete();
		System.setProperty("soundcard.wav", WAV.getPath());
		new File("workbench.xml").delete();
		// A MIDI input for Explore midi in: the scans on the event thread find this test's keyboard.
		Path dir = Files.createTempDirectory("tools-keyboard");
		// The service file is named after the provider interface and lists KeyboardProvider, so a
		// ServiceLoader scan through this directory finds it.
		Path services = dir.resolve("META-INF/services/" + MidiDeviceProvider.class.getName());
		Files.createDirectories(services.getParent());
		Files.writeString(services, KeyboardProvider.class.getName() + "\n");
		// The test's class loader is the parent, so KeyboardProvider resolves to this very class
		// and shares the keyboard field.
		ClassLoader loader = new URLClassLoader(new URL[] { dir.toUri().toURL() }, ToolsMenuTest.class.getClassLoader());
		// Set on the event dispatch thread, where the device scans run.
		SwingUtilities.invokeAndWait(() -> Thread.currentThread().setContextClassLoader(loader));

		ProgressMonitorDialog dlg = new ProgressMonitorDialog("Starting Tunecraft Workbench...", null, true);
		new Workbench(dlg);
		dlg.close();
	}

	@AfterClass
	public static void removeTheWav() {
		WAV.delete();
	}

	@Test(timeout = 60000)
	public void exploreMidiOutSendsTheMessageToGervill() throws Exception {
		Window w = open("Explore midi out");
		assertEquals("Gervill", Windows.find(w, JComboBox.class, c -> true).getSelectedItem());
		// Only audio written after this length counts toward the peak.
		long before = WAV.length();
		Windows.click(w, "Send message"); // note on, channel 1, 76, 100
		// The note must produce a sample above 1000 within 5 seconds.
		assertTrue("the note sounds", waitForPeak(before, 1000, 5000));
		Windows.click(w, "All notes off");
		Thread.sleep(1500);
		// After 1.5 seconds, the last 44100 bytes of the file must all stay below 100.
		assertTrue("all notes off silences it", peak(WAV.length() - 44100) < 100);
		Windows.click(w, "OK");
	}

	@Test(timeout = 60000)
	public void arrowClicksSendOnlyWhileTheBoxIsTicked() throws Exception {
		Window w = open("Explore midi out");
		AbstractButton next = Windows.find(w, AbstractButton.class, b -> ">".equals(b.getText()));
		AbstractButton previous = Windows.find(w, AbstractButton.class, b -> "<".equals(b.getText()));
		// Any sound from the arrow clicks would land after this length.
		long before = WAV.length();
		SwingUtilities.invokeAndWait(next::doClick); // command: note off
		SwingUtilities.invokeAndWait(previous::doClick); // command: note on, not sent
		Thread.sleep(1000);
		assertTrue("no arrow click sent a note", peak(before) < 100);
		// Ticking the box makes arrow clicks send the selected command.
		SwingUtilities.invokeAndWait(Windows.find(w, JCheckBox.class, c -> true)::doClick);
		before = WAV.length();
		SwingUtilities.invokeAndWait(next::doClick);
		SwingUtilities.invokeAndWait(previous::doClick); // note on, sent
		assertTrue("the arrow click sent the note on", waitForPeak(before, 1000, 5000));
		Windows.click(w, "All notes off");
		Windows.click(w, "OK");
	}

	@Test(timeout = 60000)
	public void exploreMidiInShowsWhatTheInputSends() throws Exception {
		Window w = open("Explore midi in");
		// The test keyboard is the input chosen by default.
		assertEquals(KEYBOARD, Windows.find(w, JComboBox.class, c -> true).getSelectedItem().toString());
		JTextField field = Windows.find(w, JTextField.class, f -> true);
		// The field is read straight after send, with no wait.
		keyboard.send(new ShortMessage(ShortMessage.NOTE_ON, 0, 60, 93), -1);
		assertEquals("0: 3 bytes: " + MidiFormatter.shortMessageToString(new ShortMessage(ShortMessage.NOTE_ON, 0, 60, 93)),
				field.getText());
		keyboard.send(new ShortMessage(ShortMessage.TIMING_CLOCK), -1);
		// An unshown clock event leaves the counter at 0.
		assertTrue("clock events are hidden", field.getText().startsWith("0: "));
		SwingUtilities.invokeAndWait(Windows.find(w, JCheckBox.class, c -> true)::doClick);
		keyboard.send(new ShortMessage(ShortMessage.TIMING_CLOCK), -1);
		// With the box ticked, the clock shows up and the counter moves to 1.
		assertEquals("1: 1 bytes: TIMING CLOCK", field.getText());
		// After the list is refreshed, the input must still reach the monitor and the counter goes
		// on to 2.
		Windows.click(w, "Update list");
		keyboard.send(new ShortMessage(ShortMessage.NOTE_OFF, 0, 60, 0), -1);
		assertTrue("the listed input still reaches the monitor", field.getText().startsWith("2: "));
		Windows.click(w, "OK");
	}

	@Test(timeout = 60000)
	public void exploreMidiFilePlaysAndDisplaysTheChosenFile() throws Exception {
		File mid = new File("tools-menu-test.mid");
		// One note, lasting 4800 ticks at 480 ticks per quarter note, that is ten quarter notes,
		// written as a type 0 file.
		Sequence seq = new Sequence(Sequence.PPQ, 480);
		Track track = seq.createTrack();
		track.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_ON, 0, 67, 110), 0));
		track.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_OFF, 0, 67, 0), 4800));
		MidiSystem.write(seq, 0, mid);

		Window w = open("Explore midi file");
		Windows.click(w, "Browse");
		Window chooserDialog = Windows.waitFor("Load midi file", 10000);
		JFileChooser chooser = Windows.find(chooserDialog, JFileChooser.class, c -> true);
		// The chooser opens in the working directory.
		assertEquals(new File("").getAbsoluteFile(), chooser.getCurrentDirectory());
		// Selection and approval run on the event thread, as Swing components require.
		SwingUtilities.invokeAndWait(() -> {
			chooser.setSelectedFile(mid.getAbsoluteFile());
			chooser.approveSelection();
		});
		JTextField field = Windows.find(w, JTextField.class, f -> true);
		waitUntil(() -> mid.getAbsolutePath().equals(field.getText()));

		long before = WAV.length();
		Windows.click(w, "Play");
		assertTrue("the file plays", waitForPeak(before, 1000, 5000));
		AbstractButton stop = Windows.find(w, AbstractButton.class, b -> " Stop ".equals(b.getText()));
		SwingUtilities.invokeAndWait(stop::doClick);
		// The stop button's label changes to Rewind once playback has stopped.
		waitUntil(() -> "Rewind".equals(stop.getText()));

		// The answerer is started before Display is clicked, so it is waiting when the modal
		// display dialog appears.
		Windows.answer("Midi file display", "OK");
		Windows.click(w, "Display");
		Window display = Windows.waitFor("Midi file display", 10000);
		String text = Windows.find(display, JTextArea.class, a -> true).getText();
		assertTrue(text, text.contains("#tracks: 1"));
		Windows.click(w, "OK");
		mid.delete();
	}

	// ---------------------------------------------------------------------------------------------

	private static Window open(String item) throws Exception {
		JMenuBar bar = Environment.mainWindow.frame.getJMenuBar();
		JMenu tools = null;
		for (int i = 0; i < bar.getMenuCount(); i++) {
			// If several menus are titled Tools, the last one wins; with none, tools stays null
			// and the loop below throws.
			if (bar.getMenu(i).getText().equals("Tools")) {
				tools = bar.getMenu(i);
			}
		}
		for (int i = 0; i < tools.getItemCount(); i++) {
			JMenuItem mi = tools.getItem(i);
			if (mi.getText().equals(item)) {
				SwingUtilities.invokeLater(mi::doClick); // the panel shows in a modal dialog
				// The dialog's title is the same as the menu item's text.
				return Windows.waitFor(item, 10000);
			}
		}
		throw new AssertionError("no Tools > " + item);
	}

	/**
	 * Has no timeout of its own and relies on the test's timeout.
	 */
	private static void waitUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
		while (!done.getAsBoolean()) {
			Thread.sleep(50);
		}
	}

	/** Waits until the sound card's WAV holds a sample louder than level after offset. */
	private static boolean waitForPeak(long offset, int level, long ms) throws Exception {
		// Checks every 100 ms until the deadline and returns false if no sample ever passes the
		// level.
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			if (peak(offset) > level) {
				return true;
			}
			Thread.sleep(100);
		}
		return false;
	}

	/** The loudest 16-bit sample in the WAV's data from offset on. */
	private static int peak(long offset) throws Exception {
		try (RandomAccessFile f = new RandomAccessFile(WAV, "r")) {
			// Skips the 44-byte standard WAV header and rounds odd offsets down, so samples stay
			// 2-byte aligned: offset 101 starts at 100, offset 0 at 44.
			long from = Math.max(44, offset - (offset % 2));
			// Reads from that point to the end of the file, including audio written since the
			// offset.
			byte[] b = new byte[(int) (f.length() - from)];
			f.seek(from);
			f.readFully(b);
			int max = 0;
			for (int i = 0; i + 1 < b.length; i += 2) {
				// Builds a little-endian signed 16-bit sample: the low byte is masked and the high
				// byte keeps its sign when shifted. Bytes 0x18, 0xFC give -1000, whose absolute
				// value is 1000.
				max = Math.max(max, Math.abs((short) ((b[i] & 0xff) | (b[i + 1] << 8))));
			}
			return max;
		}
	}

	/** Lists the test keyboard: a MIDI input whose transmitter passes on what the test sends. */
	public static final class KeyboardProvider extends MidiDeviceProvider {
		/**
		 * MidiDevice.Info's constructor is protected, so an empty anonymous subclass creates it.
		 */
		private static final MidiDevice.Info INFO = new MidiDevice.Info(KEYBOARD, "test", "a MIDI input", "1") {
		};
		/**
		 * A single device for all lookups; building it sets the test's keyboard receiver.
		 */
		private static final MidiDevice DEVICE = new KeyboardDevice();

		@Override
		public MidiDevice.Info[] getDeviceInfo() {
			return new MidiDevice.Info[] { INFO };
		}

		@Override
		public MidiDevice getDevice(MidiDevice.Info info) {
			// Ignores the info asked for, since the provider lists only one device.
			return DEVICE;
		}
	}

	private static final class KeyboardDevice implements MidiDevice {
		private boolean open;
		/**
		 * Whichever receiver the listener attaches through the transmitter; the keyboard forwards
		 * to it.
		 */
		private Receiver receiver;
		private final Transmitter transmitter = new Transmitter() {
			public void setReceiver(Receiver r) {
				receiver = r;
			}

			public Receiver getReceiver() {
				return receiver;
			}

			public void close() {
			}
		};

		KeyboardDevice() {
			keyboard = new Receiver() {
				public void send(MidiMessage message, long timeStamp) {
					// Messages sent while nothing is attached are dropped.
					if (receiver != null) {
						receiver.send(message, timeStamp);
					}
				}

				public void close() {
				}
			};
		}

		public Info getDeviceInfo() {
			return KeyboardProvider.INFO;
		}

		public void open() {
			open = true;
		}

		public void close() {
			open = false;
		}

		public boolean isOpen() {
			return open;
		}

		/**
		 * -1 tells callers the device keeps no time position.
		 */
		public long getMicrosecondPosition() {
			return -1;
		}

		/**
		 * No receivers and one transmitter mark this device as an input only.
		 */
		public int getMaxReceivers() {
			return 0;
		}

		public int getMaxTransmitters() {
			return 1;
		}

		public Receiver getReceiver() throws MidiUnavailableException {
			// Asking for a receiver fails, since the device only sends.
			throw new MidiUnavailableException("an input only");
		}

		public java.util.List<Receiver> getReceivers() {
			return java.util.List.of();
		}

		public Transmitter getTransmitter() {
			return transmitter;
		}

		public java.util.List<Transmitter> getTransmitters() {
			// The transmitter is handed out each time, never a new one.
			return java.util.List.of(transmitter);
		}
	}
}
