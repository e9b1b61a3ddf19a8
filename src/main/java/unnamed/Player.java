/*
 * Base for players that walk a trail of points. It holds the trail, the current and previous
 * points, the step cycle, the state group, and the origin point where the latest strike began.
 * resetClock returns to the trail head. checkStrikeElapse measures the ticks since the origin's
 * onset and lets each part from the subclass's getParts vote on it, and acceptsStrike defaults to
 * that vote. Subclasses supply the parts and the strike length bounds.
 */
package unnamed;

import java.util.Iterator;
import java.util.List;

public abstract class Player extends Generator
{
	/**
	 * getOriginTicks reads this point's onset, so it must be set before any elapse check.
	 */
	private TrailPoint origin;
	public GeneratorTrail trail = null;
	protected TrailPoint current = null;
	protected TrailPoint previous = null;
	protected StepCycle stepCycle = null;
	protected long elapsedTicks;
	public StateGroup stateGroup;
	public final Flags flags = new Flags();
	/**
	 * Static, so one value is shared by every player.
	 */
	private static double sharedRatio;
	private static final boolean assertionsDisabled = !Player.class.desiredAssertionStatus();

	protected final void setStateGroup( final StateGroup stateGroup )
	{
		this.stateGroup = stateGroup;
	}

	public Player( final Context context, final String s )
	{
		super( context, s );
	}

	protected Player()
	{
	}

	@Override
	public void resetClock()
	{
		// The trail is refreshed before its head is read; previous becomes the point before the
		// head, and a missing step cycle is skipped.
		super.resetClock();
		this.elapsedTicks = 0L;
		this.trail.refresh();
		this.current = this.trail.getHead();
		this.previous = this.current.getPrevPoint();
		if ( this.stepCycle != null )
		{
			this.stepCycle.reset();
		}
	}

	public abstract void playEvent( final SessionController p0 );

	public final TrailPoint getCurrent()
	{
		return this.current;
	}

	public final GeneratorTrail getTrail()
	{
		return this.trail;
	}

	public final StepCycle getStepCycle()
	{
		return this.stepCycle;
	}

	public final void noop()
	{
	}

	/**
	 * Divides each weight by their sum; for example, weights 1 and 3 give 0.25 and 0.75.
	 */
	private static void normalizeWeights( final StateVariable[] array, final double[] array2 )
	{
		if ( !Player.assertionsDisabled )
		{
			throw new AssertionError();
		}
		double n = 0.0;
		for ( int i = 0; i < array.length; ++i )
		{
			n += array[i].value;
		}
		for ( int j = 0; j < array.length; ++j )
		{
			array2[j] = array[j].value / n;
		}
	}

	protected final void setTrail( final GeneratorTrail trail )
	{
		this.trail = trail;
	}

	public final StateGroup getStateGroup()
	{
		return this.stateGroup;
	}

	public final TrailPoint getOrigin()
	{
		return this.origin;
	}

	public final long getOriginTicks()
	{
		return OnsetPosition.fromSegment( this.origin ).ticks.ticks;
	}

	public static void setSharedRatio( final double sharedRatio )
	{
		Player.sharedRatio = sharedRatio;
	}

	public static double getSharedRatio()
	{
		return Player.sharedRatio;
	}

	public final void setOrigin( final TrailPoint origin )
	{
		this.origin = origin;
	}

	/**
	 * True once the time since the origin reaches the shortest strike; for example, origin 480,
	 * now 1440 and shortest 960 give true.
	 */
	private boolean endedBy( final long n )
	{
		return this.shortestStrike() <= n - this.getOriginTicks();
	}

	/**
	 * Always returns true; only with assertions on does it fail when the time since the origin
	 * exceeds the longest strike.
	 */
	private boolean checkDuration( final long n )
	{
		final long longestStrike = this.longestStrike();
		final long n2 = n - this.getOriginTicks();
		if ( !Player.assertionsDisabled && longestStrike < n2 )
		{
			throw new AssertionError( (Object)new StringBuilder( String.valueOf( this.getLabel() ) ).append( ", now:" ).append( n ).append( ", too long strike duration: " ).append( n2 ).append( ". My longest of any inpart: " ).append( longestStrike ).toString() );
		}
		return true;
	}

	protected abstract long longestStrike();

	protected abstract long shortestStrike();

	protected final boolean checkStrikeElapse()
	{
		final ToggleOptions instance = ToggleOptions.getInstance();
		instance.reset();
		// Elapsed ticks since the strike began; each part turns this into a weighted on or off
		// option, and one option is drawn.
		final long n = this.clock.ticks - this.getOriginTicks();
		final Iterator iterator = this.getParts().iterator();
		while ( iterator.hasNext() )
		{
			((RhythmPart)iterator.next()).emitStrike( n, instance );
		}
		// Defaults to true when no option is available.
		boolean value = true;
		try
		{
			value = ((ToggleOption)instance.draw( false )).enabled;
		}
		catch ( NoWeightException ex )
		{
		}
		new StringBuilder( "StrikeElapse OOB, " ).append( this.clock ).append( ", returning:" ).append( value ).append( ", strikeElapse: " ).append( n );
		return value;
	}

	protected abstract List getParts();

	protected boolean acceptsStrike( final TrailPoint trailPoint, final TrailPoint trailPoint2 )
	{
		return this.checkStrikeElapse();
	}

	public final long getElapsedTicks()
	{
		return this.elapsedTicks;
	}
}
