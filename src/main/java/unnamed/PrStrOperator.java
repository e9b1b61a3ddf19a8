/*
 * Keeps one leaf per branch that holds the interned set of notes from struck trail points, and
 * adds weight to the preExcess of matching pitch classes. When the space is a PrSuperSet, expand
 * creates or reuses one LinkedNode child per subset; otherwise it handles one child per space
 * value, and in both cases it recurses. buildFuture creates the leaf on first use and merges later
 * sets into it. addWeights needs that leaf to exist.
 */
package unnamed;

import java.util.Iterator;

public final class PrStrOperator extends AbstractTrailNode
{
    private static String typeName = "PrStr";

    public PrStrOperator()
    {}

    @Override
    public final boolean accepts(TrailPoint trail)
    { return Strike.strikeAt(trail).value; }

    @Override
    public final String describe() {
        return typeName;
    }

    @Override
    public final void expand(TreeNode parentBranch, TrailPoint trail, TrailPoint trailhead, int level, int trailOffset, int maxDepth, Tune tune, TreeNode keyLeaf, ScoreDimension space, SortedNodeSet branches, PatternSequence patternSeq, AbstractTrailNode successor)
    {
        TreeNode childBranch;
        if (space instanceof PrSuperSet) {
            space.readTrailPoint(trail);
            PrSuperSet superSpace = (PrSuperSet) space;
            SortedNodeSet nodeSpace;
            // A PrSuperSet keeps its set id in value. That field is rewritten for each subset and
            // the space is used as the lookup key through keyLeaf.
            SortedNodeSet nodeSpaceSet = SetIndex.getSet(superSpace.value);
            // one child branch per subset of the set
            for (Iterator it = nodeSpaceSet.subsets().iterator(); it.hasNext();) {
                nodeSpace = (SortedNodeSet) it.next();
                superSpace.value = SetIndex.intern(nodeSpace);
                keyLeaf.reader = superSpace;
                if (!branches.contains(keyLeaf)) {
                    // Subset children are LinkedNode at any level, and new branches take
                    // space.getCopy() rather than the shared space.
                    childBranch = new LinkedNode(parentBranch, space.getCopy());
                    branches.add(childBranch);
                } else {
                    childBranch = (TreeNode) branches.get(keyLeaf);
                }
                childBranch.visit(patternSeq, trail, successor, trailhead, trailOffset, level+1, maxDepth, tune);
            }
        }
        else {
            space.readTrailPoint(trail);
            keyLeaf.reader = space;
            if (!branches.contains(keyLeaf)) {
                // Below level maxDepth - 1 children are ParentNode, and at that level they are
                // LinkedNode.
                if (level < maxDepth - 1)
                    childBranch = new ParentNode(parentBranch, space.getCopy());
                else
                    childBranch = new LinkedNode(parentBranch, space.getCopy());
                branches.add(childBranch);
            }
            else {
                childBranch = (TreeNode) branches.get(keyLeaf);
            }
            childBranch.visit(patternSeq, trail, successor, trailhead, trailOffset, level+1, maxDepth, tune);
        }
    }

    @Override
    public final void addWeights(Player player, RhythmPart rhythmPart, MetricPosition pos, TrailPoint trail,
                            TreeNode branch, int level, boolean adjustScale, OptionsList read, long time)
    {
        DoubleLeaf leaf = (DoubleLeaf) branch.getKey().first();
        SuperSet ss = (SuperSet) leaf.reader;
        int dims = ss.dimension;
        SortedNodeSet notes = SetIndex.getSet(ss.dimension);

        boolean playbackEnabled = rhythmPart.flags.active;
        boolean pressingEnabled = player.flags.active;
        Keyboard kernel = ((PolyPlayer) player).kernel;
        double weight = 1.0;
        // The weight is 1.0 while the player's flag is set; otherwise it is the rhythm part's
        // state value.
        if (!pressingEnabled) {
            weight = rhythmPart.state.value;
        }
        if (weight > 0.0) {
            // With the rhythm part's flag set, only setWeightAdded is called. No pitch class
            // changes and no weight is accumulated.
            if (playbackEnabled) {
                read.setWeightAdded();
            }
            else {
                // Every pitch class whose pitch is in the stored set gains the weight, not just
                // the first match.
                for (NoteState state: kernel.pitchClasses) {
                    if (notes.contains(state.pitch)) {
                        state.preExcess += weight;
                    }
                }
                read.setWeightAdded();
                read.addWeightAcc(weight);
            }
        }
    }

    @Override
    public final void buildFuture(TreeNode branch, TrailPoint trail, Tune tune)
    {
        SortedNodeSet nodeset = branch.getKey();
        if (nodeset.size() == 0) {
            SuperSet space = SuperSet.fromContext(trail);
            nodeset.add(new DoubleLeaf(branch, new SuperSet(space)));
            SetIndex.getSet(SuperSet.fromContext(trail).dimension);
        }
        else {
            // merge the set of this trail point into the set stored in the leaf
            DoubleLeaf leaf = (DoubleLeaf) nodeset.first();
            SuperSet ss = (SuperSet) leaf.reader;
            // The union is built on the result of copyOf, then interned, and its id replaces the
            // leaf's set id.
            SortedNodeSet others = NodeSetFactory.copyOf(SetIndex.getSet(ss.dimension));
            others.addAll(SetIndex.getSet(SuperSet.fromContext(trail).dimension));
            int others_id = SetIndex.intern(others);
            ss.dimension = others_id;
        }
    }

}
