/*
 * Preallocates bufferSize ShortMidiEvent slots and hands them out in rotation, then sends each
 * handled event's message to the connection's receiver.
 */
package unnamed;

/**
 * Ring of {@link ShortMidiEvent}s sent to the receiver of a
 * {@link MidiDeviceConnection}.
 */
public class ShortMessageBuffer extends GenStream {

	private static final long NO_TIMESTAMP = -1L;

	private ShortMidiEvent[] buffers2;

	/**
	 * @param pDevice
	 * @param bufferSize
	 */
	public ShortMessageBuffer(MidiDeviceConnection pDevice, final int bufferSize) {
		super(bufferSize);
		this.buffers2 = new ShortMidiEvent[bufferSize];
		for (int i = 0; i < bufferSize; i++) {
			// Each slot is stored both in the superclass array and in the typed array, so both
			// refer to the same objects.
			buffers[i] = this.buffers2[i] = new ShortMidiEvent(this);
		}
		assert (pDevice != null) : "Error";
		synth = pDevice;
		label = "Shorts";
	}

	public final ShortMidiEvent getFirstBuffer() {
		// Returns the slot at offset and advances the offset with wrap-around. With 4 slots and
		// offset 3, slot 3 is returned and offset goes back to 0.
		final ShortMidiEvent pem = this.buffers2[this.offset];
		this.offset++;
		if (offset == bufferCount)
			offset = 0;
		assert (offset < bufferCount) : "length: " + bufferCount;
		pem.state = EventState.TICK;
		return pem;
	}

	@Override
	final void handleBuffer(MyMidiEvent pem) {
		// A timestamp of -1 is the javax.sound.midi value for a message sent without a timestamp.
		this.getReceiver().send(pem.getMessage(), -1);
	}

	private static Object describeTimbres() {
		return null;
	}

	private static void noop() {
	}
}
