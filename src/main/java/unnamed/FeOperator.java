/*
 * Records the interval limits of the first struck trail point that reaches a branch. It later adds
 * them, weighted by the rhythm part's state value, to a WeightedAccumulator. buildFuture fills
 * only an empty key set.
 */
package unnamed;

public final class FeOperator extends AbstractTrailNode
{
    private static String typeName = "FE";

    public FeOperator()
    {}

    @Override
    public final boolean accepts(TrailPoint trail)
    { return Strike.strikeAt(trail).value; }

    @Override
    public final String describe() {
        return typeName;
    }

    @Override
    public final void addWeights(Player player, RhythmPart part, MetricPosition pos, TrailPoint trail, TreeNode branch, int level, boolean adjustScale, OptionsList read, long time) {
        double weight = part.state.value;
        DoubleLeaf key = (DoubleLeaf) branch.getKey().first();
        // read must be a WeightedAccumulator.
        WeightedAccumulator acc = (WeightedAccumulator) read;
        SlInterval interval = (SlInterval) key.reader;
        acc.addPair(interval.lo, interval.hi, weight);
    }

    @Override
    public final void buildFuture(TreeNode branch, TrailPoint trail, Tune tune)
    {
        SortedNodeSet nodeset = branch.getKey();
        DoubleLeaf leaf;
        if (nodeset.size() == 0) {
            leaf = new DoubleLeaf(branch, new SlInterval(SlInterval.fromContext(trail)));
            nodeset.add(leaf);
        }
        else {
            // A branch that already holds its leaf goes to DebugUtil.stop and is not updated.
            DebugUtil.stop();
        }
    }

}
