/*
 * Base filter that accepts every trail point and, while a future tree is built, gathers the spaces
 * of the trail points seen at a node into one composite position list. Subclasses share the static
 * buffer of event-type tables, which ensureBuffer sizes before it is filled, and they read the
 * sequence part kept in mode.
 */
package unnamed;

public abstract class AbstractPositionFunction extends AbstractFilter
{
  protected static EventTypeTable[] buffer;
  protected ChordSequencePart mode;
  private Progress positionType;
  private SyncTimeline target;
  public AbstractPositionFunction (ChordSequencePart sequence) {Progress initialType = Progress.NOT; mode = sequence;}

  @Override
  public boolean accepts (TrailPoint tp) {return true;}
  public final void log (String msg) {DebugUtil.log (new StringBuilder ("CSFuPos ").append (msg).toString ());}
  /**
   * Grows the shared buffer only when it is missing or shorter than size; a longer buffer is kept,
   * so its length can exceed size.
   */
  public static void ensureBuffer (int size) { if (buffer == null || buffer.length < size) buffer = new EventTypeTable[size]; }

  /* Keeps a single position list per node and adds the trail point's node to it */
  @Override
  public void buildFuture (TreeNode neu, TrailPoint tp, Tune res)
    {
      SortedNodeSet stack = neu.getKey ();

      EventTypeTable snn = (EventTypeTable)tp.getSpace ();
      assert !(stack.size () != 0 && stack.size () != 1);

      // The node's key set holds zero or one leaf: the first call creates it, and later calls
      // append the space to that leaf's list.
      if (stack.size () == 0)
        {
          CompositePosition posList = new CompositePosition (snn);
          stack.add (new DoubleLeaf (neu, posList));
        }
      else
        {
        TreeElement  par = (DoubleLeaf)stack.first ();
        CompositePosition wpgl = (CompositePosition)((DoubleLeaf)par).reader;
          wpgl.add (snn);
        }
      assert !(stack.size () != 0 && stack.size () != 1);
    }

  public void setTarget (SyncTimeline synchr){}
  public void setPositionType (Progress progr)
    {
      assert progr != null;
    }
}
