/*
 * Keeps a tick value for each trail point as a score dimension. fromSegment finds the instance at
 * a TrailPoint through the static Position key, and readTrailPoint and onRange set ticks through
 * that lookup. getChildren keeps the children of a tree branch whose tick modulo cycle equals the
 * metric position modulo cycle. It writes them into one static buffer, ends the list with null and
 * passes the match count to AbstractTrailNode.setBaseValue. The key is set by the (m, s)
 * constructor, so one instance must be built that way before any lookup.
 */
package unnamed;

import java.util.Iterator;

import javax.sound.midi.MidiEvent;

public final class OffsetPosition extends MidiEventTarget
{
	/**
	 * Shared by all instances; each call of the (m, s) constructor replaces it.
	 */
	private static Position type = null;

	public Tick ticks = null;
	private final static long unsetTime = -1;
	private long endTick = unsetTime;
	private static String label = "Off: ";
	/**
	 * Reused on every getChildren call, so each call overwrites what the last one returned; at
	 * most 199 children fit because the last slot is kept for the null end marker.
	 */
	private static TreeNode[] buffer = new TreeNode[200];
	  
	public OffsetPosition()
	{
		ticks = new Tick(Tick.ZERO );
	}

	public OffsetPosition(int m, int s)
	{
		this();
		type = newPosition(m, 1);
	}

	private OffsetPosition(OffsetPosition o)
	{
		ticks = new Tick(o.ticks);
		endTick = o.endTick;
	}
	
private OffsetPosition(OffsetPosition copyTime, long upTo)
{
	// For example, 1000 ticks with upTo 384 give 232 ticks and endTick 384; an upTo of zero throws
	// ArithmeticException.
	ticks = new Tick(copyTime.ticks.ticks % upTo);
	endTick = upTo;
}

  @Override
  public final ScoreDimension getDefault()
  {
    return new OffsetPosition();
  }
  
  
  @Override
  public final ScoreDimension getCopy()
  {
    return new OffsetPosition(this);
  }
  
  @Override
   public final String getLabel()
  {
    return label;
  }
  
  @Override
  public final int compareTo(Object obj)
  {
  	OffsetPosition in = (OffsetPosition)obj;
    return this.ticks.compareTo(in.ticks);
  }

  public final boolean containsTick(long tick) {
    return ticks.isAt(tick);
  }
  
  private long collectTimeOption()
  {
    return endTick;
  }
  
  @Override
  public final Position getPosition()
  {
    return type;
  }

@Override
    public final TreeNode[] getChildren(AbstractTrailNode holdOnsetsSelect, MetricPosition pos, long cycle, TrailPoint start,  TreeNode branchLevel)
  {
// Beat position to get children for.
    long beatPos;
    // For example, position 1000 with cycle 384 gives 232, so a child at 616 ticks also matches.
    long posInCycle = pos.getPosition() % cycle;
    SortedNodeSet childList = branchLevel.getChildSet(); 
    
    // Reuse the shared buffer
    TreeNode[] result = buffer;
    int cIndex = 0; // Track number of children added to list.
    // With the first slot cleared, a pass that matches no child makes the final check return null.
    result[cIndex] = null; // Invalidate first child.
    double nodeCount = 0;
    
    try
    {
    for(Iterator<TreeNode> iter = childList.iterator(); iter.hasNext() && cIndex < (result.length-1); )
    {
      TreeNode current = iter.next();
      
      // Check if onset time meets criteria
      // to become child of parent.
      if( (beatPos = ((OffsetPosition)current.reader).ticks.ticks % cycle) == posInCycle )
      {
        // Add child to list
        result[cIndex++] = current;
        nodeCount += 1;
      }
    } // End: for children.
    
    } catch(Exception e) {
    // A failure part way through is logged with the count so far and the branch path before
    // DebugUtil.stop is called.
    DebugUtil.log(e.toString());
    DebugUtil.log("nodeCount: " + Double.toString(nodeCount));
    DebugUtil.log("Off.getHistChildren, Branch:\n " + branchLevel.pathString());
    DebugUtil.stop();
    }
    
    
    AbstractTrailNode.setBaseValue(nodeCount);
    // Callers read the array until they reach null, because old entries from earlier calls may
    // remain beyond this point.
    result[cIndex] = null; // Invalidate child.
    if(result[0] != null)
      return result;
    
    return null;
    
  }
  
  public static OffsetPosition fromSegment(TrailPoint segment)
  {
    return (OffsetPosition)ScoreDimension.dimensionAt(segment, type);
  }
  
  public Tick isDebug()
  {
  return ticks;
  }
  
  @Override
  public boolean isUndef()
  {
    // A value of exactly zero ticks counts as undefined.
    return (ticks.equalsTicks(Tick.ZERO));
  }
  
  @Override
  public String init()
  {
    return this.ticks.toString();
  }
  
  public void applyDelta(Duration d)
  {
    // Sets ticks to the duration's counter value.
    ticks.setTicks(d.counter.ticks);
  }
  
  @Override
  public void addEvent(MidiEvent e)
  {
    ticks.ticks = e.getTick();
  }
  
  private void mergeFrom(OffsetPosition src)
  {
  this.ticks.copyFrom(src.ticks);
  }
  
  public void add(Tick pos)
  {
    this.ticks.copyFrom(pos);
  }
  
  public void shift(long time)
  {
  this.ticks.setTicks(time);
  }
  
  @Override
  public void readTrailPoint(TrailPoint prev)
  {
  OffsetPosition pos = fromSegment(prev);
  this.shift(pos.ticks.ticks);
  }
  private void setEndTick(long endValue)
  {
    endTick = endValue;
  }
  
  private void addTicks(Tick ticks)
  {
    this.add(ticks);
  }
  
  private void shiftBy(long ticks)
  {
  this.shift(ticks);
  }
  
  @Override
  public void onRange(TrailPoint begin, TrailPoint end, long count, PartOTrail part)
  {
  // Sets the offset at begin to count.
  fromSegment(begin).shift(count);
  }
  
  private static void init2()
  {
  }

  @Override
  public void reset()
  {
    ticks.setTicks(0L);
  }
}
