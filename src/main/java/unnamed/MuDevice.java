/*
 * A MIDI device with no behavior: it reports a MuInfo, never opens, offers no receivers or
 * transmitters, and returns null for their getters and lists.
 */
package unnamed;

import java.util.List;

import javax.sound.midi.MidiDevice;
import javax.sound.midi.Receiver;
import javax.sound.midi.Transmitter;

public final class MuDevice implements MidiDevice {

	private Info info;

	public MuDevice() {
		info = new MuInfo();
	}

	@Override
	public final void close() {
	}

	@Override
	public final javax.sound.midi.MidiDevice.Info getDeviceInfo() {
		// Always the same Info instance; MuDeviceProvider matches requests by reference against
		// it.
		return info;
	}

	@Override
	public final int getMaxReceivers() {
		return 0;
	}

	@Override
	public final int getMaxTransmitters() {
		return 0;
	}

	@Override
	public final long getMicrosecondPosition() {
		return 0;
	}

	@Override
	public final Receiver getReceiver() {
		return null;
	}

	@Override
	public final List getReceivers() {
		return null;
	}

	@Override
	public final Transmitter getTransmitter() {
		return null;
	}

	@Override
	public final List getTransmitters() {
		return null;
	}

	@Override
	public final boolean isOpen() {
		return false;
	}

	@Override
	public final void open() {
	}

}
