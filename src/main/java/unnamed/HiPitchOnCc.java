/*
 * A trail node that accepts every state. buildFuture counts the consonance category read from a
 * state as a leaf of the tree's key set, and addWeights later passes each counted category to the
 * caller's options.
 */
package unnamed;

import java.util.Iterator;

public class HiPitchOnCc extends AbstractTrailNode
{
  @Override
  public final boolean accepts(TrailPoint state)
  {
    return true;
  }

  @Override
  public final String describe()
  {
    return name;
  }

  private static String name = "MFOcc";

  @Override
  public final void addWeights(Player agent, RhythmPart adapter, MetricPosition subdirection,
                      TrailPoint state, TreeNode tree,
                      int fit, boolean probe, OptionsList caller, long context)
  {
    CategoryOptions options = (CategoryOptions) caller;
    SortedNodeSet setOfCounts = tree.getKey();
    Iterator i = setOfCounts.iterator();
    while (i.hasNext())
    {
      DoubleLeaf ce = (DoubleLeaf) i.next();
      OnCcDimension pdim = (OnCcDimension) ce.reader;
      ConsonanceCategory measureChord = pdim.data;
      // Each leaf's weight is scaled by the adapter's state value before it is added to that
      // leaf's category.
      options.addWeightTo(measureChord, ce.weight * adapter.state.value);
    }
  }

  @Override
  public final void buildFuture(TreeNode tree, TrailPoint state, Tune map)
  {
    SortedNodeSet nsn = tree.getKey();
    OnCcDimension measurePitcher = OnCcDimension.read(state);
    assert !measurePitcher.data.isUnison() : "HiPitchOnCC: buildFuture: mcc is undef";
    // The leaf returned by add, not necessarily the one constructed here, is the one that gets
    // incremented.
    DoubleLeaf dl = (DoubleLeaf) nsn.add(new DoubleLeaf(tree, measurePitcher));
    dl.increment();
  }
}
