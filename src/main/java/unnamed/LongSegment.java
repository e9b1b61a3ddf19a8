package unnamed;

import java.util.Iterator;

/**
 * Dimension holding a tick value carried forward from the most recent struck point, so unstruck
 * points inherit the onset before them.
 */
public class LongSegment extends MidiEventTarget
{
	private static Position type = null;
	private static String label = "LS: ";
	private static long sentinel2 = -1000000000L;
	
	public long value = 0;
	
	public LongSegment() {
		value = 0;
	}
	
	public LongSegment(int m, int s)
	{
		this();
		// This overwrites the static position shared by every instance and by fromSegment lookups.
		type = newPosition(m, 4);
	}

	private LongSegment(LongSegment d)
	{
		value = d.value;
	}
	
	@Override
	public ScoreDimension getDefault()
	{
		return new LongSegment();
	}
	
	@Override
	public ScoreDimension getCopy()
	{
		return new LongSegment(this);
	}

	@Override
	public String getLabel()
	{
		return label;
	}
	
    @Override
    public int compareTo(Object obj)
    {
    	LongSegment in = (LongSegment)obj;
    return (this.value < in.value) ? -1 : ((this.value == in.value) ? 0 : 1);
    }

	@Override
	public Position getPosition()
	{
		return type;
	}
	
	private static LongSegment dimensionIn(AbstractTrailSpace segment)
	{
		return (LongSegment)ScoreDimension.findDimension(segment, type);
	}
	
	public static LongSegment fromSegment(TrailPoint segment)
	{
		return (LongSegment)ScoreDimension.dimensionAt(segment, type);
	}

	
	public long isDebug()
	{
		return value;
	}
	
	@Override
	public String init()
	{
		return Long.toString(value);
	}
	
	@Override
	public void buildTrailPoint(TrailPoint segment)
	{
		Strike str = Strike.strikeAt(segment);
		if(str.value )
		{
			OnsetPosition op = OnsetPosition.fromSegment(segment);
			value = op.ticks.ticks;
		}
		else
		{
			// Walks back through getPrevPoint and stops on arriving at segment itself. The walk only
			// ends without a struck point if getPrevPoint cycles back to the start.
			TrailPoint prev = segment.getPrevPoint();
			Strike str2;
			
			// Search for previous onset
			while( prev != segment && !(str2 = Strike.strikeAt(prev)).value )
			{
				prev = prev.getPrevPoint();  // Get previous segment
			}
			// No previous onset
			if(prev == segment)
			{
				// Marks that no earlier onset exists. The value is kept far below any tick set
				// from an onset.
				value = -1000000000L;
			}
			else // There's a previous onset
			{
				OnsetPosition op = OnsetPosition.fromSegment(prev);
				value = op.ticks.ticks;
			}
		}
	}
	
	
	public void setFromTicks(Tick src)
	{
		this.setValue(src.ticks);
	}
	
	// XXX: WARNING - Another method that copies from a Dimension source.
	public void copyFrom(TrailPoint original)
	{
		this.value = fromSegment(original).value;
	}
	
	// XXX: WARNING - Another method that copies from a Dimension source.
	@Override
	public void readTrailPoint(TrailPoint seg)
	{
		this.value =  fromSegment(seg).value;
	}
	
	private void setValue(long v)
	{
		this.value = v;
	}
	
	@Override
	public void reset()
	{
		value = 0;;
	}
	
	@Override
	public void onRange(TrailPoint begin, TrailPoint end, long count, PartOTrail part)
	{
		// Copies begin's value into the instance stored at end, so end takes the onset seen at
		// begin.
		fromSegment(end).copyFrom(begin);
	}
	
	
	
	@Override
	public TreeNode[] getChildren(AbstractTrailNode holdOnsetsSelect, MetricPosition pos, long cycle, TrailPoint start, TreeNode branchLevel)
	{
		assert pos != null;
	// Beat position to get children for.
		long beatPos;
		// Matching uses the start point's value, not pos. For example, value 200 with cycle 96
		// gives 8.
		long posInCycle = LongSegment.fromSegment(start).value % cycle;
		SortedNodeSet childList = branchLevel.getChildSet();
		if(childList == null)
		{
			return null;
		}
		// Allocate a new array //
		TreeNode[] result = AbstractTrailNode.getNodePool();
		int cIndex = 0; // Track number of children added to list.
		// The result is null-terminated. The loop bound keeps the last slot free for the
		// terminator.
		result[cIndex] = null; // Invalidate first child.
		double nodeCount = 0;
		for(Iterator<TreeNode> iter = childList.iterator(); iter.hasNext() && cIndex < (result.length-1); )
		{
			TreeNode current = iter.next();
			// Check if onset time meets criteria
			// to become child of parent.
			if( ((beatPos = ((LongSegment)current.reader).value % cycle)) == posInCycle )
			{
				// Add child to list
				result[cIndex++] = current;
				nodeCount += 1;
			}
		} // End: for
		AbstractTrailNode.setBaseValue(nodeCount);
		result[cIndex] = null; // Invalidate first null child after end.
		// Returns null rather than an empty array when nothing matched.
		if(result[0] != null)
		return result;
		
		return null;
		
	}
}
