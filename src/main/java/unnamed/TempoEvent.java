/*
 * A reusable tempo-change MIDI event that wraps a meta message. setTempo stores the tick and beats
 * per minute, and once GenStream has started it re-encodes the tempo into the three-byte payload
 * of a set-tempo meta message (type 0x51).
 */
package unnamed;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MetaMessage;

public final class TempoEvent extends MyMidiEvent
{
	private MetaMessage message;
	private double tempo = 0;
	private byte[] data;

	TempoEvent( TempoStream owner )
	{
		super( new MetaMessage(), owner );
		this.message = (MetaMessage)this.getMessage();
		// Three bytes matches the payload length passed to setMessage.
		this.data = new byte[3];
	}

	public final synchronized double getTempo()
	{
		return this.tempo;
	}

	public final String toString()
	{
		String s = "TempoEvent: " + this.tempo;
		return s;
	}

	public final synchronized void setTempo( long tick, double bpm )
	{
		this.setTick( tick );
		this.tempo = bpm;
		this.status = 3;
		if ( GenStream.started )
		{
			this.data = Tempo.encodeBpm( bpm, this.data );
			try
			{
				this.message.setMessage( 0x51, this.data, 3 );
			}
			catch ( InvalidMidiDataException e )
			{
				DebugUtil.stop();
			}
		}
	}

	private static void noop()
	{
	}
}
