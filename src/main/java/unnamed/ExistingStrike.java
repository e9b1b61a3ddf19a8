/*
 * Scores whether a strike occurs at trail points that carry one, by matching learned gaps against
 * a target time offset. buildFuture records the tick distance from a strike to the next boundary
 * as a counted SimpleDuration leaf, wrapping around the tune length when the next onset lies
 * earlier. addWeights reads those leaves: outside exist mode it adds one true weight
 * unconditionally; in exist mode it adds true when a stored gap equals timeOffset and, for
 * inactive nodes, false for gaps beyond it.
 */
package unnamed;

public class ExistingStrike extends AbstractTrailNode {

    private static String label = "FuSt";
    private Tune source;
    private boolean existMode = false;
    private long timeOffset = 0;

    private ExistingStrike(String label) {
        super();
        super.label = label;
    }

    public ExistingStrike(Tune source) {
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
        return timeOffset;
    }

    private Tune getSource() {
        return source;
    }

    @Override
    public final void addWeights(
            Player line, RhythmPart phy, MetricPosition te, TrailPoint bp, TreeNode mm,
            int currentLeafId, boolean first, OptionsList options, long clock) {

        // Sets the part's faulted flag first, so it is set even when the early return below is
        // taken.
        phy.faulted = true;

        // blanket use probability = 1 as in state 'on'
        if (this.active) {
            // skip if a weight was already added
            if (options.isWeightAdded())
                return;
        }

        ToggleOptions sh = (ToggleOptions) options;
        // or use the actual probability
        double weight = line.stats.enabled ? 1 : phy.state.value;

        // scale non-active structures by the divisor
        if (!this.active)
            weight = weight / mm.getKey().size();

        if (!existMode) {
            // not in exist mode: accept unconditionally
            double boost = this.active ? weight * 9.99999999E08 : weight;
            sh.addWeight(true, boost);
            phy.getLogger();
            return;
        }

        SortedNodeSet children = mm.getKey();

        // does target exist here?
        final long pos = this.timeOffset;

        phy.getLogger();
        new StringBuilder("FuStrikreBP, size: ").append(children.size());

        // Exist mode expects exactly one recorded gap; with assertions disabled the loop still
        // walks any number of children.
        assert children.size() == 1 : "size=" + children.size();

        for(DoubleLeaf child : (Iterable<DoubleLeaf>) children) {

            // if match time, then add target duration
            SimpleDuration cs = (SimpleDuration) child.reader;
            final long w = cs.value;
            // Exact tick equality is required, so a gap one tick away from the offset counts as a
            // miss.
            if (pos == w) {
                double boost = this.active ? weight * 9.99999999E08 : weight;
                sh.addWeight(true, boost);
                phy.getLogger();
                new StringBuilder("existMode=").append(this.active).append(", added for true, w=").append(boost);

                // one time only
                if (this.active)
                    return;
                // Inactive nodes keep scanning, so each matching child adds its own true weight.
                continue;
            }

            // not sorted ? and we missed the position ?
            if (!this.active) {
                // Only gaps larger than the target offset add a false weight; smaller ones add
                // nothing.
                if (pos < w) {
                    phy.getLogger();
                    new StringBuilder("4.existMode=").append(this.active).append(", added for false");
                    sh.addWeight(false, weight);
                }


            }
        }
        return;
    }

    @Override
    public final void buildFuture(TreeNode node, TrailPoint Start, Tune source) {

        assert Strike.strikeAt(Start).value : "See method build(Segment)";

        long positionA = OnsetPosition.fromSegment(Start).ticks.ticks;
        TrailPoint End = PartOTrail.findNextBoundary(Start);
        long positionB = OnsetPosition.fromSegment(End).ticks.ticks;

        // For example an onset of 1800 with the next boundary at 120 in a 1920-tick tune gives
        // -1680, which wraps to 240.
        long dt = positionB - positionA;
        if (dt < 0)
            dt += this.source.getLength();

        SortedNodeSet cs = node.getKey();
        // The leaf returned by add is the one incremented, so the count lands on whatever entry
        // the set holds for this gap.
        DoubleLeaf cse = (DoubleLeaf) cs.add(new DoubleLeaf(node,new SimpleDuration(dt)));
        cse.increment();
        return;
    }

    private void setExistMode(boolean existMode) {
        this.existMode = existMode;
    }

    private void setTimeOffset(long pos) {
        this.timeOffset = pos;
    }

}
