/*
 * Plays a bass voice along a trail of points, deciding each note by polling every part in the
 * parts list and writing the results into per-point dimensions. startUntil moves the clock up to
 * the step cycle's next boundary, then generateFirstStrike places the opening note and sets the
 * status to Playing. After that, playNote moves current forward one point, either opening a fresh
 * strike or copying the held note's values from previous. endStrike sends the note-off for the
 * earlier note and then picks the root index, pitch and velocity of the next one. acceptsStrike
 * checks a candidate point against pitch bounds, a cardinality limit and the allowed root
 * transitions.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Bass-kind player. Each decision gathers contributions from every SoundingBassPart in parts into a
 * shared options list or accumulator. It then writes the outcome onto the current TrailPoint and
 * places it in score3.
 */
public class BassPlayer extends TsnGenerator implements BassPartListener
{
	/**
	 * Assigned only in onConfigure, and read by countParts from the constructor, so onConfigure
	 * must already have run when construction reaches that call; list order is the order in which
	 * parts vote.
	 */
	private List parts;
	/**
	 * True when assertions are off for this class; every check guarded by it is then skipped.
	 */
	private static final boolean assertionsDisabled = !BassPlayer.class.desiredAssertionStatus();

	public BassPlayer( final Context context, final ThemeManager themes, final Editor editor, final String name, final StreamPlayer streamPlayer )
	{
		super( context, editor, name, new RccDimensionList(), themes );
		// score3 must already be set once the superclass constructor returns, since every note is
		// written into it.
		if ( !assertionsDisabled && this.score3 == null )
		{
			throw new AssertionError((Object)"no score");
		}
		// With assertions on, this fails unless the superclass part count equals the size of
		// parts.
		this.countParts();
	}

	/**
	 * Every element must be a SoundingBassPart. The array keeps iteration order.
	 */
	private static BassPart[] toBassParts( final Collection collection )
	{
		final BassPart[] array = new BassPart[collection.size()];
		int n = 0;
		final Iterator iterator = collection.iterator();
		while ( iterator.hasNext() )
		{
			array[n++] = ((SoundingBassPart)iterator.next()).state;
		}
		return array;
	}

	/**
	 * Builds a new StepCycle from the trails of the current parts, chained onto the given cycle;
	 * with no parts it keeps the old stepCycle and only prints a message.
	 */
	@Override
	public final void resetStepper( final StepCycle stepCycle )
	{
		final Collection parts = this.parts;
		final BassPart[] array = new BassPart[parts.size()];
		int n = 0;
		final Iterator iterator = parts.iterator();
		while ( iterator.hasNext() )
		{
			array[n++] = ((SoundingBassPart)iterator.next()).state;
		}
		// array.length equals parts.size(), so this only tests whether any part exists.
		if ( array.length > 0 )
		{
			this.stepCycle = new StepCycle( toTrails( this.getParts() ), stepCycle );
		}
		else
		{
			System.out.println( new StringBuilder( "no stepper built for player " ).append( this.getLabel() ).toString() );
		}
	}

	@Override
	public final void printStatistics()
	{
		DebugUtil.log( new StringBuilder( "TBaGenerator: Print statistics: " ).toString() );
	}

	/**
	 * Returns the size of parts; the superclass count is compared with it only when assertions are
	 * on.
	 */
	@Override
	protected final int countParts()
	{
		final int countParts = super.countParts();
		final int size = this.parts.size();
		if ( !assertionsDisabled && countParts != size )
		{
			throw new AssertionError((Object)new StringBuilder( "super: " ).append( countParts ).append( ", bainparts: " ).append( size ).toString());
		}
		return size;
	}

	/**
	 * Sets up the opening note in three votes over the parts: the root index comes from addStrike,
	 * the pitch fraction comes from generateNotes, and the fraction is mapped into the pitch range
	 * and shifted by the tonality space at the clock. For example, with a pitch range of 40 to 52
	 * and a fraction of 0.5, lerp gives 46, which is rounded and then shifted using the voted root
	 * index.
	 */
	private void generateFirstStrike()
	{
		this.stateGroup.update( true );
		Strike.setStrikeTo( this.current, Strike.TRUE );
		final ArrayOptionsList list = ArrayOptionsList.getList();
		list.reset();
		final Iterator iterator = this.parts.iterator();
		while ( iterator.hasNext() )
		{
			((SoundingBassPart)iterator.next()).addStrike( this, this.current, list );
		}
		int rccIndex;
		try
		{
			// NoWeightException means no part put weight into the list, so the root index falls
			// back to 0.
			rccIndex = list.describeAll();
		}
		catch ( NoWeightException ex4 )
		{
			rccIndex = 0;
		}
		OnRccDimension.fromSequence( this.current ).rccIndex = rccIndex;
		final AverageAccumulator list2 = AverageAccumulator.getList();
		list2.reset();
		final Iterator iterator2 = this.parts.iterator();
		while ( iterator2.hasNext() )
		{
			((SoundingBassPart)iterator2.next()).generateNotes( this, this.current, list2 );
		}
		double pitchFraction;
		try
		{
			pitchFraction = list2.describeAll();
		}
		catch ( Exception ex5 )
		{
			// Any failure of the average, such as no contributions, puts the pitch in the middle
			// of the range.
			pitchFraction = 0.5;
			if ( !Zendador.enabled )
			{
				DebugUtil.log( new StringBuilder( "division by zero in TBaGen.generateFirstStrike, states:\n" ).append( this.describeStates() ).toString() );
				DebugUtil.log( new StringBuilder( String.valueOf( ex5.toString() ) ).append( ", " ).append( this.getLabel() ).toString() );
			}
		}
		// Bounds are refreshed first so that getPitchMin and getPitchMax below reflect the current
		// state.
		this.updatePitchBounds();
		final double pitch = Interpolation.lerp( this.getPitchMin(), this.getPitchMax(), pitchFraction );
		final PitchOps space = this.tonalityProvider.getSpaceFor( this.getClock() );
		final int shift = space.shift( (int)Math.round( pitch ), rccIndex );
		AccentPosition.assignStrikeValue( this.current, shift );
		HprDimension.updateOf( this.current, this );
		OnCcDimension.setValueAt( this.current, shift, space );
		OnRccDimension.updateIndex( this.current, shift, space );
		this.finishStrike();
		// The value is the rounded midpoint of start and end; for example, start 60 and end 100
		// give 80. The same number is stored in the point's ValueGene and used as the noteOn
		// value.
		final int n2 = (int)Math.round( ( this.getEnd() + this.getStart() ) / 2.0 );
		ValueGene.setForNote( this.current, n2 );
		this.timbreShifter.shiftScore( this.score3, this.getClock() );
		this.score3.noteOn( this.clock, shift, n2 );
		++this.cardinal;
		// A counter of 0 marks this point as the start of a strike. The onset tick goes into
		// LongSegment, and the point becomes the origin from which Player measures strike length.
		IndexCounter.fromSegment( this.current ).setValue( 0 );
		LongSegment.fromSegment( this.current ).setFromTicks( this.clock );
		this.setOrigin( this.current );
	}

	@Override
	protected final void startUntil( final Tick tick )
	{
		// The timbre shifter follows every tick, whether or not a boundary is crossed.
		this.timbreShifter.advance( tick );
		// Example: with the clock at 0, nextBoundary at 480 and a tick at 500, the clock advances
		// by 480, the next boundary is read from stepCycle, and the first strike is generated.
		// With a tick at 300, the clock only advances by 300.
		if ( tick.ticks >= this.nextBoundary )
		{
			// advanceTo takes a distance from the clock, not an absolute tick; with assertions on,
			// this distance must not be negative.
			final long n = this.nextBoundary - this.clock.ticks;
			if ( !BassPlayer.assertionsDisabled && n < 0L )
			{
				throw new AssertionError((Object)"");
			}
			this.advanceTo( n );
			this.nextBoundary = this.stepCycle.advance();
			final ToggleOptions instance = ToggleOptions.getInstance();
			instance.reset();
			final Iterator iterator = this.parts.iterator();
			while ( iterator.hasNext() )
			{
				final SoundingBassPart bassPart2 = (SoundingBassPart)iterator.next();
				// Parts with zero or negative weight cast no vote.
				if ( bassPart2.getStateWeight() <= 0.0 )
				{
					continue;
				}
				instance.addWeight( bassPart2.hasSoundingStrike( bassPart2.getTrack(), this.current ), bassPart2.getStateWeight() );
			}
			instance.getOption( true );
			this.generateFirstStrike();
			this.setStatus( PlayerStatus.Playing );
		}
		else
		{
			this.advanceTo( tick.ticks - this.clock.ticks );
		}
	}

	/**
	 * Closes current by adding the tick to its offset and updating its closing CC and root values,
	 * then steps to the next point. When b is true the new point starts a strike with its counter
	 * at 0; otherwise it continues the held note by copying counter, CC, accent pitch, hpr, onset
	 * segment, root index and value from the point just left.
	 */
	@Override
	protected final void playNote( final Tick tick, final PitchOps tuning, final boolean b )
	{
		OffsetPosition.fromSegment( this.current ).add( tick );
		Duration.from( this.current ).buildTrailPoint( this.current );
		OffCcValue.forBeat( this.current ).update( this.current, this );
		OffsetRccDimension.updateFromChord( this.current, this );
		// previous has to be saved before current is replaced, because the continuation branch
		// reads from it.
		this.previous = this.current;
		final TrailPoint next2;
		this.current = ( next2 = this.current.getNextPoint() );
		OnsetPosition.fromSegment( next2 ).add( tick );
		Strike.strikeAt( this.current ).value = b;
		OffsetPosition.fromSegment( this.current ).add( tick );
		if ( b )
		{
			IndexCounter.fromSegment( this.current ).setValue( 0 );
		}
		else
		{
			IndexCounter.fromSegment( this.current ).copyFrom( this.previous );
			OnCcDimension.read( this.current ).setData( OffCcValue.forBeat( this.previous ).value );
			AccentPosition.forBeat( this.current ).setStrike( AccentPosition.forBeat( this.previous ).strike );
			HprDimension.read( this.current ).readTrailPoint( this.previous );
			LongSegment.fromSegment( this.current ).copyFrom( this.previous );
			// The onset root index is taken from the previous point's closing index and then
			// copied into this point's closing index, so both hold the value the held note ended
			// with.
			OnRccDimension.fromSequence( this.current ).rccIndex = OffsetRccDimension.fromSequence( this.previous ).rccIndex;
			OffsetRccDimension.fromSequence( this.current ).rccIndex = OnRccDimension.fromSequence( this.current ).rccIndex;
			ValueGene.fromNote( this.current ).value = ValueGene.fromNote( this.previous ).value;
		}
	}

	/**
	 * Only closes the given point and stores the tuning; current and previous do not move.
	 */
	@Override
	protected final void playNoteWith( final Tick tick, final PitchOps tuning, final TrailPoint trailPoint )
	{
		this.tuning = tuning;
		OffsetPosition.fromSegment( trailPoint ).add( tick );
		OffCcValue.forBeat( trailPoint ).update( trailPoint, this );
		OffsetRccDimension.updateFromChord( trailPoint, this );
	}

	/**
	 * Marks current as a strike and as the new origin. When its counter is at most 0, the earlier
	 * note is turned off using the previous point's accent semitones and its rounded value, and
	 * the previous point's counter is incremented. The root index, pitch and velocity are then
	 * chosen for current before noteOn, and cardinal ends at 1.
	 */
	@Override
	protected final void endStrike( final Tick tick )
	{
		Strike.strikeAt( this.current ).value = true;
		this.setOrigin( this.current );
		if ( IndexCounter.fromSegment( this.current ).value <= 0 )
		{
			this.cardinal = 0.0;
			IndexCounter.fromSegment( this.previous ).incrementValue();
			final int semitones = AccentPosition.forBeat( this.previous ).strike.semitones;
			final int n = (int)Math.round( ValueGene.fromNote( this.previous ).value );
			this.score3.noteOff( tick, semitones, n );
		}
		final TrailPoint current = this.current;
		final ArrayOptionsList list = ArrayOptionsList.getList();
		list.reset();
		final Iterator iterator = this.parts.iterator();
		while ( iterator.hasNext() )
		{
			((SoundingBassPart)iterator.next()).addStrike( this, current, list );
		}
		// Same root vote as in updateRccIndex: the index stays 0 when no part adds weight.
		int rccIndex;
		try
		{
			rccIndex = list.describeAll();
		}
		catch ( NoWeightException ex )
		{
			rccIndex = 0;
		}
		OnRccDimension.fromSequence( current ).rccIndex = rccIndex;
		final int pickStrikeValue = this.pickStrikeValue( this.current );
		OnCcDimension.read( this.current ).update( this.current, this );
		final int computeVelocity = this.computeVelocity( this.current );
		++this.cardinal;
		OffsetDimension.read( this.current ).update( this.current, this );
		HprDimension.read( this.current ).update( this.current, this );
		// The pitch comes from pickStrikeValue and the velocity from computeVelocity, both taken
		// from current after the root index was written.
		this.score3.noteOn( tick, pickStrikeValue, computeVelocity );
		LongSegment.fromSegment( this.current ).setFromTicks( tick );
		IndexCounter.fromSegment( this.current ).setValue( 0 );
		OffCcValue.forBeat( this.current ).update( this.current, this );
		OffsetRccDimension.updateFromChord( this.current, this );
		this.cardinal = 1.0;
	}

	/**
	 * Refreshes pitch bounds, lets each part offer candidate pitches into a weighted list, and
	 * draws one. The result is stored as the point's accent value and returned.
	 */
	private int pickStrikeValue( final TrailPoint trailPoint )
	{
		this.updatePitchBounds();
		final ProgramOptionsList list = ProgramOptionsList.getList();
		list.reset();
		final Iterator iterator = this.parts.iterator();
		while ( iterator.hasNext() )
		{
			((SoundingBassPart)iterator.next()).addStrikes( this, trailPoint, 1, list );
		}
		IntOption option = null;
		try
		{
			option = (IntOption)list.draw( false );
		}
		catch ( NoWeightException ex2 )
		{
		}
		// Falls back to the computed value when no option could be drawn.
		final int n = ( option != null ) ? option.i : this.computeArtRatio( trailPoint );
		AccentPosition.assignStrikeValue( trailPoint, n );
		return n;
	}

	/**
	 * Polls every part for a root index on the given point and writes it, using 0 when no part
	 * contributes weight.
	 */
	private void updateRccIndex( final TrailPoint trailPoint )
	{
		final ArrayOptionsList list = ArrayOptionsList.getList();
		list.reset();
		final Iterator iterator = this.parts.iterator();
		while ( iterator.hasNext() )
		{
			((SoundingBassPart)iterator.next()).addStrike( this, trailPoint, list );
		}
		int rccIndex;
		try
		{
			rccIndex = list.describeAll();
		}
		catch ( NoWeightException ex )
		{
			rccIndex = 0;
		}
		OnRccDimension.fromSequence( trailPoint ).rccIndex = rccIndex;
	}

	private static void emptyHook()
	{
	}

	/**
	 * Returns the live parts list itself, so callers see and affect its contents.
	 */
	@Override
	public final List getParts()
	{
		if ( !BassPlayer.assertionsDisabled && this.parts == null )
		{
			throw new AssertionError((Object)"no list!!");
		}
		return this.parts;
	}

	/**
	 * Returns true as soon as the superclass check returns true or any of the bass checks flags
	 * the point. These checks are: pitch outside the low and high bounds, a required cardinal
	 * above the current one, no root vote, or a root change that RootCodes does not allow. It
	 * returns false only when every check passes. For example, semitones 30 with bounds 36 to 60
	 * gives true.
	 */
	@Override
	protected final boolean acceptsStrike( final TrailPoint trailPoint, final TrailPoint trailPoint2 )
	{
		if ( !super.acceptsStrike( trailPoint, trailPoint2 ) )
		{
			final AccentPosition beat = AccentPosition.forBeat( trailPoint2 );
			final Interval strike = beat.strike;
			if ( !DebugUtil.isInBounds( strike.semitones, this.getLoPB(), this.getHiPB() ) )
			{
				new StringBuilder( "pitch " ).append( strike.semitones ).append( ", lowPitchBound: " ).append( this.getLoPB() ).append( ", highPitchBound: " ).append( this.getHiPB() ).append( ", genPoint: " ).append( trailPoint2 );
				return true;
			}
			final AverageAccumulator list = AverageAccumulator.getList();
			list.reset();
			// Elements are cast to SonPart here and to SoundingBassPart elsewhere, so each part
			// must be both.
			final Iterator influences = this.getParts().iterator();
			while ( influences.hasNext() )
			{
				((SonPart)influences.next()).applyTimbre( this, trailPoint2, list );
			}
			// The required cardinal is the rounded average of the parts' timbre contributions, and
			// it stays 1 when the average fails. For example, an average of 2.6 gives 3, which
			// exceeds a cardinal of 2 and flags the point.
			int n = 1;
			try
			{
				n = (int)Math.round( list.describeAll() );
			}
			catch ( Exception ex )
			{
				if ( !Zendador.enabled )
				{
					DebugUtil.log( new StringBuilder( "Nothing added bass isOOB cardinal " ).append( this.describeStates() ).toString() );
				}
			}
			if ( n > this.cardinal )
			{
				new StringBuilder( "TBa card OOB at " ).append( this.clock ).append( ". Is " ).append( this.cardinal ).append( ", should be " ).append( n ).append( "\n" ).append( trailPoint2 );
				return true;
			}
			final ArrayOptionsList list2 = ArrayOptionsList.getList();
			list2.reset();
			final Iterator iterator = this.parts.iterator();
			while ( iterator.hasNext() )
			{
				((SoundingBassPart)iterator.next()).addStrike( this, trailPoint2, list2 );
			}
			int rccIndex;
			try
			{
				rccIndex = list2.describeAll();
			}
			catch ( NoWeightException ex2 )
			{
				return true;
			}
			// The transition is checked from the candidate's current closing root index to the
			// newly voted one.
			if ( !RootCodes.allowsTransition( OffsetRccDimension.fromSequence( trailPoint2 ).rccIndex, rccIndex ) )
			{
				new StringBuilder( "TBaG RCC OOB, now: " ).append( this.clock ).append( " Should be " ).append( RootCodes.toLabel( rccIndex ) ).append( ", is " ).append( RootCodes.toLabel( OffsetRccDimension.fromSequence( trailPoint2 ).rccIndex ) ).append( " at " ).append( ((SoundingBassPart)this.getParts().get( 0 )).getTrack() ).append( ", genPoint:\n" ).append( trailPoint2 );
				return true;
			}
			return false;
		}
		return true;
	}

	/**
	 * Replaces parts with a new empty list, dropping any parts held before.
	 */
	@Override
	protected final void onConfigure()
	{
		this.parts = new ArrayList();
	}

	@Override
	public final PlayerType getOutput()
	{
		return PlayerType.Bass;
	}

	@Override
	public final void onStopPlay()
	{
		super.onStopPlay();
	}

	/**
	 * False when the tonality space at the clock ranks the current accent interval below the
	 * requested consonance category; equal or higher ranks give true.
	 */
	@Override
	public final boolean canStrike( final ConsonanceCategory consonanceCategory )
	{
		System.out.println( new StringBuilder( "lastStrike=" ).append( this.getOrigin() ).toString() );
		final Interval strike = AccentPosition.forBeat( this.current ).strike;
		if ( this.tonalityProvider.getSpaceFor( this.clock ).categoryOfInterval( strike ).compareLevel( consonanceCategory ) < 0 )
		{
			return false;
		}
		return true;
	}

	public final boolean isOverflowing()
	{
		return false;
	}
}
