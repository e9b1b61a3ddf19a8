/*
 * Holds a root chord index for the offset column of a trail point and fills it from the chord
 * sounding at the segment's offset time. All instances share one static Position, set by the (row,
 * column) constructor at column 1. fromSequence and dimensionIn use that Position to reach the
 * instance stored at a segment or in a space, and updateFromChord writes the index into that
 * stored instance. It mirrors OnRccDimension, which uses column 0 and onset time, and the two copy
 * indices from each other.
 */
package unnamed;

public class OffsetRccDimension extends AbstractDimension
{
	private static final String NAME = "OffRCC ";
	/**
	 * Because this is static, the most recent (row, column) construction decides the slot for
	 * every instance of the class.
	 */
	private static Position sharedData;
	public int rccIndex;

	//////////////////////////////////////////////////////////////////////
	// construct
	public OffsetRccDimension()
	{
		rccIndex = 0;
	}

	public OffsetRccDimension(int x, int s)
	{
		// The column is fixed at 1 whatever s holds, and this instance keeps rccIndex 0.
		sharedData = newPosition(x, 1);
	}

	private OffsetRccDimension(OffsetRccDimension off)
	{
		rccIndex = off.rccIndex;
	}

	public final ScoreDimension getDefault()
	{
		// Default is a fresh index of 0, as in OnRccDimension.
		return new OffsetRccDimension();
	}

	public final ScoreDimension getCopy()
	{
		return new OffsetRccDimension(this);
	}

	//////////////////////////////////////////////////////////////////////
	// debug
	public final String getLabel()
	{
		return NAME;
	}

	public int compareTo(Object o)
	{
		OffsetRccDimension other = (OffsetRccDimension) o;
		// The subtraction gives the order's sign: index 2 against 5 yields -3, so lower indices
		// sort first.
		return rccIndex - other.rccIndex;
	}

	//////////////////////////////////////////////////////////////////////
	public final Position getPosition()
	{
		return sharedData;
	}

	public static OffsetRccDimension fromSequence(final TrailPoint segment)
	{
		// Returns the instance stored in the segment itself, so assigning its rccIndex changes the
		// segment.
		return (OffsetRccDimension) ScoreDimension.dimensionAt(segment, sharedData);
	}

	private static OffsetRccDimension dimensionIn(AbstractTrailSpace player)
	{
		return (OffsetRccDimension) ScoreDimension.findDimension(player, sharedData);
	}

	public final int getRccIndex()
	{
		return rccIndex;
	}

	public final String init()
	{
		return RootCodes.toLabel(rccIndex);
	}

	private void setRccIndex(int i)
	{
		rccIndex = i;
	}

	public final void copyFromOn(OnRccDimension on)
	{
		rccIndex = on.rccIndex;
	}

	private static void updateIndex(final TrailPoint segment, final int noteIndex, final PitchOps tt)
	{
		OffsetRccDimension scoreDimension = fromSequence(segment);
		int rccIndex = tt.pitchAt(noteIndex);
		scoreDimension.rccIndex = rccIndex;
	}

	//////////////////////////////////////////////////////////////////////
	// Chord on - > note
	/**
	 * Sets the index from the strike interval when it is a chord note;
	 * otherwise the owner is updated.
	 */
	private static void updateChordNote(final TrailPoint segment, BassPartListener owner)
	{
		DebugUtil.stop();
		OffsetPosition offsetPosition = OffsetPosition.fromSegment(segment);
		Tick ticks = offsetPosition.ticks;
		PitchOps pitchOps = owner.getSpaceSource().getSpaceFor(ticks);

		AccentPosition accent = AccentPosition.forBeat(segment);
		Interval strike = accent.strike;
		// The index is written only when the strike interval belongs to the pitch space; otherwise
		// the stored dimension stays unchanged and the owner is asked to update.
		if (pitchOps.containsInterval(strike))
		{
			OffsetRccDimension dimension = fromSequence(segment);
			dimension.rccIndex = pitchOps.pitchAt(strike.semitones);
			return;
		}
		else
		{
			// the strike is not a chord note
			owner.update();
			assert false : "BaOffRCC.update: non chordnote:\n" + segment.toString();
			return;
		}
	}
	
	public static void updateFromChord(final TrailPoint segment, BassPartListener owner)
	{
		OffsetPosition offsetPosition = OffsetPosition.fromSegment(segment);
		Tick ticks = offsetPosition.ticks;
		// The pitch space comes from the offset time, while the strike still comes from the
		// segment's own accent; pitchAt turns the strike's semitones into the stored index.
		PitchOps pitchOps = owner.getSpaceSource().getSpaceFor(ticks);

		AccentPosition accent = AccentPosition.forBeat(segment);
		Interval strike = accent.strike;
		OffsetRccDimension dimension = fromSequence(segment);
		dimension.rccIndex = pitchOps.pitchAt(strike.semitones);
	}

	private static void collectTimeOption()
	{
	}
}
