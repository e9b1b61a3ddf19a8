/*
 * Runs a loop on its own thread that moves a tick clock, tickNow, forward only as far as the
 * zendador has finished producing. Each pass blocks on the Gate while the producer lags, then
 * turns due tick-stamped events of every GenStream into wall-clock events. It hands due wall-clock
 * events to the stream and the EventDispatcher, computes the next wake-up from the tempo or the
 * earliest wall-clock event, opens the Gate and sleeps. start launches the thread and dispatcher,
 * and stop ends the loop, joins the thread and flushes what each stream still holds. fireDueEvents
 * and getTick share the object lock.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Plays the events of its GenStreams, pacing them by the zendador's producer tick and handing
 * control to and from it through the Gate.
 */
public class StreamPlayer implements Runnable
, Loggable
{

	/**
	 * inRun is set on entry to run() and cleared when the loop exits.
	 */
	public final boolean isInRun()
	{
		return inRun;
	}

	private Zendador zendador;
	/**
	 * Wall-clock millis at which tickNow became due; run() anchors it to the current time and
	 * computeNextTick advances it.
	 */
	private long startTime = 0;
	private long tickNow = 0;

	/** true when the last computed target time was a tick of the streams */
	private boolean inSync;

	/** list of GenStreams whose events are fired */
	private List streams = new ArrayList();

	/** set false to stop playing streams */
	boolean running = false;

	/** gate object that can synchronize execution with other threads */
	Gate monitor;
	Thread thread;

	/**
	 * Lateness statistics in millis: the sum, count and largest amount by which the loop woke
	 * after its target time.
	 */
	private long totalDelay = 0;
	private long delayCount = 0;
	private long maxDelay = 0;
	private long lateEvents = 0;
	/**
	 * Both wait counters grow only when Environment.debugLogging is false.
	 */
	private long waitsBeforeSleep;
	private long waitsBeforeTrigger;
	private Tempo tempo;

	/** true while run() is executing */
	boolean inRun = false;
	private List extraStreams;
	EventDispatcher dispatcher;
	private Logger logger = LoggerFactory.getLogger( this, false );
	/**
	 * After setLimit(true, n), each dispatched event with status 9 adds to triggerCount, and
	 * reaching triggerLimit stops playback.
	 */
	private int triggerLimit;
	private int triggerCount;
	private boolean limitEnabled;

	public StreamPlayer( Zendador zendador
	, Tempo tempo )
	{
		this.zendador = zendador;
		this.tempo = tempo;
		this.monitor = new Gate();
		this.dispatcher = new EventDispatcher( this );
	}

	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append( "StreamPlayer, " + this.streams.size()
			+ " streams:\n" );
		for (Iterator i = this.streams.iterator(); i.hasNext();)
		{
			GenStream m = (GenStream)i.next();
			sb.append( m ).append( "\n" );
		}
		return sb.toString();
	}

	public final synchronized long getTick()
	{
		return this.tickNow;
	}

	final Thread getThread()
	{
		return this.thread;
	}

	/**
	 * Calls the same Gate.close that run uses when it waits for the producer.
	 */
	final void await()
	{
		this.monitor.close();
	}

	public void run()
	{
		this.inRun = true;
		this.running = true;
		this.inSync = true;
		this.startTime = System.currentTimeMillis();
		this.tickNow = 0;
		long producerDoneTick;
		Zendador mpro;
		while ( this.running )
		{
			// producerTick - 1 is the last tick the producer has completed; for example, with
			// producerTick 5 and tickNow 4 the first wait is skipped.
			producerDoneTick = this.zendador.producerTick - 1;

			// Blocks on the gate until the producer has completed tickNow. It stops early if
			// running is cleared.
			while ( producerDoneTick < this.tickNow && this.running )
			{
				if ( !Environment.debugLogging )
				{
					DebugUtil.log( "SP waits before triggering, pro: " + producerDoneTick );
					this.waitsBeforeTrigger++;
				}
				this.monitor.close();
				mpro = this.zendador;
				producerDoneTick = mpro.producerTick - 1;
			}
			if ( !this.running )
				break;

			// Passes startTime, not the current clock, so due events are judged against the
			// scheduled time of this pass.
			this.fireDueEvents( this.startTime );

			// This loop uses <=, so it continues only once the producer is strictly ahead of
			// tickNow; computeNextTick asserts exactly that.
			while ( producerDoneTick <= this.tickNow && this.running )
			{
				if ( !Environment.debugLogging )
				{
					DebugUtil.log( "SP waits before sleeping, now: "
						+ this.tickNow + ", pro: " + producerDoneTick );
					this.waitsBeforeSleep++;
				}

				this.monitor.close();
				mpro = this.zendador;
				producerDoneTick = mpro.producerTick - 1;
			}

			this.startTime = computeNextTick( this.startTime, producerDoneTick );

			// Opening the gate releases the side waiting on it once this pass has fired its
			// events.
			if ( this.running )
				this.monitor.open();

			/* delay execution until it is time to execute next buffer */
			long now = System.currentTimeMillis();
			long tickDiff = this.startTime - now;

			if ( tickDiff > 0 )
			{
				try {
					Thread.sleep( tickDiff, 0 );
				} catch ( Exception e ) {
				}
			}
			else
			{
				// For example, a target of 1000 reached at 1010 adds 10 to totalDelay and raises
				// maxDelay to at least 10.
				long l = -tickDiff;
				this.totalDelay += l;
				if ( this.maxDelay < l )
					this.maxDelay = l;
				this.delayCount++;
			}
		}
		this.inRun = false;
	}

	/**
	 * Handles each stream in two phases. When inSync, tick events at or before tickNow become REAL
	 * events timed at now plus the stream length. Then REAL events due by now are handled, posted
	 * and marked UNDEF. An IllegalStateException skips the post and the limit count, but the event
	 * is still retired.
	 */
	private synchronized void fireDueEvents( long now )
	{
		for (Iterator i = this.streams.iterator(); i.hasNext();)
		{
			GenStream gs = (GenStream)i.next();
			MyMidiEvent event = gs.getCurrentBuffer();

			/* take the due tick events and set their times to be relative to now
			 * */
			if ( this.inSync && event.state == EventState.TICK && event.currentTick() <= this.tickNow )
			{
				long length = gs.getLength();

				while ( event.state == EventState.TICK && event.currentTick() <= this.tickNow )
				{
					if ( event.currentTick() < this.tickNow && !Environment.debugLogging )
					{
						this.lateEvents++;
						DebugUtil.log( "late event:" + event );
					}

					// Conversion happens whether or not GenStream.started is set; only the
					// addEvent call depends on it.
					if ( GenStream.started )
						gs.addEvent( event );
					event.state = EventState.REAL;
					// With now 2000 and length 50 the event is due at 2050, so it is dispatched in
					// a later pass.
					event.seekTo( now + length );

					event = gs.nextBuffer();
				}
			}

			MyMidiEvent event2 = gs.getOtherBuffer();

			// handle real-time events that are due right now
			while ( event2.state == EventState.REAL && event2.currentTick() <= now )
			{
				try
				{
					gs.handleBuffer( event2 );

					// post to listeners
					this.dispatcher.post( event2 );

					// limit logic
					if ( this.limitEnabled
						&& event2.status == 9 )
					{
						// If checkLimit clears running, the current pass still finishes the
						// remaining streams.
						this.triggerCount++;
						checkLimit();
					}

				}
				catch ( IllegalStateException e )
				{
				}
				event2.state = EventState.UNDEF;
				event2 = gs.nextBufferB();
			}
		}
	}

	/**
	 * Disables the zendador, ends the loop and opens the gate so a waiting thread is released. It
	 * does not look at limitEnabled, so setLimit(false, 0) also stops.
	 */
	private void checkLimit()
	{
		// With a limit of 3 the third counted event stops playback; a limit of 0 stops as soon as
		// setLimit is called.
		if ( this.triggerCount >= this.triggerLimit )
		{
			this.zendador.enabled = false;
			this.running = false;
			this.monitor.open();
		}
	}

	public final Logger getLogger()
	{
		return this.logger;
	}

	/** returns the time in millis at which the next events are due */
	private long computeNextTick( long startTime, long producerDoneTick )
	{
		// The second wait in run exits with producerDoneTick above tickNow unless running was
		// cleared.
		assert this.tickNow < producerDoneTick : "";

		// The next tick never passes producerDoneTick, so the clock stays within what the producer
		// has finished.
		long nextTick = producerDoneTick;
		MyMidiEvent earliestEvent = null;

		/* find the earliest pending tick event */
		for (Iterator i = this.streams.iterator(); i.hasNext();)
		{
			GenStream gs = (GenStream)i.next();
			MyMidiEvent buffer = gs.getCurrentBuffer();

			if ( buffer.state != EventState.TICK )
				continue;
			if ( buffer.currentTick() < nextTick )
			{
				nextTick = buffer.currentTick();
				earliestEvent = buffer;
				long tickDiff0 = nextTick - this.tickNow;
				// A negative difference is only reported; the value is still used.
				if ( tickDiff0 < 0 )
				{
					String msg = "Warning: producerDoneTick: "
						+ producerDoneTick
						+ ", nextTick: "
						+ nextTick
						+ ", nowTick: "
						+ this.tickNow
						+ ", negative tickDiff: "
						+ tickDiff0 + ", earliest: " + earliestEvent + ", gs:\n"
						+ gs;
					System.err.println( msg );
				}
			}
		}

		long tickDiff = nextTick - this.tickNow;
		assert tickDiff >= 0 :
				"producerDoneTick: " + producerDoneTick
					+ ", nextTick: " + nextTick + ", nowTick: " + this.tickNow
					+ ", negative tickDiff: " + tickDiff + ", earliest: " + earliestEvent;

		// 60000 ms per minute over bpm times ticks per beat gives ms per tick; for example, at 120
		// bpm with resolution 480, 480 ticks take 500 ms.
		double millis = 60000L * tickDiff
			/ (this.tempo.bpm * this.tempo.meter.resolution);

		long millis2 = startTime + Math.round( millis );

		/* real-time events of the streams may be due earlier than the next tick */
		long otherEvent = millis2;
		for (Iterator i = this.streams.iterator(); i
			.hasNext();)
		{
			GenStream bw = (GenStream)i.next();

			MyMidiEvent buffer = bw.getOtherBuffer();
			if ( buffer.state != EventState.REAL )
				continue;
			otherEvent = Math.min( otherEvent, buffer
				.currentTick() );
		}

		long retVal;
		// On a tie the tick path wins. Otherwise tickNow advances by the ticks in the gap, and
		// inSync is false, so the next pass converts no tick events. For example, startTime 1000,
		// next tick at 1500 and a real event at 1200 return 1200.
		if ( millis2 <= otherEvent )
		{
			retVal = millis2;
			this.inSync = true;
			this.tickNow = nextTick;
		}
		else
		{
			long diff = otherEvent - startTime;

			assert diff >= 0 : "";

			long t2 = tempo.millisToTicks( diff );
			this.tickNow += t2;
			retVal = otherEvent;

			this.inSync = false;
		}

		return retVal;
	}

	/**
	 * Sleeps until millis2 or, if that time has passed, records the lateness exactly as the end of
	 * the run loop does.
	 */
	private void sleepUntil( long millis2 )
	{
		long now = System.currentTimeMillis();
		long tickDiff = millis2 - now;

		if ( tickDiff > 0 )
		{
			try {
				Thread.sleep( tickDiff, 0 );
			} catch ( Exception e ) {
			}
		}
		else
		{
			long l = -tickDiff;
			this.totalDelay += l;
			if ( this.maxDelay < l )
				this.maxDelay = l;
			this.delayCount++;
		}
	}

	/**
	 * running is set before the thread starts, so an early stop can clear it; the thread is named
	 * only when debugLogging is false.
	 */
	final void start()
	{
		this.running = true;
		this.thread = new Thread( this );
		this.thread.setPriority( Thread.MAX_PRIORITY );
		if ( !Environment.debugLogging )
			this.thread.setName( "Streamplayer" );
		this.thread.start();

		this.dispatcher.start();
	}

	private static void sleepQuietly( long i )
	{
		try {
			Thread.sleep( i );
		} catch ( InterruptedException e ) {
			// ok
		}
	}

	// ------------------------------------------------------------
	// logging and debugging
	// ------------------------------------------------------------

	private static void logLimits()
	{
		// The L on the first 1000 makes the product long before it would exceed the int range.
		long yearstonanos = 365 * 24 * 60 * 60 * 1000L * 1000 * 1000;
		DebugUtil.log( ": " + yearstonanos + " ns in a year" );
		DebugUtil.log( ": " + Long.MAX_VALUE + " is max" );
		DebugUtil.log( "q: " + Long.MAX_VALUE / yearstonanos );
	}

	private int countStreams()
	{
		return this.streams.size();
	}

	public final void addStream( GenStream qb )
	{
		this.streams.add( qb );
	}

	/**
	 * toArray builds a new array, so callers get a snapshot of the list.
	 */
	public final GenStream[] getStreams()
	{
		return (GenStream[])this.streams.toArray( new GenStream[this.streams.size()] );
	}

	public final void addListener( RrHandler handler )
	{
		if ( this.dispatcher == null )
			this.dispatcher = new EventDispatcher( this );
		this.dispatcher.addListener( handler );
	}

	public final void setLogLevel( Level level )
	{
	}

	public final Level getLogLevel()
	{
		return this.logger.getLevel();
	}

	/**
	 * triggerCount restarts at zero, and checkLimit runs at once, so a limit of 0 stops playback
	 * even with enabled false.
	 */
	public final void setLimit( boolean enabled, int limit )
	{
		this.limitEnabled = enabled;
		this.triggerCount = 0;
		this.triggerLimit = limit;

		checkLimit();
	}

	public final Gate getMonitor()
	{
		return this.monitor;
	}

	/** stops the player thread and flushes the pending events of all streams */
	final void stop()
	{
		this.running = false;
		this.monitor.open();
		boolean retry = true;
		while ( retry )
		{
			try
			{
				this.thread.join();
				retry = false;
			}
			catch ( InterruptedException e )
			{
				retry = true;
			}
		}
		assert !this.inRun : "streamPlayer still inRun";

		Iterator it = this.streams.iterator();
		while ( it.hasNext() )
		{
			GenStream channel = (GenStream)it.next();

			MyMidiEvent event = channel.getCurrentBuffer();

			while ( event.state == EventState.TICK )
			{
				if ( GenStream.started )
					channel.addEvent( event );
				event.state = EventState.REAL;
				event.seekTo( this.startTime );
				event = channel.nextBuffer();
				// The message prints the event after the one just converted.
				System.out.println( "SP.halt, handled tick status event: " + event );
			}

			MyMidiEvent otherEvent = channel
				.getOtherBuffer();

			while ( otherEvent.state == EventState.REAL )
			{
				try
				{
					channel.handleBuffer( otherEvent );
				}
				catch ( IllegalStateException e )
				{
					DebugUtil.log( "1. Exception thrown in StreamPlayer.triggerEvents:\n"
						+ "midi connection: " + channel.getSynth() + "\n" + e
						+ "\nAlready closed??" );
				}
				otherEvent.state = EventState.UNDEF;
				otherEvent = channel.nextBufferB();
				System.out.println( "SP.halt, handled real status event" );
			}
		}

		/* reset the tick counter */
		this.tickNow = 0;

		if ( !Environment.debugLogging )
		{
			// When the loop never woke late, delayCount is 0, and this double division prints NaN.
			double avrg = 1.0 * this.totalDelay / this.delayCount;
			System.out.println( "delay max=" + this.maxDelay + ", avrg="
				+ avrg );
		}
	}

	private void printStats()
	{
		// Same figures as those printed at the end of stop.
		double avrg = 1.0 * this.totalDelay / this.delayCount;
		System.out.println( "delay max=" + this.maxDelay + ", avrg=" + avrg );
	}

}
