package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Base of the tonal players (bass, polyphonic, melody). It walks the step cycle of its parts: at
 * every step boundary the parts vote on a new strike, the subclass closes the current point and
 * opens the next one (playNote), and a taken strike is placed through endStrike. The notes go out
 * through score3, the tonality comes from tonalityProvider.
 */
public abstract class TsnGenerator extends SoundingMusician implements PitchBounds
{
	/** The notes of this player; built in onInit, during the super constructor. */
	public Score score3;
	public TimbreShifter timbreShifter;
	/** The chord and scale source that gives the pitch space at a tick. */
	public TrailSpaceSource tonalityProvider;
	/** The pitch space the last step was played in. */
	protected PitchOps tuning;
	/** Notes struck since the last new strike. */
	protected double cardinal;
	/** The tick of the next step boundary. */
	protected long nextBoundary;

	private double pitchMin;
	private double pitchMax;
	private int lowPitchBound;
	private int highPitchBound;

	public TsnGenerator( final Context context, final Editor editor, final String name, final EventTypeTable eventTypes, final ThemeManager themes )
	{
		super( context, editor, name, eventTypes, themes );
		// Each part's active midi target joins this player's score (deactivate connects, as the
		// percussion player does for its parts), so the notes reach the part's connection.
		for ( final Object part : this.getParts() )
		{
			((SonPart)part).getTimbreSpec().deactivate();
		}
	}

	/**
	 * Runs inside the super constructor, before the subclass fields are set, so only the fields
	 * declared here are built.
	 */
	@Override
	protected void onInit()
	{
		this.tonalityProvider = this.score;
		this.score3 = new Score( this.simulation.sequencer, this );
		this.timbreShifter = new TimbreShifter();
	}

	@Override
	public boolean isReady()
	{
		return this.score3 != null && this.stepCycle != null && this.getParts().size() > 0;
	}

	/** A part has been set up to play afresh: the step cycle is rebuilt from the parts. */
	@Override
	public void playEvent( final SessionController controller )
	{
		if ( this.getPartCount() > 0 )
		{
			this.resetStepper( this.simulation.tcs.copyStepCycle() );
		}
	}

	/** Back to the start: the first step boundary is tick 0 again, as for a new player. */
	@Override
	public void resetClock()
	{
		super.resetClock();
		this.nextBoundary = 0;
	}

	public final Tick getNow()
	{
		return this.clock;
	}

	@Override
	public Score getPlayerMap()
	{
		return this.score3;
	}

	@Override
	public TimbreShifter getTimbreShifter()
	{
		return this.timbreShifter;
	}

	/** The trails of the given parts, in list order, for a StepCycle. */
	protected static List toTrails( final List parts )
	{
		final List trails = new ArrayList( parts.size() );
		final Iterator iterator = parts.iterator();
		while ( iterator.hasNext() )
		{
			trails.add( ((RhythmPart)iterator.next()).getPartOTrail() );
		}
		return trails;
	}

	/**
	 * Plays step by step up to until. At each step boundary the parts vote on a strike (generateStrike,
	 * which also forces one where acceptsStrike finds the held note out of bounds). Otherwise the held
	 * note goes on, and when the pitch space changed under it, its offset side is brought up to date.
	 */
	@Override
	protected void playUntil( final Tick until )
	{
		while ( this.clock.ticks < until.ticks )
		{
			this.timbreShifter.advance( this.clock );
			if ( until.ticks < this.nextBoundary )
			{
				this.advanceTo( until.ticks - this.clock.ticks );
				break;
			}
			this.advanceTo( this.nextBoundary - this.clock.ticks );
			this.nextBoundary = this.stepCycle.advance();
			final PitchOps space = this.tonalityProvider.getSpaceFor( this.clock );
			final Tick at = new Tick( this.clock );
			final boolean strike = this.generateStrike( at, this.current );
			if ( strike )
			{
				this.playNote( at, space, true );
				// The new point sounds from at; its offset is read (as the pitch space's tick) while it is struck.
				OffsetPosition.fromSegment( this.current ).add( at );
				this.endStrike( at );
			}
			else if ( space != this.tuning )
			{
				this.playNoteWith( at, space, this.current );
			}
			this.tuning = space;
		}
		if ( this.getStatus() == PlayerStatus.Ending )
		{
			this.onStopPlay();
			this.setStatus( PlayerStatus.Tacet );
		}
	}

	/** Moves to until without playing; the step cycle follows. */
	@Override
	protected void advanceUntil( final Tick until )
	{
		this.advanceTo( until.ticks - this.clock.ticks );
		while ( this.nextBoundary <= this.clock.ticks && this.stepCycle != null )
		{
			this.nextBoundary = this.stepCycle.advance();
		}
		this.timbreShifter.advance( until );
	}

	/** Ends the note that sounds now: the pitch struck at the origin goes off at the clock. */
	@Override
	public void onStopPlay()
	{
		final TrailPoint origin = this.getOrigin();
		if ( origin != null && this.cardinal > 0 )
		{
			this.score3.noteOff( this.clock, AccentPosition.forBeat( origin ).strike.semitones, 0 );
		}
		this.cardinal = 0;
	}

	protected abstract void playNote( Tick tick, PitchOps tuning, boolean strike );

	protected abstract void playNoteWith( Tick tick, PitchOps tuning, TrailPoint trailPoint );

	protected abstract void endStrike( Tick tick );

	public abstract boolean canStrike( ConsonanceCategory category );

	/**
	 * True when the time since the origin has reached the state-weighted loop length of the
	 * parts, so that the part cycles meet again at a start.
	 */
	public boolean sumPartDurations()
	{
		final AverageAccumulator acc = AverageAccumulator.getList();
		acc.reset();
		for ( final Object part : this.getParts() )
		{
			acc.add( ((SonPart)part).getStateWeightValue(), ((SonPart)part).getPartOTrail().getLoopTick() );
		}
		if ( !acc.hasWeight() || this.getOrigin() == null )
		{
			return true;
		}
		return this.clock.ticks - this.getOriginTicks() >= acc.describeAll();
	}

	/** True when the pitch of the current point belongs to the chord sounding now. */
	public boolean isPitchInChord()
	{
		final PitchOps space = this.tonalityProvider.getSpaceFor( this.clock );
		return space.containsPitch( AccentPosition.forBeat( this.current ).strike.semitones );
	}

	/**
	 * The pitch to play when no part offers one: the pitch of the point if the chord now holds it,
	 * else the next chord pitch above it.
	 */
	protected int computeArtRatio( final TrailPoint trailPoint )
	{
		final PitchOps space = this.tonalityProvider.getSpaceFor( this.clock );
		final int pitch = AccentPosition.forBeat( trailPoint ).strike.semitones;
		return space.containsPitch( pitch ) ? pitch : space.transpose( pitch );
	}

	/**
	 * The velocity of a new strike, the midpoint of start and end (fresh from the parts' states) in
	 * 1..127, also stored on the point.
	 */
	protected int computeVelocity( final TrailPoint trailPoint )
	{
		this.computeWeightRange();
		final int velocity = Math.max( 1, Math.min( 127, (int)Math.round( ( this.getEnd() + this.getStart() ) / 2.0 ) ) );
		ValueGene.setForNote( trailPoint, velocity );
		return velocity;
	}

	/**
	 * Brings the offset and direction of the current point up to date after a new strike, and the
	 * velocity range (start, end) from the parts' states.
	 */
	protected void finishStrike()
	{
		this.computeWeightRange();
		OffsetDimension.read( this.current ).update( this.current, this );
		Direction.forBeat( this.current ).update( this.current, this );
	}

	/**
	 * The state-weighted means of the part ranges, and the widest bounds any part allows. With no
	 * weight the plain means are taken.
	 */
	public void updatePitchBounds()
	{
		double weightSum = 0, minSum = 0, maxSum = 0, plainMin = 0, plainMax = 0;
		double lowest = Double.MAX_VALUE, highest = -Double.MAX_VALUE;
		int count = 0;
		for ( final Object element : this.getParts() )
		{
			final MelodicPart part = (MelodicPart)element;
			final double weight = Math.max( 0, part.getStateWeightValue() );
			weightSum += weight;
			minSum += weight * part.getPitchMin();
			maxSum += weight * part.getPitchMax();
			plainMin += part.getPitchMin();
			plainMax += part.getPitchMax();
			lowest = Math.min( lowest, part.getPitchMin() );
			highest = Math.max( highest, part.getPitchMax() );
			count++;
		}
		if ( count == 0 )
		{
			return;
		}
		this.pitchMin = weightSum > 0 ? minSum / weightSum : plainMin / count;
		this.pitchMax = weightSum > 0 ? maxSum / weightSum : plainMax / count;
		this.lowPitchBound = (int)Math.floor( lowest );
		this.highPitchBound = (int)Math.ceil( highest );
	}

	@Override
	public void update()
	{
		this.updatePitchBounds();
	}

	@Override
	public final double getPitchMin()
	{
		return this.pitchMin;
	}

	@Override
	public final double getPitchMax()
	{
		return this.pitchMax;
	}

	public final int getLoPB()
	{
		return this.lowPitchBound;
	}

	public final int getHiPB()
	{
		return this.highPitchBound;
	}
}
