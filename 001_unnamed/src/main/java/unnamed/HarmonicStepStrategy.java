package unnamed;

/**
 * The strategy that describes the harmonic steps expected. 
 *
 */
public final class HarmonicStepStrategy extends AbstractTrailNode {
	private static String name = "FHST";
	
	@Override
	public boolean isApplicable(TrailPoint next) {
		// Applies only at strike points.
		return Strike.read(next).value;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void addNotes(Performer p, RhythmPart partMaster, MetricPosition mp, TrailPoint wPoint,
			TreeNode wTreeify, int nThStrike, boolean noExtraWeight2, RandomUtil rng, long time) {
		double optionWeight = partMaster.partWeight.value; 
		PitchSet transPart = wTreeify.getKey();
		// Only the first leaf's transition type is used, and rng must be a TransOptionList.
		DoubleLeaf transType = (DoubleLeaf) transPart.first();
		TransType type = (TransType) transType.dimension;
		TransOptionList nol = (TransOptionList) rng;
		nol.addWeight( type, optionWeight);
	}

	@Override
	public void updateStats(TreeNode to, TrailPoint p,
			Tune tune) {
		PitchSet steps = to.getKey();
		// Only the first point creates the leaf; later points never change it.
		if (steps.size() == 0) {
			TransType newType = new TransType(TransType.read(p));
			steps.add(new DoubleLeaf(to, newType));
		} else DebugUtil.stop();
	}

	private static void nonNegativeXCoord() {}
}
