/*
 * Holds the root chord index for the onset column of a trail point, which the bass part and the
 * pitch trail nodes read and write. All instances share one static Position at column 0, set by
 * the (row, column) constructor. fromSequence uses that Position to return the instance stored at
 * a segment. updateFromChord fills that instance from the chord at the onset time and the
 * segment's accent, and readTrailPoint copies its index into a key instance.
 */
package unnamed;

public final class OnRccDimension extends AbstractDimension
{
	// data
	private static final String NAME = "OnRCC ";
	/**
	 * This is static, so whichever (row, column) construction ran last decides the slot for every
	 * instance.
	 */
	private static Position sharedData;
	public int rccIndex;

	//////////////////////////////////////////////////////////////////////
	// construct
	public OnRccDimension()
	{
		rccIndex = 0;
	}

	public OnRccDimension(int x, int s)
	{
		// The column is fixed at 0 whatever s holds; RccDimensionList creates this one before the
		// offset dimension in the same row.
		sharedData = newPosition(x, 0);
	}

	private OnRccDimension(OnRccDimension off)
	{
		rccIndex = off.rccIndex;
	}

	public final ScoreDimension getDefault()
	{
		// Default starts at index 0.
		return new OnRccDimension();
	}

	public final ScoreDimension getCopy()
	{
		return new OnRccDimension(this);
	}

	//////////////////////////////////////////////////////////////////////
	// debug
	public final String getLabel()
	{
		return NAME;
	}

	public final int compareTo(Object o)
	{
		OnRccDimension other = (OnRccDimension) o;
		// The result is negative when this index is lower: 1 against 4 yields -3.
		return rccIndex - other.rccIndex;
	}

	//////////////////////////////////////////////////////////////////////
	public final Position getPosition()
	{
		return sharedData;
	}

	/** Reads the root chord index stored at this segment, as the key of the bass part's tree. */
	public void readTrailPoint(final TrailPoint segment)
	{
		rccIndex = fromSequence(segment).rccIndex;
	}

	public final static OnRccDimension fromSequence(final TrailPoint segment)
	{
		return (OnRccDimension) ScoreDimension.dimensionAt(segment, sharedData);
	}

	private static OnRccDimension dimensionIn(AbstractTrailSpace player)
	{
		return (OnRccDimension) ScoreDimension.findDimension(player, sharedData);
	}

	public final int getRccIndex()
	{
		return rccIndex;
	}

	public final String init()
	{
		return RootCodes.toLabel(rccIndex);
	}

	public final void setRccIndex(int i)
	{
		rccIndex = i;
	}

	public final void copyFromOff(OffsetRccDimension off)
	{
		rccIndex = off.rccIndex;
	}

	public static void updateIndex(final TrailPoint segment, final int noteIndex, final PitchOps tt)
	{
		OnRccDimension scoreDimension = fromSequence(segment);
		// noteIndex first passes through pitchAt in the given pitch space, so the stored value is
		// not noteIndex itself.
		int rccIndex = tt.pitchAt(noteIndex);
		scoreDimension.rccIndex = rccIndex;
	}
	
	public static void updateFromChord(final TrailPoint segment, BassPartListener owner)
	{
		OnsetPosition onsetPosition = OnsetPosition.fromSegment(segment);
		Tick ticks = onsetPosition.ticks;
		// This uses the onset time, where OffsetRccDimension uses the offset time, to pick the
		// pitch space that converts the strike.
		PitchOps pitchOps = owner.getSpaceSource().getSpaceFor(ticks);
		AccentPosition accent = AccentPosition.forBeat(segment);
		Interval strike = accent.strike;
		OnRccDimension dimension = fromSequence(segment);
		dimension.rccIndex = pitchOps.pitchAt(strike.semitones);
	}

	private static void collectTimeOption()
	{
	}
}
