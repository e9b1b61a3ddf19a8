/*
 * Trail-tree rule keyed on the on-CC consonance category of trail points, and it accepts every
 * point. buildFuture adds a DoubleLeaf for a point's OnCcDimension under a tree node and
 * increments it, which builds up per-category counts. addWeights later walks those leaves and adds
 * each leaf's weight, scaled by the producer's state weight, to the matching category in the
 * options list, which must be a CategoryOptions.
 */
package unnamed;

public class MfOccurrenceRule extends AbstractTrailNode {
    
    //=========================================================================

    private static String NAME = "MFOcc";

    //=========================================================================

    @Override
    public final boolean accepts(final TrailPoint ba) {
        return true;
    }

    //=========================================================================

    @Override
    public final String describe() {
        return MfOccurrenceRule.NAME;
    }

    //=========================================================================
    
    /**
     * Adds the weight of each leaf, scaled by the producer's weight,
     * to the category options.
     */
    @Override
    public final void addWeights
            (final Player x, final RhythmPart producer, final MetricPosition times
            , final TrailPoint available, final TreeNode parentNode, final int channel
            , final boolean positive, final OptionsList sp, final long millis) {
        
        // The cast throws ClassCastException if the options list is another kind.
        CategoryOptions lw = (CategoryOptions) sp;

        final SortedNodeSet leaves = parentNode.getKey();
        for(final DoubleLeaf leaf : (Iterable<DoubleLeaf>) leaves) {
        
            final OnCcDimension lcc = (OnCcDimension) leaf.reader;
            final ConsonanceCategory cc = lcc.data;
            final double a = leaf.weight;

            // Example: a leaf weight of 2.0 with a state weight of 0.5 adds 1.0 to that category.
            lw.addWeightTo(cc, a * producer.getStateWeight());
        }
        
    }

    //=========================================================================

    /**
     * Adds a leaf for the on-CC dimension of the endpoints and increments it.
     */
    @Override
    public final void buildFuture
            (final TreeNode node, final TrailPoint ba, final Tune x) {

        final SortedNodeSet weights = node.getKey();
        
        final OnCcDimension lcc = OnCcDimension.read(ba);
        // An undefined category would give a leaf with no usable key, so it is rejected when
        // assertions are on.
        assert !lcc.isUndef(): "HiPitchOnCC: buildFuture: mcc is undef";
        DoubleLeaf leaf;
        // The leaf to increment is the one that add returns, not necessarily the new object built
        // here.
        leaf = (DoubleLeaf) weights.add(new DoubleLeaf(node, lcc));
        // The leaf is incremented only after it is added to the weights.
        leaf.increment();
    }

	//=========================================================================
}
