/*
 * A ring of 100 preallocated TempoEvents, registered as the stream's buffers and handed out in
 * turn by getFirstBuffer. handleBuffer copies a buffer's tempo into the shared Tempo object.
 */
package unnamed;

public final class TempoStream extends GenStream
{
	private TempoEvent[] tempoEvents;
	private Tempo tempo;

	public TempoStream( int msgcount, Tempo tempo )
	{
		super( 100 );
		this.tempo = tempo;
		this.label = "Tempo";
		this.tempoEvents = new TempoEvent[100];
		for ( int i = 0; i < 100; i++ )
		{
			this.tempoEvents[i] = new TempoEvent( this );
			this.buffers[i] = this.tempoEvents[i];
		}
	}

	public final TempoEvent getFirstBuffer()
	{
		TempoEvent event = this.tempoEvents[this.offset];
		this.offset++;
		// Once offset reaches bufferCount it wraps to zero, so events are reused in a cycle. For
		// example, if bufferCount is 100, the 101st call returns event 0 again.
		if ( this.offset == this.bufferCount )
			this.offset = 0;

		event.state = EventState.TICK;
		return event;
	}

	public final String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append( "TempoStream: " + this.tempo );
		return sb.toString();
	}

	final void handleBuffer( MyMidiEvent event )
	{
		TempoEvent event2 = (TempoEvent)event;
		Tempo t = this.tempo;
		t.bpm = event2.getTempo();
	}

	private static void noop()
	{
	}
}
