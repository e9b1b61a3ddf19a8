/*
 * Builds and reads a tree level keyed by per-pitch membership functions of the chord at a trail
 * point. accepts lets through only trail points with at least one pitch. expand then creates or
 * reuses one child branch per subset of a SuperSet space, or one per plain space value, and
 * recurses into it. buildFuture folds the chord's functions into count leaves and averages their
 * card ratios. It also adds interpolated functions for set members the chord lacks, built from the
 * nearest chord functions on either side that findNeighbor finds. addWeights later adds each
 * stored leaf's ratio to the matching pitch class on the player's keyboard.
 */
package unnamed;

import java.util.Arrays;
import java.util.Iterator;

public class FdOperator extends AbstractTrailNode
{
    private static String typeName = "FD";
    /**
     * Asked for the consonance category of each interpolated function at the trail point's onset
     * tick.
     */
    private TrailSpaceSource tree;

    public FdOperator(TrailSpaceSource tree)
    {
        this.tree = tree;
    }

    @Override
    public final boolean accepts(TrailPoint trail)
    {
        PitchList pitches = PitchList.fromSegment(trail);
        if (pitches.pitches.size() > 0)
            return true;
        else return false;
    }

    @Override
    public final String describe() {
        return typeName;
    }

    private TrailSpaceSource getTree() {
        return tree;
    }

    @Override
    public final void expand(TreeNode parentBranch, TrailPoint trail, TrailPoint trailhead, int level, int trailOffset, int maxDepth, Tune tune, TreeNode tmpKeyLeaf, ScoreDimension space, SortedNodeSet branches, PatternSequence patternSeq, AbstractTrailNode successor)
    {
        TreeNode childBranch;
        if (space instanceof SuperSet) {
            // The trail point is read into the space before the set id is looked up, so the
            // subsets come from this trail point.
            space.readTrailPoint(trail);
            SuperSet superSpace = (SuperSet) space;
            SortedNodeSet nodeSpace;
            SortedNodeSet nodeSpaceSet = SetIndex.getSet(superSpace.dimension);
            // one child branch per subset of the set
            for (Iterator it = nodeSpaceSet.subsets().iterator(); it.hasNext();) {
                nodeSpace = (SortedNodeSet) it.next();
                // The same space object is rewritten for each subset and serves as the lookup key
                // through tmpKeyLeaf. A new branch is built from space.getCopy() rather than from
                // this shared object, which the next pass rewrites.
                superSpace.dimension = SetIndex.intern(nodeSpace);
                tmpKeyLeaf.reader = superSpace;
                if (!branches.contains(tmpKeyLeaf)) {
                    // Subset children are always ParentNode whatever the level, while the plain
                    // case below chooses by depth.
                    childBranch = new ParentNode(parentBranch, space.getCopy());
                    branches.add(childBranch);
                } else {
                    childBranch = (TreeNode) branches.get(tmpKeyLeaf);
                }
                childBranch.visit(patternSeq, trail, successor, trailhead, trailOffset, level+1, maxDepth, tune);
            }
        }
        else {
            space.readTrailPoint(trail);
            tmpKeyLeaf.reader = space;
            if (!branches.contains(tmpKeyLeaf)) {
                // Below level maxDepth - 1 children are ParentNode, and at that level they are
                // LinkedNode. With maxDepth 4, levels 0 to 2 get ParentNode and level 3 gets
                // LinkedNode.
                if (level < maxDepth - 1)
                    childBranch = new ParentNode(parentBranch, space.getCopy());
                else
                    childBranch = new LinkedNode(parentBranch, space.getCopy());
                branches.add(childBranch);
            }
            else {
                childBranch = (TreeNode) branches.get(tmpKeyLeaf);
            }
            childBranch.visit(patternSeq, trail, successor, trailhead, trailOffset, level+1, maxDepth, tune);
        }
    }

    @Override
    public final void addWeights(Player player, RhythmPart rhythmPart, MetricPosition pos, TrailPoint trail,
                            TreeNode branch, int level, boolean adjustScale, OptionsList read, long time)
    {
        Keyboard kernel = ((PolyPlayer) player).kernel;
        double weight = 1.0;
        if (!player.flags.active) {
            weight = rhythmPart.state.value;
        }
        // With a weight of zero or less nothing is recorded, not even setWeightAdded.
        if (weight > 0.0) {
            Iterator keys = branch.getKey().iterator();
            while(keys.hasNext()) {
                DoubleLeaf leaf = (DoubleLeaf) keys.next();
                MembershipFunction func = (MembershipFunction) leaf.reader;
                ScFunc pitch = func.getSl();

                // only the first matching pitch class is updated
                for (NoteState state : kernel.pitchClasses) {
                    if (pitch.equals(state.pitch)) {
                        // chordRatio gains the leaf's mean card ratio times the weight, and weight
                        // gains the weight. A ratio of 0.5 at weight 0.8 adds 0.4 and 0.8.
                        state.chordRatio += func.cardRatio * weight;
                        state.weight += weight;
                        break;
                    }
                }
                // These two calls run once per leaf, even when no pitch class matched.
                read.setWeightAdded();
                read.addWeightAcc(weight);
            }
        }
    }

    @Override
    public final void buildFuture(TreeNode branch, TrailPoint trail, Tune tune)
    {
        SortedNodeSet nodeset = branch.getKey();
        MChord mc = MChord.parse(trail);
        MembershipFunction[] funcs = new MembershipFunction[mc.funcs.length];
        for (int i = 0; i < funcs.length; i++) {
            // The functions are copied first, so the neighbour search below works on these copies
            // and not on the parsed chord's own objects.
            funcs[i] = (MembershipFunction) mc.funcs[i].getCopy();
        }
        for (int i = 0; i < funcs.length; i++) {
            MembershipFunction func = new MembershipFunction(funcs[i]);
            // bound is read from this chord's function before leaf may be replaced by an existing
            // one, so score counts only positive bound ratios seen in chords.
            double bound = func.boundRatio;
            CountLeaf leaf = new CountLeaf(branch, func);
            if (nodeset.contains(leaf)) {
                leaf = (CountLeaf) nodeset.get(leaf);
                // updateMean runs before increment, so leaf.weight still holds the number of
                // earlier values.
                updateMean(leaf, func);
            } else {
                nodeset.add(leaf);
            }
            leaf.increment();
            if (bound > 0)
                leaf.score++;
        }
        SosSet space = SosSet.fromContext(trail);
        // space.count is used as a set id. When that set is empty, no interpolated functions are
        // added.
        SortedNodeSet branchFuncs = SetIndex.getSet(space.count);
        if (!(branchFuncs.isEmpty())) {
            // functions of the trail point that the chord does not provide are interpolated from their neighbours
            SuperSet ss = SuperSet.fromContext(trail);
            SortedNodeSet extras = SetIndex.getSet(ss.dimension);
            SortedNodeSet rest = extras.minus(branchFuncs);
            for (Iterator sfit = rest.iterator(); sfit.hasNext();) {
                ScFunc sf = (ScFunc) sfit.next();
                // The call with true returns the nearest chord function above sf, and the call
                // with false returns the nearest one below.
                MembershipFunction low = findNeighbor(sf, funcs, true);
                MembershipFunction high = findNeighbor(sf, funcs, false);
                ConsonanceCategory category = tree.getSpaceFor(OnsetPosition.fromSegment(trail).ticks).categoryOf(sf);
                // Requires the chord to have a function on at least one side of sf.
                assert low != null || high != null : "Both are null at " + OnsetPosition.fromSegment(trail) +", sf: "+sf+
                            ", mcf: "+Arrays.toString(funcs)+", extras: "+extras+", rest: "+rest;
                MembershipFunction func = new MembershipFunction(sf, category, low, high);
                CountLeaf leaf = new CountLeaf(branch, func);
                if (nodeset.contains(leaf)) {
                    leaf = (CountLeaf) nodeset.get(leaf);
                    updateMean(leaf, func);
                }
                else {
                    nodeset.add(leaf);
                }
                // Interpolated leaves are counted like parsed ones but never raise score.
                leaf.increment();
            }
        }
    }

    /**
     * Running mean over leaf.weight earlier values; a mean of 0.5 over 3 values plus 1.0 gives (1.5
     * + 1.0) / 4 = 0.625.
     */
    private static void updateMean(CountLeaf leaf, MembershipFunction func)
    {
        MembershipFunction mean = (MembershipFunction) leaf.reader;
        mean.cardRatio = ((mean.cardRatio * leaf.weight)+func.cardRatio)/(leaf.weight+1);
    }

    // nearest function above (upDirection) or below the given one
    private static MembershipFunction findNeighbor(ScFunc child, MembershipFunction[] mcf, boolean upDirection)
    {
        MembershipFunction neighbor = null;
        for (int i = 0; i < mcf.length; i++) {
            MembershipFunction member = mcf[i];
            ScFunc debug = member.getSl();
            // The first candidate on the wanted side is taken, then replaced by any candidate
            // strictly between it and child. With functions 2, 5, 9 and child 6, the upward search
            // gives 9 and the downward search gives 5 (2, then 5). With no candidate the method
            // returns null.
            if (neighbor == null && (
                    (upDirection && debug.compareTo(child) > 0) || (!upDirection && debug.compareTo(child) < 0)))
                        neighbor = member;
            else if (neighbor != null && (
                    (upDirection && debug.compareTo(child) > 0 && debug.compareTo(neighbor.getSl()) < 0)
                            || (!upDirection && debug.compareTo(child) < 0 && debug.compareTo(neighbor.getSl()) > 0)))
                neighbor = member;
        }
        return neighbor;
    }
}
