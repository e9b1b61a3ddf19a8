/*
 * Rule that weights the wait from the future play position to the onset of the next struck
 * segment. buildFuture stores that onset as the node's single leaf. addWeights turns the onset
 * into ticks ahead of the play position and moves a non-positive gap forward by the theme length.
 * It adds the gap only if the wait reaches the shortest strike. When a weight was requested and
 * the accumulator has none yet, it also adds the gap to the shortest strike.
 */
package unnamed;

public class WaitTimeRule extends AbstractTrailNode
{
	private static String label = "MFR";

	@Override
	public final boolean accepts(TrailPoint p)
	{
		return true;
	}

	@Override
	public final String describe()
	{
		return label;
	}

	private boolean started;

	private long lastTime;

	@Override
	public final void addWeights(Player player, RhythmPart part,
		final MetricPosition futurePlayPos, TrailPoint streamNode,
		TreeNode playNode, int algorithmPos, boolean isWeightAdded,
		OptionsList opts, final long noteDur)
	{
		final AverageAccumulator ma = (AverageAccumulator) opts;

		final long position = player.stats.position;
		final long nextOn = futurePlayPos.getPosition();

		long shortestStrike = part.getShortestStrike();

		final StateVariable stateVariable = part.state;
		double stateBit = player.flags.active
				? 1 : stateVariable.value;

		SortedNodeSet node = playNode.getKey();
		final long length = part.getThemeLength();
		assert node.size() == 1 : "";

		final OnsetPosition onSet = (OnsetPosition) ((DoubleLeaf) node.first()).reader;

		long futureOn = onSet.ticks.ticks;

		long futureOff = futureOn - nextOn;
		// Onset 100, play position 300 and length 480 give -200, wrapped to 280.
		long b = futureOff <= 0 ? futureOff + length : futureOff;

		// A wait ending before the shortest strike is skipped; for example position 50, b 30 and
		// shortestStrike 100.
		if(position + b >= shortestStrike)
			ma.add(stateBit, b);

		if(isWeightAdded && !opts.isWeightAdded())
		{
			part.getLogger();
			// Adds the gap from the current position to the shortest strike, so a requested weight
			// is not left without a value.
			long waitTime = shortestStrike - position;
			ma.add(stateBit, waitTime);
		}
	}

	@Override
	public final void buildFuture(TreeNode result, TrailPoint trailPoint,
		Tune tune)
	{
		// Starts after trailPoint, so a struck trailPoint is passed over; the walk needs a later
		// struck point.
		TrailPoint next2 = trailPoint.getNextPoint();

		Strike strike;
		while(!(strike = Strike.strikeAt(next2)).value)
			next2 = next2.getNextPoint();

		// Onset of the next struck segment
		OnsetPosition voices = OnsetPosition.fromSegment(next2);

		((DoubleLeaf) result.getKey().add(new DoubleLeaf(result, voices))).increment();
	}

	public final void recordTune(boolean didWeightAdd, long d)
	{
	}
}
