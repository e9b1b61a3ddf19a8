/*
 * Keeps, for each pattern node, a running mean of how much the loudest strike velocity changes
 * from the segment before a boundary to the segment at a point. buildFuture creates or updates
 * that mean in a DoubleLeaf stored first in the node's key set. addWeights later reads the mean
 * back and adds it to an AverageAccumulator, weighted by the part's state value. accepts returns
 * the value flag of the strike at the point.
 */
package unnamed;

public final class MeanValueFunction extends AbstractTrailNode {
    private static final String TYPE = "MFV";

    @Override
    public final boolean accepts(TrailPoint location) {
        return Strike.strikeAt(location).value;
    }

    @Override
    public final String describe() {
        return TYPE;
    }

    @Override
    public final void addWeights(Player player, RhythmPart part, MetricPosition location, TrailPoint firstLocation, TreeNode pattern, int matchDuration, boolean match, OptionsList rco, long cycles) {
        SortedNodeSet colocations = pattern.getKey();
        StateVariable active = part.state;
        // Assumes buildFuture has already stored a leaf for this node, and that the option list
        // passed in is an AverageAccumulator; otherwise the casts fail.
        DoubleLeaf ioa = (DoubleLeaf) colocations.first();
        DeltaGene target = (DeltaGene) ioa.reader;
        double delta = target.value;
        AverageAccumulator aav = (AverageAccumulator) rco;
        aav.add(active.value, delta);
    }

    @Override
    public final void buildFuture(TreeNode location, TrailPoint contentLocation, Tune mark) {
        SortedNodeSet colocations = location.getKey();
        PitchList toLabel = PitchList.fromSegment(contentLocation);
        PitchList fromLabel = PitchList.fromSegment(PartOTrail.findPreviousBoundary(contentLocation));
        int velTo = toLabel.maxStrikeVelocity();
        // The cast happens before the subtraction, so the delta is a double. For example, a
        // loudest velocity of 90 now and 70 before gives a delta of 20.
        double delta = (double) velTo - fromLabel.maxStrikeVelocity();
        DoubleLeaf ioi = null;
        // On the first visit the leaf holds the delta itself, because there is nothing yet to
        // average.
        if (colocations.size() == 0) {
            ioi = new DoubleLeaf(location, new DeltaGene(delta));
            colocations.add(ioi);
        } else {
            ioi = (DoubleLeaf) colocations.first();
            DeltaGene target = (DeltaGene) ioi.reader;
            // The weight counts earlier updates. With weight 3, old 10 and delta 20, the new value
            // is (30 + 20) / 4 = 12.5.
            double weight = ioi.weight;
            double old = target.value;
            // running mean of the velocity change
            target.value = ((weight * old) + delta) / (weight + 1.0d);
        }
        // Runs on both branches and after the mean is updated, so the old weight applied to the
        // old mean, and the next call sees one more sample.
        ioi.increment();
    }
}
