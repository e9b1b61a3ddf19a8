/*
 * Score dimension holding a non-negative count of segments with marked pitches, stored per trail
 * point at a class-wide Position. buildTrailPoint counts marked points from the current boundary
 * up to, but excluding, the given point. copyFrom and readTrailPoint take another point's stored
 * count. onRange lowers a boundary's count when a marked stem leaves the range, never below zero.
 * getChildren picks the child whose key matches the previous point's counter, falling back to the
 * set's last child. The two-argument constructor sets the shared Position that fromSegment and
 * getPosition read.
 */
package unnamed;

public class IndexCounter extends ValueBase
{
	public int value = 0;

	public IndexCounter()
	{
	}

	public IndexCounter(int a, int b)
	{
		// Assigns the static Position used by every instance, so each call to this constructor
		// replaces it.
		position = newPosition(a, 2);
	}

	private IndexCounter(IndexCounter orig)
	{
		setValue(orig.value);
	}

	static private Position position = null;
	private static final String PREFIX = "LC: ";

	@Override
	public final String getLabel()
	{
		return PREFIX;
	}

	@Override
	public int compareTo(Object obj)
	{
		IndexCounter other = (IndexCounter) obj;
		// Orders by count ascending.
		return value - other.value;
	}

	@Override
	public final ScoreDimension getDefault()
	{
		return new IndexCounter();
	}

	@Override
	public final ScoreDimension getCopy()
	{
		return new IndexCounter(this);
	}

	@Override
	public final TreeNode[] getChildren(AbstractTrailNode future, final MetricPosition accuPos,
		final long chance, TrailPoint prev, TreeNode playNode)
	{
		IndexCounter narrowSegment = IndexCounter.fromSegment(prev);
		SortedNodeSet children = playNode.getChildSet();
		// The shared sentinel becomes the search key by taking this counter as its reader. Each
		// call overwrites that reader.
		TreeNode key = sentinel;
		// The sentinel is shared, so the key is only valid until the next call sets the reader
		// again.
		key.reader = narrowSegment;
		assert children != null : "children is null, calling node: " + playNode
			+ ", at depth: " + playNode.depth() + ", future: " + future;
		TreeNode[] result = AbstractTrailNode.getNodePool();

		// An exact count match wins; otherwise the set's last child is used, and result[1] is
		// cleared so only one candidate is returned.
		TreeNode exact = (TreeNode) children.get(key);
		if(exact != null)
			result[0] = exact;
		else
			result[0] = (TreeNode) children.last();

		result[1] = null;
		assert result[0] != null || result == null : "";
		return result;
	}

	@Override
	public final Position getPosition()
	{
		return position;
	}

	public static IndexCounter fromSegment(TrailPoint endPos)
	{
		final IndexCounter result = (IndexCounter) ScoreDimension.dimensionAt(endPos, position);
		return result;
	}

	public final int getValue()
	{
		return value;
	}

	@Override
	public final String init()
	{
		String sValue = Integer.toString(value);
		return sValue;
	}

	@Override
	public final void buildTrailPoint(TrailPoint streamPos)
	{
		TrailPoint streamNode = PartOTrail.findBoundaryFrom(streamPos);

		int count = 0;
		// Counts from the boundary up to but excluding streamPos; if the boundary is streamPos
		// itself, the count is 0.
		for(; streamNode != streamPos; streamNode = streamNode.getNextPoint())
		{
			final PitchList pitchList = PitchList.fromSegment(streamNode);
			if(pitchList.hasAnyMarked())
				++count;
		}
		setValue(count);
	}

	public final void copyFrom(TrailPoint streamStart)
	{
		final IndexCounter prev = fromSegment(streamStart);
		setValue(prev.value);
	}

	@Override
	public final void readTrailPoint(TrailPoint streamPos)
	{
		final IndexCounter rf = fromSegment(streamPos);
		setValue(rf.value);
	}

	public final void setValue(int i)
	{
		// Counts are never negative while assertions are enabled.
		assert i >= 0 : "i=" + i;
		value = i;
	}

	public final void incrementValue()
	{
		++value;
	}

	@Override
	public final void onRange(
		TrailPoint streamBound,
		TrailPoint stem,
		long deltaT,
		PartOTrail voicePart)
	{
		if(PitchList.fromSegment(stem).hasAnyMarked())
		{
			IndexCounter rc = fromSegment(streamBound);
			// Keeps the count from going below zero, which setValue would reject.
			if(rc.value > 0)
				rc.setValue(rc.value - 1);
		}
	}

	private static void noOp()
	{
	}
}
