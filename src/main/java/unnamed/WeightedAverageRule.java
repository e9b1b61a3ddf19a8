/*
 * Rule for points with at least one pitch that keeps a running mean of articulation per future
 * node. buildFuture creates a RatioGene leaf on first use and folds in the current point's
 * articulation. addWeights adds that mean to the accumulator, weighted by the part's state value.
 */
package unnamed;

public final class WeightedAverageRule extends AbstractTrailNode
{
	private static String tag = "MFPr";
	private static double epsilon = 1e-05;

	@Override
	public final boolean accepts(TrailPoint trailPoint)
	{
		var pitchList = PitchList.fromSegment(trailPoint);
		if(pitchList.pitches.isEmpty())
			return false;
		return true;
	}

	@Override
	public final String describe()
	{
		return tag;
	}

	@Override
	public final void addWeights(final Player player, final RhythmPart rhythmPart,
		final MetricPosition futurePosition, TrailPoint currentStem,
		TreeNode futurePlayNode, int targetTranspose, boolean didNoteOn,
		OptionsList options, final long noteDuration)
	{
		var average = (AverageAccumulator) options;
		// The player's active flag is not consulted; the state value alone is the weight.
		final double weight = rhythmPart.state.value;
		var leaf = (DoubleLeaf) futurePlayNode.getKey().first();
		var key = (RatioGene) leaf.reader;
		var articulation = key.value == 1 ? 1 : key.value;
		average.add(weight, articulation);
	}

	@Override
	public final void buildFuture(
		TreeNode result,
		TrailPoint trailPoint,
		Tune tune)
	{
		var key = result.getKey();

		if(key.size() == 0)
			key.add(new DoubleLeaf(result, new RatioGene()));

		var leaf = (DoubleLeaf) key.first();
		var ratio = (RatioGene) leaf.reader;

		double value = ratio.value;
		double count = leaf.weight;
		// Treats leaf.weight as the number of values already averaged: mean 0.5 over 2 points plus
		// articulation 0.8 gives (1.0 + 0.8) / 3 = 0.6.
		double newVal = count * value + MChord.parse(trailPoint).articulation;
		double newCount = count + 1;
		ratio.value = newVal / newCount;

		// Comes after the update, so the count used above is the one before this point.
		leaf.increment();
	}
}
