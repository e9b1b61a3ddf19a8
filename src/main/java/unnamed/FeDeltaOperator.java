/*
 * Keeps one leaf per branch that holds the interned set of struck notes from trail points with a
 * strike, and adds that set to the player's strike weights. When the space is an IndexedStruckSet,
 * expand fans out into one LinkedNode child per subset; otherwise it builds or reuses a single
 * child per space value and recurses. buildFuture creates the leaf on first use and merges later
 * struck sets into it. addWeights reads that leaf and passes the set and the weight to the
 * keyboard.
 */
package unnamed;

import java.util.Iterator;

public class FeDeltaOperator extends AbstractTrailNode
{
    private static String typeName = "FE";

    public FeDeltaOperator()
    {}

    @Override
    public final boolean accepts(TrailPoint trail)
    {
        // Only trail points with a strike pass.
        if (Strike.strikeAt(trail).value)
            return true;
        else
            return false;
    }

    @Override
    public final String describe() {
        return typeName;
    }

    @Override
    public final void expand(TreeNode parentBranch, TrailPoint trail, TrailPoint trailhead, int level, int trailOffset, int maxDepth, Tune tune, TreeNode keyLeaf, ScoreDimension space, SortedNodeSet branches, PatternSequence patternSeq, AbstractTrailNode successor)
    {
        TreeNode childBranch;
        if (space instanceof IndexedStruckSet) {
            space.readTrailPoint(trail);
            IndexedStruckSet superSpace = (IndexedStruckSet) space;
            SortedNodeSet nodeSpace;
            SortedNodeSet nodeSpaceSet = SetIndex.getSet(superSpace.dimension);
            // one child branch per subset of the set
            for (Iterator it = nodeSpaceSet.subsets().iterator(); it.hasNext();) {
                nodeSpace = (SortedNodeSet) it.next();
                // The shared space is rewritten for each subset and used as the lookup key. A new
                // branch takes space.getCopy(), so the key it keeps is separate from the next
                // subset's rewrite.
                superSpace.dimension=  SetIndex.intern(nodeSpace);
                keyLeaf.reader = superSpace;
                if (!branches.contains(keyLeaf)) {
                    // Subset children are LinkedNode at any level, while the plain case below
                    // chooses by depth.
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
                // With maxDepth 3, levels 0 and 1 get ParentNode and level 2 gets LinkedNode.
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
    public final void addWeights(Player player, RhythmPart part, MetricPosition pos, TrailPoint trail, TreeNode branch, int level, boolean adjustScale, OptionsList read, long time)
    {
        DoubleLeaf leaf = (DoubleLeaf) branch.getKey().first();
        IndexedStruckSet ss = (IndexedStruckSet) leaf.reader;
        SortedNodeSet struck = SetIndex.getSet(ss.dimension);
        Keyboard kernel = ((PolyPlayer) player).kernel;

        double weight = 1.0;
        // The weight is 1.0 while the player's flag is set; otherwise it is the rhythm part's
        // state value.
        if (!player.flags.active) {
            weight = part.state.value;
        }
        // The check can fail only for a state value, since the default of 1.0 is positive.
        assert weight > 0.0;

        kernel.addToStrikeWeights(struck, weight);

        read.setWeightAdded();
        read.addWeightAcc(weight);
    }

    @Override
    public final void buildFuture(TreeNode branch, TrailPoint trail, Tune tune)
    {
        SortedNodeSet nodeset = branch.getKey();
        DoubleLeaf leaf;
        if (nodeset.size() == 0) {
            IndexedStruckSet space = IndexedStruckSet.fromContext(trail);
            nodeset.add(new DoubleLeaf(branch, new IndexedStruckSet(space)));
        }
        else {
            // merge the struck set of this trail point into the set stored in the leaf
            leaf = (DoubleLeaf) nodeset.first();
            IndexedStruckSet ss = (IndexedStruckSet) leaf.reader;
            // The union is built on the result of copyOf and interned as a new id; the set fetched
            // from the index is not passed to addAll.
            SortedNodeSet others = NodeSetFactory.copyOf(SetIndex.getSet(ss.dimension));
            others.addAll(SetIndex.getSet(IndexedStruckSet.fromContext(trail).dimension));
            int othersId = SetIndex.intern(others);
            ss.dimension = othersId;
        }
    }

}
