/*
 * Stores running means of a low and a high limit read from each trail point that has pitches, and
 * reports them as a weighted pair. buildFuture starts the leaf from the first trail point and
 * averages later ones into it. addWeights hands both means and the rhythm part's weight to a
 * WeightedAccumulator.
 */
package unnamed;

public final class FeLimitOperator extends AbstractTrailNode
{
    private static String typeName = "FE";

    public FeLimitOperator()
    {}

    @Override
    public final boolean accepts(TrailPoint trail)
    {
        if (PitchList.fromSegment(trail).pitches.isEmpty())
            return false;
        else
            return true;
    }

    @Override
    public final String describe() {
        return typeName;
    }

    @Override
    public final void addWeights(Player player, RhythmPart part, MetricPosition pos, TrailPoint trail, TreeNode branch, int level, boolean adjustScale, OptionsList read, long time)
    {
        double weight = part.state.value;
        SortedNodeSet notes;
        if ((notes = branch.getKey()).isEmpty()) {
            // An empty key set is reported through DebugUtil with the depth, the branch path and
            // the part label, because first() below needs a leaf.
            DebugUtil.stopWithMessage(
                "FuSonLimDelta.add. Empty nodeset, depth: "+level+", branch:\n"+branch.pathString()+"\n"+
                    part.getLabel());
        }
        DoubleLeaf key = (DoubleLeaf) notes.first();
        WeightedAccumulator acc = (WeightedAccumulator) read;
        SlDelta delta = (SlDelta) key.reader;
        // Weight is always the rhythm part's state value, and read must be a WeightedAccumulator.
        acc.addPair(delta.lo, delta.hi, weight);
    }

    @Override
    public final void buildFuture(TreeNode branch, TrailPoint trail, Tune tune)
    {
        SortedNodeSet nodeset = branch.getKey();
        DoubleLeaf leaf;
        if (nodeset.size() == 0) {
            leaf = new DoubleLeaf(branch, new SlDelta(SlDelta.fromContext(trail)));
            nodeset.add(leaf);
        }
        else {
            // running means of both limits
            leaf = (DoubleLeaf) nodeset.first();
            SlDelta delta1 = (SlDelta) leaf.reader;
            // Both limits are updated with the count read before increment adds this trail point.
            double count = leaf.weight;
            delta1.lo = MeanTracker.updateMean(delta1.lo, count, SlDelta.fromContext(trail).lo);
            delta1.hi = MeanTracker.updateMean(delta1.hi, count, SlDelta.fromContext(trail).hi);
            leaf.increment();
        }
    }

}
