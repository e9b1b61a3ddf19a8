/*
 * Tracks the mean cardinality of the chords parsed at the trail points that reach a branch. It
 * reports that mean to an AverageAccumulator, weighted by the rhythm part's state value. Every
 * trail point is accepted. buildFuture fills the leaf that addWeights reads.
 */
package unnamed;

public final class FscOperator extends AbstractTrailNode
{
    public FscOperator()
    {}

    @Override
    public final boolean accepts(TrailPoint trail)
    { return true; }

    @Override
    public final void setLabel(String label)
    {}

    @Override
    public final String describe() {
        return "FSC";
    }

    @Override
    public final void addWeights(Player player, RhythmPart rhythmPart, MetricPosition pos, TrailPoint trail, TreeNode branch, int level, boolean adjustScale, OptionsList read, long time) {
        SortedNodeSet notes = branch.getKey();
        DoubleLeaf leaf = (DoubleLeaf) notes.first();
        DoubleValue value = (DoubleValue) leaf.reader;
        double weight = rhythmPart.state.value;
        ((AverageAccumulator) read).add(weight, value.value);
    }

    @Override
    public final void buildFuture(TreeNode branch, TrailPoint trail, Tune tune)
    {
        DoubleLeaf leaf;
        SortedNodeSet nodeset = branch.getKey();
        if (nodeset.isEmpty()) {
            DoubleValue value = new DoubleValue(MChord.parse(trail).cardinality);
            leaf = new DoubleLeaf(branch, value);
            nodeset.add(leaf);
        }
        else {
            // running mean of the chord cardinality
            leaf = (DoubleLeaf) nodeset.first();
            double count = leaf.weight;
            DoubleValue value = (DoubleValue) leaf.reader;
            // The mean is updated with the count read before increment below adds this chord.
            value.value = MeanTracker.updateMean(value.value, count, MChord.parse(trail).cardinality);
        }
        // increment also runs for a newly created leaf.
        leaf.increment();
    }

}
