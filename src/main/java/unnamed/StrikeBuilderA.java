/*
 * Learns strike outcomes at every trail point and scores them with the rhythm part's state value.
 * buildFuture adds the point's Strike as a counted leaf and prints a trace when the debug flag is
 * on; addWeights adds one weight per recorded leaf, all the same size, regardless of each leaf's
 * count or whether the node is active.
 */
package unnamed;

import java.util.Iterator;

public final class StrikeBuilderA extends AbstractTrailNode {

    private Tune source;
    private boolean debug;


    public StrikeBuilderA(Tune source) {
        super();
    }


    public final boolean accepts(TrailPoint bp) {
        // Always applicable
        return true;
    }


    public final String describe() {
        return "FuStr-BPF-A";
    }


    public final void buildFuture(TreeNode node, TrailPoint Start, Tune source) {
        SortedNodeSet cs = node.getKey();
        Strike st = Strike.strikeAt(Start);
        DoubleLeaf csee = (DoubleLeaf) cs.add(new DoubleLeaf(node, st));
        if (debug) {
            System.out.println("FuStrikeBP_newA, building for " + st.value);

        }
        csee.increment();
        return;
    }

 
    public final void addWeights(
            Player line, RhythmPart phy, MetricPosition te, TrailPoint bp, TreeNode mm,
            int currentLeafId, boolean first, OptionsList options, long clock) {

        ToggleOptions score = (ToggleOptions) options;
        // Every leaf gets this same value, so a node holding both a true and a false leaf adds
        // equal weight to each outcome.
        double weight = phy.state.value;

        Iterator iterator = mm.getKey().iterator();
        while (iterator.hasNext()) {
            DoubleLeaf child = (DoubleLeaf) iterator.next();
            Strike ss = (Strike) child.reader;
            boolean strikes = ss.value;
            // Prints a trace for each leaf only when the player's label is exactly Kick.
            if (line.getLabel().equals("Kick"))
                 System.out.println("Adding weight for strike at depth: " + currentLeafId + " isStrike: " + strikes);
            score.addWeight(strikes, weight);
        }
    }

}
