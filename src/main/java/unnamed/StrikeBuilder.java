/*
 * Learns and scores whether a strike occurs at any trail point. buildFuture stores the point's
 * Strike as a counted leaf under the tree node; addWeights replays those leaves, adding each
 * leaf's own weight for its outcome when inactive, or, when active, a single weight of 1.0 for
 * true if any recorded leaf was a strike and for false otherwise.
 */
package unnamed;

public final class StrikeBuilder extends AbstractTrailNode {

    private static String label = "FuSt";

    public StrikeBuilder() {
        super();
        super.label = label;
    }

    public StrikeBuilder(String label) {
        super();
        super.label = label;
    }
    @Override
    public final boolean accepts(TrailPoint bp) {
        // Accepts every point, so points without a strike are learned as well.
        return true;
    }

    @Override
    public final String describe() {
        return super.label;
    }

    @Override
    public final void addWeights(
            Player line, RhythmPart phy, MetricPosition te, TrailPoint bp, TreeNode mm,
            int currentLeafId, boolean first, OptionsList options, long clock) {


        boolean strikes = false;
        ToggleOptions sh = (ToggleOptions) options;
        SortedNodeSet children = mm.getKey();
        for(DoubleLeaf child : (Iterable<DoubleLeaf>) children) {

            Strike ss = (Strike) child.reader;
            boolean hits = ss.value;

            if (!active) {
                sh.addWeight(hits, child.weight, phy.state);
            }
            // For example leaves false and true make an active node add one true weight; a lone
            // false leaf makes it add one false weight.
            strikes = strikes || hits;
        }
        if (active) {
            sh.addWeight(strikes, 1.0, phy.state);
        }
    }

    @Override
    public final void buildFuture(TreeNode node, TrailPoint Start, Tune source) {
        SortedNodeSet children = node.getKey();
        Strike nf = Strike.strikeAt(Start);
        DoubleLeaf cse = (DoubleLeaf) children.add(new DoubleLeaf(node, nf));
        cse.increment();
        return;
    }


}
