/*
 * Keeps a fixed-size ring of MyMidiEvent buffers walked by two independent cursors, and records
 * copies of events into one track of a MIDI Sequence. createSequence must be called before
 * addEvent, because it creates the track and seeds it with one program change per timbre plus two
 * text meta events. Timbres added after that are not written to the track. Each instance takes its
 * stream id from a static counter when constructed, and subclasses supply handleBuffer.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.Receiver;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;

/**
 * Base for streams that cycle through a ring of event buffers and record
 * events into a MIDI sequence.
 */
public abstract class GenStream {
	
	/**
	 * Index of the buffer returned by getCurrentBuffer; nextBuffer keeps it within
	 * 0..bufferCount-1.
	 */
	private int cursor;
	private Track track;
	/**
	 * Second position in the same ring, advanced only by nextBufferB and read by getOtherBuffer.
	 */
	private int otherCursor;
	protected String label;
	protected int offset;
	protected MidiDeviceConnection synth;
	protected MyMidiEvent[] buffers;
	protected int bufferCount;
	/**
	 * Shared across all streams; each constructor takes the current value as its id and increments
	 * it, so ids start at 0.
	 */
	private static int instanceCount = 0;
	Sequence sequence;
	private List timbres = new ArrayList();
	private int streamId;

	private void setStreamId(int streamId) {
		this.streamId = streamId;
	}

	private MyMidiEvent getFirstBuffer() {
		return buffers[0];
	}

	final long getLength() {
		// Without a synth connection the length is 0.
		if(synth == null) return 0;

		return synth.getWeight();
	}

	final Sequence getSequence() {
		return sequence;
	}

	/**
	 * Gets the synth attribute of the GenStream object
	 */
	public final MidiDeviceConnection getSynth() {
		return synth;
	}

	/**
	 * Gets the receiver attribute of the GenStream object
	 */
	public final Receiver getReceiver() {
		if (synth == null) {
			return null;
		} else {
			return synth.getReceiver();
		}
	}

	private String describeTimbres() {
		String info = "";
		for (Iterator i = timbres.iterator(); i.hasNext();) {
			MidiTimbreConnection conn = (MidiTimbreConnection) i.next();
			info = info + conn.toString() + ", ";
		}

		System.out.println("Returning timbre data:\n" + info);
		return info;
	}

	@Override
	public String toString() {
		String info = "GenStream " + streamId + ": ";
		// Timbres are listed only when the list is non-empty; otherwise the text ends with "no
		// timbres".
		if (timbres != null && timbres.size() != 0) {
			info = info + "Timbres: ";
			for (Iterator i = timbres.iterator(); i.hasNext();) {
				MidiTimbreConnection conn = (MidiTimbreConnection) i.next();
				info = info + "{" + conn.toString() + "}";
			}
			return info;
		}
		return info + "no timbres";
	}

	static boolean started = false;

	public final MyMidiEvent nextBuffer() {
		// The cursor advances before reading, so starting from 0 with three buffers the calls
		// return slots 1, 2, 0, 1 and so on.
		cursor++;
		if (cursor == bufferCount) {
			cursor = 0;
		}
		return buffers[cursor];
	}

	public final MyMidiEvent nextBufferB() {
		otherCursor++;
		if (otherCursor == bufferCount) {
			otherCursor = 0;
		}
		return buffers[otherCursor];
	}

	public final void addTimbre(MidiTimbreConnection timbre) {
		timbres.add(timbre);
	}

	/**
	 * Creates a new sequence and track holding the timbre program changes and
	 * name meta events.
	 */
	public final void createSequence(long duration) {
		started = true;
		
		// The duration is narrowed to int and used as the sequence's ticks-per-quarter-note
		// resolution under PPQ timing.
		int tickDuration = (int) duration;

		try {
			sequence = new Sequence(Sequence.PPQ, tickDuration);
			track = sequence.createTrack();
			// Program changes are written first, then the two meta events at tick 0.
			addTimbreEvents(track, timbres);

			String name = this.label + " " + describeTimbres();
			// Meta type 1 is a text event and type 4 an instrument name.
			addMetaEvent(track, 1, name.getBytes(), 0);
			name = this.label + "Track name, type 4";
			addMetaEvent(track, 4, name.getBytes(), 0);

		} catch (InvalidMidiDataException e) {
			// If the sequence or a program change fails, the remaining setup steps are skipped.
			DebugUtil.stop();
		}
	}

	private static void addTimbreEvents(Track t, List timbres)
	throws InvalidMidiDataException {
		for (Iterator i = timbres.iterator(); i.hasNext();) {
			MidiTimbreConnection conn = (MidiTimbreConnection) i.next();
			ShortMessage msg = new ShortMessage();
			// count() is passed as the channel and getProgram() as the program number.
			msg.setMessage(ShortMessage.PROGRAM_CHANGE, conn.count(), conn.getProgram(), 0);
			// Tick -400 sorts these program changes ahead of the tick-0 meta events and every
			// recorded event.
			MidiEvent mm = new MidiEvent(msg, -400);
			t.add(mm);
		}
	}

	private static void addMetaEvent(Track t, int typeVal, byte[] b, long tick) {
		MetaMessage m = new MetaMessage();
		try {
			// The event is placed at tick 0 whatever tick is passed, and a failure to set the
			// message just leaves the event out.
			m.setMessage(typeVal, b, b.length);
			MidiEvent mm = new MidiEvent(m, 0);
			t.add(mm);
		} catch (InvalidMidiDataException e) {
		}
	}

	abstract void handleBuffer(MyMidiEvent buffer);

	final void addEvent(MyMidiEvent event) {
		// The message is cloned so that later reuse of the buffer's message does not change what
		// was recorded; track must already exist from createSequence.
		MidiMessage msgt = (MidiMessage) event.getMessage().clone();
		MidiEvent clone = new MidiEvent(msgt, event.getTick());
		track.add(clone);
	}

	public final MyMidiEvent getCurrentBuffer() {
		return buffers[cursor];
	}

	public final MyMidiEvent getOtherBuffer() {
		return buffers[otherCursor];
	}

	public final void clearSequence(Sequence sequence) {
		// Only the stored sequence reference is cleared; the track field still refers to the old
		// track.
		this.sequence = null;
	}

	GenStream(int bufferCount) {

		this.setStreamId(instanceCount);
		instanceCount++;
		// Slots start null until a subclass fills them; bufferCount must be at least 1 for the
		// cursors' wrap to stay in range.
		buffers = new MyMidiEvent[bufferCount];
		offset = 0;
		cursor = 0;
		otherCursor = 0;
		this.bufferCount = bufferCount;
	}
}
