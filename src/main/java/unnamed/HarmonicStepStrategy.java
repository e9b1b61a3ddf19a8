/*
 * A trail node that accepts only points carrying a strike and records one transition type per tree
 * node. It later offers that stored type as an option, weighted by the rhythm part's state value.
 */
package unnamed;

/**
 * The strategy that describes the harmonic steps expected. 
 *
 */
public final class HarmonicStepStrategy extends AbstractTrailNode {
	private static String name = "FHST";
	
	@Override
	public boolean accepts(TrailPoint next) {
		return Strike.strikeAt(next).value;
	}

	@Override
	public String describe() {
		return name;
	}

	@Override
	public void addWeights(Player p, RhythmPart partMaster, MetricPosition mp, TrailPoint wPoint,
			TreeNode wTreeify, int nThStrike, boolean noExtraWeight2, OptionsList rng, long time) {
		double optionWeight = partMaster.state.value; 
		// The key set's first leaf holds the TransType that buildFuture stored. rng must be a
		// TransOptionList, or the cast fails.
		SortedNodeSet transPart = wTreeify.getKey();
		DoubleLeaf transType = (DoubleLeaf) transPart.first();
		TransType type = (TransType) transType.reader;
		TransOptionList nol = (TransOptionList) rng;
		nol.addWeight( type, optionWeight);
	}

	@Override
	public void buildFuture(TreeNode to, TrailPoint p,
			Tune tune) {
		SortedNodeSet steps = to.getKey();
		// Only an empty set gets a leaf, built from the point's transition. A node that already
		// holds one is handed to DebugUtil.stop() instead.
		if (steps.size() == 0) {
			TransType newType = new TransType(TransType.fromSDimension(p));
			steps.add(new DoubleLeaf(to, newType));
		} else DebugUtil.stop();
	}

	private static void nonNegativeXCoord() {}
}
