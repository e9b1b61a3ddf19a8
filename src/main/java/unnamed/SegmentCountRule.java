/*
 * Rule for struck points that records, per future node, how many segments with marked pitches lie
 * in the current boundary span, and feeds that count to the accumulator. buildFuture adds one
 * SegmentCounter leaf. addWeights reads the first leaf back and weights it fully for an active
 * player, or by the part's state value otherwise.
 */
package unnamed;

public final class SegmentCountRule extends AbstractTrailNode
{
	private static String label = "ISLC";

	@Override
	public final boolean accepts(TrailPoint p)
	{
		var strike = Strike.strikeAt(p);
		return strike.value;
	}

	@Override
	public final String describe()
	{
		return label;
	}

	@Override
	public final void addWeights(final Player player, final RhythmPart part,
		final MetricPosition futurePos, TrailPoint streamPos,
		TreeNode playNode, int algorithmPos, boolean isWeightAdded,
		OptionsList accu, final long noteDur)
	{
		boolean enabled = player.flags.active;

		final AverageAccumulator avg = (AverageAccumulator) accu;
		final DoubleLeaf leaf = (DoubleLeaf) playNode.getKey().first();
		final SegmentCounter counter = (SegmentCounter) leaf.reader;
		// Unlike DelayRule, a zero or negative state weight is still passed to the accumulator.
		double p = enabled
				? 1 : part.state.value;
		avg.add(p, counter.value);
	}

	@Override
	public final void buildFuture(
		TreeNode result,
		TrailPoint trailPoint,
		Tune tune)
	{
		// Count marked segments from the current boundary up to the segment before the next boundary
		TrailPoint currentStem =
			PartOTrail.findBoundaryFrom(trailPoint);

		// The loop stops before this point, so the segment just before the next boundary is not
		// counted either; if it equals the current boundary the count is 0.
		TrailPoint nextBoundary =
			PartOTrail.findNextBoundary(trailPoint)
				.getPrevPoint();

		int count = 0;
		for(; currentStem != nextBoundary; currentStem = currentStem.getNextPoint())
		{
			final PitchList pitchList = PitchList.fromSegment(currentStem);
			if(pitchList.hasAnyMarked())
				++count;
		}

		((DoubleLeaf) result.getKey().add(new DoubleLeaf(result, new SegmentCounter(count)))).increment();
	}
}
