/*
 * Records the pitch span of a struck segment and reports it as a low/high pair. buildFuture runs
 * once per node, as its assertion requires, and stores a DoubleRange of the segment's maximum and
 * minimum pitch in a single DoubleLeaf. addWeights reads that leaf back into the
 * WeightedAccumulator, weighted by the rhythm part's state value.
 */
package unnamed;

public class BoundsNode 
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
		// Only points where a strike occurs are accepted.
		final Strike sContext = Strike.strikeAt(point);

		return sContext.value;
	}

	@Override
	public final void setLabel(String name) {}

	@Override
	public final void addWeights(
			Player vPlayer,
			RhythmPart rPart, 
			MetricPosition pos,
			TrailPoint point,
			TreeNode node,
			int strength,
			boolean isUnified,
			OptionsList options,
			long time) 
	{
		final SortedNodeSet ns = node.getKey();
		final DoubleLeaf dContext = (DoubleLeaf) ns.first();
		final DoubleRange rContext = (DoubleRange) dContext.reader;
		((WeightedAccumulator) options).addPair(
				rContext.low,
				rContext.high,
				rPart.state.value);
	}

	@Override
	public final void buildFuture(TreeNode node, TrailPoint point, Tune tune) 
	{
		final SortedNodeSet ns = node.getKey();
		final double offsetHigh = PitchList.fromSegment(point).maxPitch();
		final double offsetLow = PitchList.fromSegment(point).minPitch();
		assert ns.isEmpty(): "ns not empty";

		DoubleRange extents = new DoubleRange(offsetHigh, offsetLow);

		DoubleLeaf dn = new DoubleLeaf(node, extents);
		ns.add(dn);
		dn.increment();
	}

}
