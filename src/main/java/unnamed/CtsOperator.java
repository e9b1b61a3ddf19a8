/*
 * Keeps one leaf per branch that holds an interned set of pitch-class functions, gathered from
 * every trail point that reaches the branch, and later applies that set to the player's keyboard.
 * buildFuture creates the leaf on the first visit and merges later sets into it by re-interning
 * the union. addWeights reads that leaf back, so buildFuture must have run for the branch first.
 */
package unnamed;

public final class CtsOperator extends AbstractTrailNode
{
    private static String typeName = "CTS";

    public CtsOperator()
    {}

    @Override
    public final boolean accepts(TrailPoint trail)
    { return true; }

    @Override
    public final String describe() {
        return typeName;
    }

    @Override
    public final void addWeights(Player player, RhythmPart rhythmPart, MetricPosition mp, TrailPoint trail,
                            TreeNode branch, int level, boolean adjustScale, OptionsList read, long time) {
        // Only the first key is read, because buildFuture adds a leaf only while the key set is
        // empty.
        DoubleLeaf leaf = (DoubleLeaf) branch.getKey().first();
        SuperSet ss = (SuperSet) leaf.reader;
        SortedNodeSet notes = SetIndex.getSet(ss.dimension);
        // The weight stays 1.0 while the player's flag is set; otherwise the rhythm part's state
        // value becomes the weight.
        double weight = 1.0;
        if (!player.flags.active)
            weight = rhythmPart.state.value;
        if (rhythmPart.flags.active) {
            // the label lists the applied notes
            String msg = "";
            for (ScFunc note: (Iterable<ScFunc>) notes)
                msg += note.toString()+ " ";
            read.label = msg;
        }
        ((PolyPlayer) player).kernel.applyToPitchClasses(notes, weight);
        read.setWeightAdded();
        read.addWeightAcc(weight);
    }

    @Override
    public final void buildFuture(TreeNode branch, TrailPoint trail, Tune tune)
    {
        SortedNodeSet nodeset = branch.getKey();
        if (nodeset.size() == 0) {
            SuperSet space = SuperSet.fromContext(trail);
            nodeset.add(new DoubleLeaf(branch, new SuperSet(space)));
        }
        else {
            // merge the set of this trail point into the set stored in the leaf
            DoubleLeaf leaf = (DoubleLeaf) nodeset.first();
            SuperSet ss = (SuperSet) leaf.reader;
            // addAll works on the result of copyOf, not on the set fetched from the index.
            SortedNodeSet others = NodeSetFactory.copyOf(SetIndex.getSet(ss.dimension));
            others.addAll(SetIndex.getSet(SuperSet.fromContext(trail).dimension));
            int others_id = SetIndex.intern(others);
            // The leaf stores only a set id, so the union is interned and the new id is written
            // back into the leaf's SuperSet.
            ss.dimension = others_id;
        }
    }
}
