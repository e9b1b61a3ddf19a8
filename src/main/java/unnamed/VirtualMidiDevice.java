/*
 * Minimal MidiDevice offering one logging receiver and no transmitters. open only sets a flag that
 * isOpen reports, close leaves that flag unchanged, and the device reports fixed info.
 */
package unnamed;

import java.util.List;

import javax.sound.midi.MidiDevice;
import javax.sound.midi.Receiver;
import javax.sound.midi.Transmitter;

public final class VirtualMidiDevice implements MidiDevice
{
	private boolean open;
	private Receiver receiver;
	private Info info;

	public VirtualMidiDevice()
	{
		this.receiver= new LoggingReceiver();
		this.info=new VirtualDeviceInfo(this);
	}

	public final void close()
	{
	}

	public final Info getDeviceInfo()
	{
		return info;
	}

	public final int getMaxReceivers()
	{
		return 1;
	}

	public final int getMaxTransmitters()
	{
		return 0;
	}

	public final long getMicrosecondPosition()
	{
		return 0;
	}

	public final Receiver getReceiver()
	{
		return this.receiver;
	}

	/**
	 * The receiver and transmitter lists are null rather than empty, so callers must check before
	 * iterating them.
	 */
	public final List getReceivers()
	{
		return null;
	}

	public final Transmitter getTransmitter()
	{
		return null;
	}

	public final List getTransmitters()
	{
		return null;
	}

	public final boolean isOpen()
	{
		return open;
	}

	public final void open()
	{
		open=true;
	}
}
