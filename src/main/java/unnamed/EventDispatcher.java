/*
 * Delivers posted MIDI events to registered handlers from a low-priority background thread that
 * polls every 200 ms. Posts made between polls are merged, so each handler gets only the latest
 * event, once.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class EventDispatcher implements Runnable
{
	List listeners = new ArrayList();
	Thread thread;
	int pendingCount;
	boolean running;
	MyMidiEvent lastEvent;
    private StreamPlayer owner;

	EventDispatcher( StreamPlayer player )
	{
	}

	public final void addListener( RrHandler handler )
	{
		this.listeners.add( handler );
	}

    public final synchronized void post( MyMidiEvent event )
    {
        this.pendingCount++;
        this.lastEvent = event;
    }

	public final void run()
	{
		while ( this.running )
		{
			int count;
			MyMidiEvent event;
			synchronized ( this )
			{
				// The count and event are read and the count is cleared under the same lock post
				// uses, so no post is lost between the read and the reset.
				count = this.pendingCount;
				event = this.lastEvent;
				this.pendingCount = 0;
			}
			if ( count > 0 )
			{
				Iterator i = this.listeners.iterator();
				while ( i.hasNext() )
				{
					RrHandler h = (RrHandler)i.next();
					h.handle( event );
				}
			}
			try
			{
				Thread.sleep(200);
			}
			catch ( InterruptedException e )
			{
			}
		}
	}

	public final void start()
	{
		this.running = true;
		this.thread = new Thread( this );
		this.thread.setPriority( 1 );
		this.thread.start();
	}

	private void stop()
	{
		this.running = false;
	}
}
