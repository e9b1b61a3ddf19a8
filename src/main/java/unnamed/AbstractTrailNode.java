/*
 * Base for nodes that grow a tree of TreeNode children along a trail of points. expand and
 * expandRange read the next TrailPoint into a ScoreDimension reader and hang that reader on node2,
 * which serves as the key for finding a child in the shared SortedNodeSet. When no child is found
 * they create a ParentNode or LinkedNode, then recurse through the child's visit or visitRange
 * with the depth raised by one. The node pool and base value are static, so all subclasses share
 * them.
 */
package unnamed;

public abstract class AbstractTrailNode {
    public String label;
    private static TreeNode[] nodePool = new TreeNode[200];
    public boolean active = false, marked;
    private static double baseValue;

    public final boolean isMarked() { return marked; }
    public abstract boolean accepts(final TrailPoint patternState);
    public static double getBaseValue() { return baseValue; }
    public void setLabel(String s) { }
    public abstract String describe();
    public final boolean isActive() { return active; }
    public static TreeNode[] getNodePool() { return nodePool; }
    /**
     * Which child is made depends on depth alone: with patternLength 4, depths 0 to 2 get a
     * ParentNode and depth 3 a LinkedNode, so a LinkedNode closes each branch.
     */
    public void expand(final TreeNode node, final TrailPoint trailStart, final TrailPoint start,
            int nodeDepth, final int instrumentLoopLength, final int patternLength, final Tune part,
            TreeNode node2, ScoreDimension reader, SortedNodeSet nodeSet,
            PatternSequence pattern, AbstractTrailNode ins) {
        reader.readTrailPoint(trailStart);
        node2.reader = reader;
        TreeNode child = null;
        if (nodeSet.contains(node2) == false) {
            if (nodeDepth < patternLength-1) child = new ParentNode(node, reader.getCopy(), nodeDepth);
            else if (nodeDepth == patternLength-1) child = new LinkedNode(node, reader.getCopy(), nodeDepth);
            else DebugUtil.stopWithMessage("We should not get here. nodeDepth: " + nodeDepth);
            nodeSet.add(child);
        } else child = (TreeNode) nodeSet.get(node2);
        if (child != null) child.visit(pattern, trailStart, ins, start, instrumentLoopLength,
                nodeDepth + 1, patternLength, part);
        else System.out.println("child is null! check this!");
    }
    /**
     * matchCount is an int passed by value, so each branch keeps its own count. A LinkedNode is
     * made only at the last depth once the count reaches min. With patternLength 3 and min 2, a
     * count of 1 arriving at depth 2 becomes 2 if the pattern accepts the reading, which yields a
     * LinkedNode. Otherwise a ParentNode is made and the walk goes on.
     */
    public static void expandRange(final TreeNode node, final TrailPoint trailStart, final TrailPoint start, int nodeDepth,
            final int instrumentLoopLength, final int patternLength, TreeNode node2, ScoreDimension reader, SortedNodeSet nodeSet,
            PatternSequence pattern, AbstractTrailNode ins, int min, int matchCount, Tune part) {
        TreeNode child;
        reader.readTrailPoint(trailStart);
        if (pattern.isAccepting(reader)) ++matchCount;
        node2.reader = reader;
        if (nodeSet.contains(node2) == false) {
            if ((nodeDepth == patternLength-1) && (matchCount >= min))
                child = new LinkedNode(node, reader.getCopy(), nodeDepth);
            else child = new ParentNode(node, reader.getCopy(), nodeDepth);
            nodeSet.add(child);
        } else child = (TreeNode) nodeSet.get(node2);
        child.visitRange(pattern, trailStart, ins, start, instrumentLoopLength, nodeDepth + 1, patternLength, min, matchCount, part);
    }
    public static void setBaseValue(double value) { baseValue = value; }

    @Override
    public String toString() {
        // The label is appended only when set, after the class name and the describe text.
        String d = getClass().getName() + ", " + describe();
        if (label == null) return d;
        return d + " " + label;
    }

    public void addWeights(final Player player, final RhythmPart rd, final MetricPosition mPos, final TrailPoint tp, final TreeNode node,
            int sample, boolean mute, final OptionsList options, long now2) {
        assert false : "Future: addWeights NI in " + getClass().getName();
    }

    public void buildFuture(final TreeNode node, final TrailPoint tp, final Tune part) {
        DebugUtil.stopWithMessage("Future: buildFuture (TrailPoint tp, TNHistory node, long timeBase) in " + describe() +
                " NI in class " + getClass().getName());
    }

    public final void setActive(boolean active) { this.active = active; }
    public final void setMarked(boolean marked) { this.marked = marked; }
}
