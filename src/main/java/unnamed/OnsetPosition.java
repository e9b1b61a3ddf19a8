/*
 * Keeps an onset tick for each trail point as a score dimension, keyed by a static Position that
 * the (m, s) constructor creates. fromSegment and dimensionIn find the instance at a point or in a
 * space through that key. The copy constructor builds its own Tick from the source's ticks.
 * getChildren collects into an array from AbstractTrailNode.getNodePool the children whose onset
 * tick modulo cycle equals the metric position modulo cycle. It ends the list with null and passes
 * the count to AbstractTrailNode.setBaseValue.
 */
package unnamed;

import java.util.Iterator;

import javax.sound.midi.MidiEvent;

public class OnsetPosition extends MidiEventTarget
{
  /**
   * Shared by all instances; each (m, s) construction replaces it.
   */
  private static Position type = null;
  private static String label = "O: ";
  
  public Tick ticks = null;
  
  public OnsetPosition()
  {
    ticks = new Tick();
  }

  public OnsetPosition(int m, int s)
  {
  	super();
  	type = newPosition(m, 0);
    // A fresh Tick is made here, so this constructor does not depend on the no-argument one.
    ticks = new Tick();
  }

  private OnsetPosition(OnsetPosition t)
  {
    super();
    ticks = new Tick(t.ticks);
  }

  @Override
  public final ScoreDimension getDefault()
  {
    return new OnsetPosition();
  }
  
  
  @Override
  public final ScoreDimension getCopy()
  {
    return new OnsetPosition(this);
  }
  
  @Override
   public final String getLabel()
  {
    return OnsetPosition.label;
  }
  
  @Override
  public int compareTo(Object obj)
  {
    OnsetPosition in = (OnsetPosition)obj;
    return this.ticks.compareTo(in.ticks);
  }

  public final boolean containsTick(long tick) {
    return ticks.isAt(tick);
  }
    
  @Override
  public final Position getPosition()
  {
    return OnsetPosition.type;
  }
  
  public static OnsetPosition dimensionIn(AbstractTrailSpace segment)
  {
    return (OnsetPosition)ScoreDimension.findDimension(segment, type);
  }
  
  public static OnsetPosition fromSegment(TrailPoint segment)
  {
  assert segment != null : "Segment is null";
    return (OnsetPosition)ScoreDimension.dimensionAt(segment, type);
  }
  
  public Tick isDebug()
  {
  return ticks;
  }
  
  public long collectTimeOption()
  {
    return ticks.ticks;
  }
  
  @Override
  public String init()
  {
    return this.ticks.toString();
  }
  
  @Override
  public void addEvent(MidiEvent e)
  {
    // Overwrites the onset with the event's tick.
    ticks.ticks = e.getTick();
  }
  
  /**
   * Copies the offset's tick value into this onset.
   */
  public void addFrom(OffsetPosition offset)
  {
    ticks.copyFrom(offset.ticks);
  }
  
  private void mergeFrom(OnsetPosition econ)
  {
    ticks.copyFrom(econ.ticks);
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
    OnsetPosition pos = fromSegment(prev);
    // Copies only the raw tick count from the onset at prev.
    this.ticks.ticks = pos.ticks.ticks;
  }
  
  private void setTicksFrom(Tick pos)
  {
    this.ticks.ticks = pos.ticks;
  }
  
  private void setTick(long ticks)
  {
  this.ticks.ticks = ticks;
  }
  
  @Override
  public void onRange(TrailPoint begin, TrailPoint end, long count, PartOTrail part)
  {
    // Sets the end point's onset to count; begin is not read.
    fromSegment(end).shift(count);
  }
  
  @Override
  public void reset() {
      ticks.setTicks(0L);
  }
  
  @Override
    public TreeNode[] getChildren(AbstractTrailNode holdOnsetsSelect, MetricPosition pos, long cycle, TrailPoint start, TreeNode branchLevel)
  {
    assert(pos != null);
    
    // Beat position to get children for.
    long beatPos;
    // For example, position 100 with cycle 96 gives 4, so children at 4, 100 or 196 ticks match.
    long posInCycle = pos.getPosition() % cycle;
    SortedNodeSet childList = branchLevel.getChildSet();
    if(childList == null)
    {
      // A branch with no child set returns before the pool is touched.
      return null;
    }
    
    // Allocate a new array //
    TreeNode[] result = AbstractTrailNode.getNodePool();
    int cIndex = 0; // Track number of children added to list.
    result[cIndex] = null; // Invalidate first child.
    double nodeCount = 0;
    // Stops one slot short of the end so the null end marker always fits.
    for(Iterator<TreeNode> iter = childList.iterator(); iter.hasNext() && cIndex < (result.length-1); )
    {
      TreeNode current = iter.next();
      
      // Check if onset time meets criteria
      // to become child of parent.
      if( (beatPos = ((OnsetPosition)current.reader).ticks.ticks % cycle) == posInCycle )
      {
        // Add child to list
        result[cIndex++] = current;
        nodeCount += 1;
      }
    } // End: for
    AbstractTrailNode.setBaseValue(nodeCount);
    result[cIndex] = null; // Invalidate first null child after end.
    if(result[0] != null)
      return result;
    // Nothing matched, so the result is null rather than an empty list.
    return null;
    
  }
}
