/*
 * Score dimension storing a count of segments with marked pitches, keyed per trail point through a
 * class-wide Position. buildTrailPoint walks backward from head to the nearest struck point at or
 * before it. It walks forward from the point after head to the next struck point. It then counts
 * marked segments from the first point up to but excluding the second. SegmentCountRule builds
 * instances directly as leaf readers.
 */
package unnamed;

public final class SegmentCounter extends ValueBase
{
	int value = 0;

	public SegmentCounter()
	{
	}

	public SegmentCounter(int i)
	{
		setValue(i);
	}

	private SegmentCounter(int a, int b)
	{
		// Sets the static Position that fromSegment and getPosition read for every instance.
		position = newPosition(a, b);
	}

	private SegmentCounter(SegmentCounter orig)
	{
		setValue(orig.value);
	}

	private static Position position = null;
	private static final String PREFIX = "ISLC: ";

	@Override
	public final String getLabel()
	{
		return PREFIX;
	}

	@Override
	public final int compareTo(Object obj)
	{
		// Orders by count ascending.
		return value - ((SegmentCounter) obj).value;
	}

	@Override
	public final ScoreDimension getDefault()
	{
		return new SegmentCounter();
	}

	@Override
	public final ScoreDimension getCopy()
	{
		return new SegmentCounter(this);
	}

	@Override
	public final Position getPosition()
	{
		return position;
	}

	private static SegmentCounter fromSegment(TrailPoint head)
	{
		return (SegmentCounter) ScoreDimension.dimensionAt(head, position);
	}

	public final int getValue()
	{
		return value;
	}

	@Override
	public final String init()
	{
		return Integer.toString(value);
	}

	@Override
	public final void buildTrailPoint(TrailPoint head)
	{
		DebugUtil.stop();
		// Count marked segments from the last struck segment up to the next one
		TrailPoint boundary = head;
		// Stops at head itself when head is struck; the walk needs a struck point at or before
		// head.
		while(!Strike.strikeAt(boundary).value)
			boundary = boundary.getPrevPoint();

		// Starting after head keeps the end strictly later, so a struck, marked head followed
		// directly by a struck point gives a count of 1.
		TrailPoint strikePoint = head.getNextPoint();
		while(!Strike.strikeAt(strikePoint).value)
			strikePoint = strikePoint.getNextPoint();

		int count = 0;
		for(TrailPoint pos = boundary; pos != strikePoint; pos = pos.getNextPoint())
		{
			if(PitchList.fromSegment(pos).hasAnyMarked())
				++count;
		}

		setValue(count);
	}

	private void copyFrom(TrailPoint streamStart)
	{
		setValue(fromSegment(streamStart).value);
	}

	private void loadFrom(TrailPoint streamPos)
	{
		setValue(fromSegment(streamPos).value);
	}

	private void setValue(int i)
	{
		value = i;
	}

	private void incrementValue()
	{
		++value;
	}
}
