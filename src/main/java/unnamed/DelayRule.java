/*
 * Base for rules that weight how long to wait before the next strike. buildFuture stores in the
 * node's key set one SimpleDuration leaf: the ticks from the given point's onset to the next
 * boundary's onset. addWeights reads that duration back and passes it to the subclass's
 * computeWait. It moves a non-positive wait forward by the theme length and stretches a wait that
 * ends before the shortest strike. It then adds the wait to the accumulator with a state-derived
 * weight. buildFuture must run on a node before addWeights, which expects exactly one leaf.
 */
package unnamed;

public abstract class DelayRule extends AbstractTrailNode
{
	@Override
	public final void buildFuture(
		TreeNode result,
		TrailPoint trailPoint,
		Tune tune)
	{
		// Kept so subclasses can report the tune's length and label from computeWait.
		sink = tune;

		assert Strike.strikeAt(trailPoint).value || this instanceof FixedDelayRule
			: "See method build(Segment)";

		final OnsetPosition pos = OnsetPosition.fromSegment(trailPoint);
		TrailPoint nextBound =
			PartOTrail.findNextBoundary(trailPoint);

		final OnsetPosition onsets = OnsetPosition.fromSegment(nextBound);
		final long segIn = pos.ticks.ticks;
		final long segOut = onsets.ticks.ticks;

		// Wraps across the tune's end: with segIn 900, segOut 100 and tune length 1000, b is -800
		// + 1000 = 200.
		long b = segOut - segIn;
		if(b < 0)
			b += tune.getLength();

		// The set must start empty so the leaf added below is the one addWeights later reads with
		// first().
		final SortedNodeSet future = result.getKey();
		assert future.size() == 0 : "future.size: " + future.size();

		((DoubleLeaf) future.add(new DoubleLeaf(result, new SimpleDuration(b)))).increment();
		assert future.size() == 1 : "future.size: " + future.size();
	}

	protected abstract long computeWait(long len, long dly, TreeNode playPosition,
		MetricPosition futurePlayPos, RhythmPart part);

	@Override
	public final void addWeights(final Player player, final RhythmPart part,
		MetricPosition futurePlayPos, TrailPoint currentStem,
		final TreeNode playPosition, final int targetTranspose,
		final boolean noteOn,
		OptionsList asss, final long fixedDelay)
	{
		AverageAccumulator avg = (AverageAccumulator) asss;
		final Flags state = player.flags;
		// An active player counts fully; otherwise the part's state value is the weight, and a
		// weight of zero or less adds nothing.
		final double stateBit = state.active
				? 1 : part.state.value;
		if(stateBit <= 0)
		{
			return;
		}

		final long position = state.position;
		final long shortestStrike = part.getShortestStrike();
		final SortedNodeSet future = playPosition.getKey();

		final long length = part.getThemeLength();

		assert future.size() == 1 : "";

		final SimpleDuration duration = (SimpleDuration) ((DoubleLeaf) future.first()).reader;

		long b = computeWait(
			fixedDelay, duration.value, playPosition, futurePlayPos, part);

		// A non-positive wait moves forward one theme length; for example -30 with length 480
		// becomes 450.
		if(b <= 0)
			b += length;

		long d2 = position + b;
		// Never wait past the shortest strike
		if(d2 < shortestStrike)
		{
			// Stretches b to reach shortestStrike exactly: position 100, b 20 and shortestStrike
			// 200 give b 100.
			b = Math.max(0, shortestStrike - position);
		}

		long b1 = b;
		avg.add(stateBit, b1);

		assert noteOn || this instanceof OffsetCycleRule;
	}

	protected Tune sink;
}
