/*
 * Scores strikes at trail points that carry one by comparing learned onset positions with the
 * current metric position, modulo a clock length. buildFuture records each strike point's onset as
 * a counted OnsetPosition leaf; addWeights, expecting a single leaf, adds a true weight when that
 * onset falls at the same place in the cycle as the current position and, for inactive nodes, a
 * false weight otherwise. Active nodes stop after the first match and skip entirely once the
 * options already hold a weight.
 */
package unnamed;

public class StrikeOnce extends AbstractTrailNode {

    private static String label = "FuSt";
    private Tune source;
    private long timeOffset = 0;


    private StrikeOnce(String label) {
        super();
        super.label = label;
    }


    public StrikeOnce(Tune source) {
        super();
        this.source = source;

    }


    @Override
    public final boolean accepts(TrailPoint bp) {
        Strike set = Strike.strikeAt(bp);
        return set.value;
    }

    @Override
    public final String describe() {
        return label;
    }

    private long getTimeOffset() {
        return 0;
    }


    private Tune getSource() {
        return source;
    }

    @Override
    public final void addWeights(
            Player line, RhythmPart phy, MetricPosition te, TrailPoint bp, TreeNode mm,
            int currentLeafId, boolean first, OptionsList options, long clock) {

        phy.getLogger();

        // suppress multiple calls
        if (this.active) {
            if ( options.isWeightAdded())
                return;
        }
        ToggleOptions score = (ToggleOptions) options;

        // blanket use probability = 1 as in state 'on'
        // or use the actual probability
        double weight = line.stats.enabled ? 1 : phy.state.value;

        phy.faulted = true;
        SortedNodeSet children = mm.getKey();

        // does target exist here?
        assert children.size() == 1 : "size: "+ children.size();
        for(DoubleLeaf child : (Iterable<DoubleLeaf>) children) {

            // if match time, then add target duration
            OnsetPosition cs = (OnsetPosition) child.reader;
            // For example with a clock of 480, an onset at 1000 and a position at 40 both reduce
            // to 40 and match; a clock of zero makes the long remainder throw ArithmeticException.
            if (cs.ticks.ticks % clock == te.getPosition() % clock) {
                score.addWeight(true, weight);

                // one time only
                if (this.active)
                    return;
                continue;
            }

            // not sorted ? and we missed the position ?
            if (!this.active) {

                // Any non-matching onset adds a false weight for an inactive node, with no
                // ordering check.
                score.addWeight(false, weight);
            }
        }
        phy.getLogger();
        new StringBuilder("END optionslist: ").append(score.toString());
    }

    @Override
    public final void buildFuture(TreeNode node, TrailPoint Start, Tune source) {

        // Only strike points are recorded, in line with accepts.
        assert Strike.strikeAt(Start).value : "See method build(Segment)";

        SortedNodeSet cs = node.getKey();

        OnsetPosition k = OnsetPosition.fromSegment(Start);
        DoubleLeaf cse = (DoubleLeaf) cs.add(new DoubleLeaf(node, k));
        cse.increment();
        return;
    }


}
