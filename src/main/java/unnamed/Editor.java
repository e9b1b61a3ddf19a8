/*
 * Plays chord sequences using two lists of ChordSequencePart: validParts holds each non-faulted
 * part found on the last load, and selectedParts holds the parts chosen to play, whose states are
 * also added to the StateGroup. loadTracks, run by playEvent, rebuilds the valid list and gives
 * each valid part a tonality index. It also selects a part when both the part and its tune are
 * selected. configureTracks then builds a shared StepCycle from the valid parts' trails, hands
 * each trail a copy, builds trees across the list and creates the options list. Strike length
 * bounds and the parts seen by Player come only from the selected list.
 */
package unnamed;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Editor extends Player implements TrailSpaceSource
{
	/**
	 * Each entry's state is also held in the state group; selectPart keeps entries unique.
	 */
	private List selectedParts = new ArrayList();
	private List validParts = new ArrayList();
	/**
	 * Stays null until configureTracks runs with a non-empty list.
	 */
	private ChoiceOptionsList options = null;
	private static final boolean assertionsDisabled = !Editor.class.desiredAssertionStatus();

	public Editor( final Context context )
	{
		super( context, Attribute.CHORDS.toString() );
		// The editor owns its StateGroup, which selectPart and the remove methods keep in step
		// with selectedParts.
		this.setStateGroup( new StateGroup() );
	}

	/**
	 * The weights of the parts are read again from their states.
	 */
	public void update()
	{
		this.getStateGroup().update( false );
	}

	/**
	 * selectedParts is not cleared here, so parts selected earlier stay selected; selectPart
	 * ignores a part that is already present.
	 */
	public void loadTracks( final SessionController sessionController )
	{
		final ThemeManager themes = this.getThemes();
		this.validParts.clear();
		final List<ChordSequencePart> list = new ArrayList<ChordSequencePart>();
		final Iterator iterator = themes.iterator();
		while ( iterator.hasNext() )
		{
			final ChordSequencePart csPart = ((Tune)iterator.next()).csPart;
			// The strike generator is set on every part, including faulted ones, before the fault
			// check.
			csPart.setStrikeGenerator( this );
			if ( !csPart.isNotFaulted() )
			{
				continue;
			}
			this.validParts.add( csPart );
			// The index is the part's position among valid parts only; for example, if the second
			// tune's part is faulted, the third tune's part gets index 1.
			csPart.tonalityIndex = list.size();
			list.add( csPart );
			if ( !csPart.isSelected() )
			{
				continue;
			}
			if ( !csPart.getTune().selected )
			{
				continue;
			}
			this.selectPart( csPart );
		}
		// Tracks are configured from every valid part, not only the selected ones.
		this.configureTracks( this.validParts );
		themes.loadMidiTracks( sessionController );
	}

	private ThemeManager getThemes()
	{
		return this.getContext().themes;
	}

	private void configureTracks( final List list )
	{
		// An empty list leaves stepCycle and options as they were.
		if ( list.size() == 0 )
		{
			return;
		}
		final ScaleChordTrack[] array = new ScaleChordTrack[list.size()];
		for ( int length = array.length, i = 0; i < length; ++i )
		{
			array[i] = ((ChordSequencePart)list.get( i )).oTrail;
		}
		// Every part gets its own copy of the cycle, so advancing one part's trail does not move
		// the shared cycle or the other trails. Trails are synchronized before buildTrees sees the
		// full list.
		this.stepCycle = new StepCycle( collectTrails( list ) );
		final Iterator iterator = list.iterator();
		while ( iterator.hasNext() )
		{
			((ChordSequencePart)iterator.next()).oTrail.synchronize( this.getStepCycle().copy() );
		}
		final Iterator iterator2 = list.iterator();
		while ( iterator2.hasNext() )
		{
			((ChordSequencePart)iterator2.next()).buildTrees( list );
		}
		this.options = new ChoiceOptionsList( array );
	}

	/**
	 * Elements are cast to RhythmPart; with assertions on, each must return a non-null trail.
	 */
	private static List collectTrails( final List list )
	{
		final List<PartOTrail> list2 = new ArrayList<PartOTrail>();
		final Iterator iterator = list.iterator();
		while ( iterator.hasNext() )
		{
			final RhythmPart rhythmPart = (RhythmPart)iterator.next();
			final PartOTrail oTrail = rhythmPart.getPartOTrail();
			if ( !Editor.assertionsDisabled && oTrail == null )
			{
				throw new AssertionError( (Object)new StringBuilder( "no otr in " ).append( rhythmPart.getLabel() ).toString() );
			}
			else
			{
				list2.add( oTrail );
			}
		}
		return list2;
	}

	public void addPart( final ChordSequencePart csPart )
	{
		this.selectPart( csPart );
	}

	/**
	 * With assertions on, the part must be non-null and must be selected, with its tune selected
	 * and not faulted. Adding its state to the state group lets its weight count in later updates.
	 */
	private void selectPart( final ChordSequencePart csPart )
	{
		if ( !Editor.assertionsDisabled && csPart == null )
		{
			throw new AssertionError();
		}
		if ( this.selectedParts.contains( csPart ) )
		{
			return;
		}
		if ( !Editor.assertionsDisabled )
		{
			if ( ( !csPart.isSelected() || !csPart.getTune().selected || !csPart.isNotFaulted() ) )
			{
				throw new AssertionError( (Object)new StringBuilder( "csInpart selected: " ).append( csPart.isSelected() ).append( ", valid: " ).append( csPart.isNotFaulted() ).toString() );
			}
		}
		this.selectedParts.add( csPart );
		this.getStateGroup().addState( csPart.state );
		new StringBuilder( "TCSGenerator.add, added " ).append( csPart.toString() ).append( " of " ).append( csPart.getTune().name ).append( ", partNow: " ).append( csPart.getClock() );
	}

	private boolean isSelectedPart( final RhythmPart rhythmPart )
	{
		return this.selectedParts.contains( rhythmPart );
	}

	@Override
	public PitchOps getSpaceFor( final Tick tick )
	{
		return this.getSpaceById( tick.ticks );
	}

	private void logFirstScaleChord()
	{
		System.out.println( new StringBuilder( "Before retreiving first scaleChord. CS GTail_\n" ).append( this.trail ).toString() );
		if ( !Editor.assertionsDisabled )
		{
			throw new AssertionError();
		}
	}

	@Override
	public PitchOps getSpaceById( final long n )
	{
		if ( !Editor.assertionsDisabled )
		{
			throw new AssertionError( (Object)"is overridden in subclass" );
		}
		if ( this.clock.ticks <= n )
		{
			this.advanceTo( n );
		}
		final TrailSpace trailSpace = (TrailSpace)this.trail.getPoint( n ).getSpace();
		new StringBuilder( "Returning at " ).append( n ).append( ":" ).append( trailSpace );
		return trailSpace;
	}

	public List getChordParts()
	{
		return this.selectedParts;
	}

	private ChoiceOptionsList getOptions()
	{
		return this.options;
	}

	public StepCycle copyStepCycle()
	{
		return this.getStepCycle().copy();
	}

	@Override
	public void printStatistics()
	{
		DebugUtil.log( "Statistics: TCSG:" );
	}

	/**
	 * Takes the next step from the cycle, adds it to the clock, extends current's offset to the
	 * new clock, and moves each selected part's table space by the same step.
	 */
	private void syncTrails()
	{
		if ( !Editor.assertionsDisabled )
		{
			throw new AssertionError();
		}
		final Tick nextStep = this.stepCycle.nextStep();
		this.clock.addTicks( nextStep );
		OffsetPosition.fromSegment( this.current ).add( this.clock );
		final Iterator iterator = this.getChordParts().iterator();
		while ( iterator.hasNext() )
		{
			final ChordSequencePart chordSequencePart = (ChordSequencePart)iterator.next();
			if ( !Editor.assertionsDisabled && chordSequencePart == null )
			{
				throw new AssertionError( (Object)"ip is null" );
			}
			if ( !Editor.assertionsDisabled && chordSequencePart.tableSpace == null )
			{
				throw new AssertionError( (Object)new StringBuilder( "now is null in part " ).append( chordSequencePart.getTune().getLabel() ).append( ". buildTableCount: " ).append( chordSequencePart.revision ).toString() );
			}
			chordSequencePart.tableSpace.setFromTicks( nextStep );
		}
	}

	/**
	 * previous must take current before current moves, and the new point's onset is set to the
	 * clock.
	 */
	private void advanceCurrent()
	{
		this.previous = this.current;
		this.current = this.current.getNextPoint();
		OnsetPosition.fromSegment( this.current ).add( this.clock );
	}

	/**
	 * Copies the head state of the active part's trail into this trail's head and marks it as a
	 * strike at the clock. It then installs that part's table space as the SyncTimeline instance,
	 * steps the trails and moves current to the next point.
	 */
	public void startTracks()
	{
		if ( !Editor.assertionsDisabled )
		{
			throw new AssertionError();
		}
		final ChordSequencePart activePart = this.findActivePart();
		final TrailPoint first2 = activePart.oTrail.getHead();
		this.current = this.getTrail().getHead();
		TrailSpace.copyState( first2, this.current );
		OnsetPosition.fromSegment( this.current ).add( this.getClock() );
		Strike.strikeAt( this.current ).value = true;
		SyncTimeline.setInstance( activePart.tableSpace );
		this.syncTrails();
		this.advanceCurrent();
	}

	// Returns the last selected part with a positive weight.
	private ChordSequencePart findActivePart()
	{
		// With assertions on, at least one part must be selected, and one of them must have a
		// positive weight.
		if ( !Editor.assertionsDisabled && this.getChordParts().size() <= 0 )
		{
			throw new AssertionError( (Object)this.getChordParts().size() );
		}
		ChordSequencePart chordSequencePart = null;
		final Iterator iterator = this.getChordParts().iterator();
		while ( iterator.hasNext() )
		{
			final ChordSequencePart part = (ChordSequencePart)iterator.next();
			if ( part.state.value > 0.0 )
			{
				chordSequencePart = part;
			}
		}
		if ( !Editor.assertionsDisabled && chordSequencePart == null )
		{
			throw new AssertionError();
		}
		return chordSequencePart;
	}

	@Override
	public final void stepTo( final Tick tick )
	{
		if ( !Editor.assertionsDisabled )
		{
			throw new AssertionError();
		}
	}

	public void advanceTo( final long n )
	{
		if ( !Editor.assertionsDisabled )
		{
			throw new AssertionError();
		}
	}

	private static void checkAssertions()
	{
		if ( !Editor.assertionsDisabled )
		{
			throw new AssertionError();
		}
	}

	@Override
	public void resetClock()
	{
		// After the base reset, each selected part's table space is reset too, so every selected
		// part must have one.
		super.resetClock();
		final Iterator iterator = this.getChordParts().iterator();
		while ( iterator.hasNext() )
		{
			((ChordSequencePart)iterator.next()).tableSpace.reset();
		}
		this.getTrail().refresh();
	}

	/**
	 * The part stays in validParts, so it can be selected again without reloading; deselectPart
	 * removes it from both lists.
	 */
	public void removePart( final RhythmPart rhythmPart )
	{
		this.selectedParts.remove( rhythmPart );
		this.getStateGroup().removeState( rhythmPart.state );
		System.out.println( new StringBuilder( "TCSGenerator.remove end, removed " ).append( rhythmPart.getLabel() ).append( " of " ).append( rhythmPart.getTune().name ).toString() );
	}

	@Override
	public void playEvent( final SessionController sessionController )
	{
		this.loadTracks( sessionController );
	}

	/**
	 * Always returns true; only with assertions on is each valid and selected part attached to the
	 * tune.
	 */
	@Override
	public boolean handles( final Tune tune )
	{
		if ( !Editor.assertionsDisabled )
		{
			handleAll( this.validParts, tune );
		}
		if ( !Editor.assertionsDisabled )
		{
			handleAll( this.selectedParts, tune );
		}
		return true;
	}

	private static boolean handleAll( final List list, final Tune tune )
	{
		final Iterator iterator = list.iterator();
		while ( iterator.hasNext() )
		{
			final ChordSequencePart chordSequencePart = (ChordSequencePart)iterator.next();
			if ( !Editor.assertionsDisabled )
			{
				chordSequencePart.attachTo( tune );
			}
		}
		return true;
	}

	public void deselectPart( final RhythmPart rhythmPart )
	{
		this.validParts.remove( rhythmPart );
		this.selectedParts.remove( rhythmPart );
		this.getStateGroup().removeState( rhythmPart.state );
	}

	/**
	 * Only checks with assertions on: valid parts must not be faulted, and selected parts must
	 * still be selected.
	 */
	public void checkSelection()
	{
		final Iterator iterator = this.validParts.iterator();
		while ( iterator.hasNext() )
		{
			final RhythmPart rhythmPart = (RhythmPart)iterator.next();
			if ( !Editor.assertionsDisabled && !rhythmPart.isNotFaulted() )
			{
				throw new AssertionError( (Object)new StringBuilder( "not valid " ).append( rhythmPart ).toString() );
			}
		}
		final Iterator iterator2 = this.selectedParts.iterator();
		while ( iterator2.hasNext() )
		{
			final RhythmPart rhythmPart2 = (RhythmPart)iterator2.next();
			if ( !Editor.assertionsDisabled && !rhythmPart2.isSelected() )
			{
				throw new AssertionError( (Object)new StringBuilder( "not selected: " ).append( rhythmPart2.getTune().getLabel() ).toString() );
			}
		}
	}

	@Override
	public boolean supports( final Tick tick )
	{
		return false;
	}

	public String describeAt( final long n )
	{
		if ( !Editor.assertionsDisabled )
		{
			throw new AssertionError();
		}
		return null;
	}

	@Override
	protected final long shortestStrike()
	{
		// Starts at Long.MAX_VALUE, which is what is returned when no part is selected.
		long shortest = Long.MAX_VALUE;
		final Iterator iterator = this.getChordParts().iterator();
		while ( iterator.hasNext() )
		{
			final long n = ((ChordSequencePart)iterator.next()).getShortestStrike();
			if ( n < shortest )
			{
				shortest = n;
			}
		}
		return shortest;
	}

	@Override
	protected final long longestStrike()
	{
		// Starts at 0, which is returned when no part is selected; for example, part lengths 960
		// and 1920 give 1920.
		long longest = 0L;
		final Iterator iterator = this.getChordParts().iterator();
		while ( iterator.hasNext() )
		{
			final long n = ((ChordSequencePart)iterator.next()).getPartLength();
			if ( longest < n )
			{
				longest = n;
			}
		}
		return longest;
	}

	/**
	 * Player polls these selected parts in checkStrikeElapse.
	 */
	@Override
	protected List getParts()
	{
		return this.getChordParts();
	}

	public ModalTonality ruleAt( final long n )
	{
		return null;
	}
}
