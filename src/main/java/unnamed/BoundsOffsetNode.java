/*
 * Records how a struck segment's pitch span shifts relative to the segment at the previous
 * boundary. buildFuture stores the difference of the maxima and the difference of the minima in
 * one DoubleLeaf per node. addWeights reports that pair to the WeightedAccumulator, weighted by
 * the rhythm part's state value.
 */
package unnamed;

public class BoundsOffsetNode
extends AbstractTrailNode
{
		@Override
		public final String describe()
		{
			return "FVB";
		}

	@Override
	public final boolean accepts(TrailPoint point) 
	{
		Strike sContext = Strike.strikeAt(point);

		return sContext.value;
	}

	@Override
	public final void setLabel(String name) {}

	@Override
	public final void addWeights(
		Player vPlayer, RhythmPart rPart, MetricPosition pos, 
		TrailPoint tPoint, TreeNode node, int strength, 
		boolean isUnified, OptionsList options, long time) 
	{
		final SortedNodeSet ns = node.getKey();
		final DoubleLeaf dContext = (DoubleLeaf) ns.first();
		final DoubleRange rContext = (DoubleRange) dContext.reader;
		((WeightedAccumulator) options).addPair(rContext.low, rContext.high, rPart.state.value);
	}
	
	@Override
	public final void buildFuture(TreeNode node, TrailPoint point,
			Tune tune) {

		final SortedNodeSet ns = node.getKey();
		final double offsetHighOut = PitchList.fromSegment(point).maxPitch();
		final double offsetLowOut = PitchList.fromSegment(point).minPitch();

		TrailPoint offsetPoint = PartOTrail.findPreviousBoundary(point);
		final double offsetHighIn = PitchList.fromSegment(offsetPoint).maxPitch();
		final double offsetLowIn = PitchList.fromSegment(offsetPoint).minPitch();

		assert ns.isEmpty();

		// Example: a current span of 62..72 after a previous span of 60..67 stores 5 as the first
		// value and 2 as the second.
		DoubleRange extents = new DoubleRange(offsetHighOut - offsetHighIn, offsetLowOut
				- offsetLowIn);

		DoubleLeaf dn = new DoubleLeaf(node, extents);
		ns.add(dn);
		dn.increment();
	}

}
