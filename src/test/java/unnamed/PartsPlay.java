package unnamed;

import java.io.File;
import java.util.concurrent.atomic.AtomicIntegerArray;
import java.util.stream.IntStream;

import javax.sound.midi.MidiMessage;
import javax.sound.midi.Receiver;
import javax.sound.midi.ShortMessage;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

/**
 * Starts the Workbench with a tune whose one sounding part "Lead" is of the given kind (plus the
 * cs-part; PlaySession writes it), puts a counting Receiver before the default connection's synth,
 * presses Orchestra › Play and, after a few seconds, Stop.
 */
final class PartsPlay {

	static {
		// as CW is started (without -ea)
		PartsPlay.class.getClassLoader().setDefaultAssertionStatus(false);
	}

	private PartsPlay() {
	}

	/** Note-ons that reached the synth on the part's MIDI channel while the tune played. */
	static int noteOnsWhilePlaying(String partList, int channel) throws Exception {
		String session = "Parts-" + partList;
		Workbench wb = PlaySession.start(session, PlaySession.theme(session, "Tune1", 2, true, partList, channel, 0));
		Tune tune = (Tune) wb.getSessionSettings().themes.themes.get(0);
		try {
			return noteOnsWhilePlaying(wb, (SonPart) tune.parts.get(0));
		} finally {
			new File("workbench.xml").delete();
		}
	}

	/** Presses Orchestra › Play and, a few seconds later, Stop: the part's note-ons that reached the synth. */
	static int noteOnsWhilePlaying(Workbench wb, SonPart lead) throws Exception {
		return count(noteOnsWhilePlaying(wb, 4000), lead);
	}

	/** The part's note-ons in noteOns whose pitch class is one of pitchClasses (any when none is given). */
	static int count(AtomicIntegerArray noteOns, SonPart part, int... pitchClasses) {
		int channel = part.getTimbreSpec().getActiveTarget().getChannelNumber();
		int n = 0;
		for (int p = 0; p < 128; p++) {
			final int pitchClass = p % 12;
			if (pitchClasses.length == 0 || IntStream.of(pitchClasses).anyMatch(c -> c == pitchClass)) {
				n += noteOns.get(channel * 128 + p);
			}
		}
		return n;
	}

	/** After the last Stop: the notes, at channel * 128 + pitch, whose last message was a note-on. */
	static final AtomicIntegerArray sounding = new AtomicIntegerArray(16 * 128);

	/** Presses Orchestra › Play and, millis later, Stop: the note-ons that reached the synth, at channel * 128 + pitch. */
	static AtomicIntegerArray noteOnsWhilePlaying(Workbench wb, long millis) throws Exception {
		Endpoint out = wb.midiOut2.defaultConnection.connector;
		Receiver synth = out.receiver;
		AtomicIntegerArray noteOns = new AtomicIntegerArray(16 * 128);
		out.receiver = new Receiver() {
			public void send(MidiMessage m, long timeStamp) {
				if (m instanceof ShortMessage) {
					ShortMessage sm = (ShortMessage) m;
					int key = sm.getChannel() * 128 + sm.getData1();
					if (sm.getCommand() == ShortMessage.NOTE_ON && sm.getData2() > 0) {
						noteOns.incrementAndGet(key);
						sounding.set(key, 1);
					} else if (sm.getCommand() == ShortMessage.NOTE_ON || sm.getCommand() == ShortMessage.NOTE_OFF) {
						sounding.set(key, 0);
					}
				}
				synth.send(m, timeStamp);
			}

			public void close() {
				synth.close();
			}
		};
		JMenuItem play = TuneSession.item("Orchestra", "Play");
		try {
			SwingUtilities.invokeAndWait(play::doClick);
			for (int i = 0; i < 40 && !wb.getSequencer().isActive(); i++) {
				Thread.sleep(50);
			}
			if (!wb.getSequencer().isActive()) {
				throw new AssertionError("not playing; dialogs: " + PlaySession.dialogs);
			}
			Thread.sleep(millis);
			if (!wb.getSequencer().producer.running) {
				throw new AssertionError("the producer ended while playing");
			}
			SwingUtilities.invokeAndWait(play::doClick);
			for (int i = 0; i < 60 && wb.getSequencer().isActive(); i++) {
				Thread.sleep(50);
			}
		} finally {
			out.receiver = synth;
		}
		return noteOns;
	}
}
