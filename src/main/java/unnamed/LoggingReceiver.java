/*
 * MIDI receiver that ignores close and prints each incoming message's toString to standard output.
 */
package unnamed;

import javax.sound.midi.MidiMessage;
import javax.sound.midi.Receiver;

public final class LoggingReceiver implements Receiver
{
	public void close()
	{}

	public final void send(MidiMessage message, long timestamp)
	{
		System.out.println("myReceiver.send "+message.toString());
	}

}
