/*
 * Delay rule whose wait is the stored delay minus the ticks already elapsed since the node's
 * segment began; it accepts every point.
 */
package unnamed;

public class FixedDelayRule extends DelayRule
{
	@Override
	public final boolean accepts(TrailPoint trailPoint)
	{
		return true;
	}

	@Override
	public final String describe()
	{
		return null;
	}

	@Override
	protected final long computeWait(long cycleLength, long delay, TreeNode playPos2,
		MetricPosition futurePlayPos, RhythmPart part)
	{
		final SegBounds notes = (SegBounds) playPos2.reader;
		long start = notes.left.ticks;

		final long position = futurePlayPos.getPosition();
		assert start <= position : "start=" + start + ", now=" + position
			+ ", cycle=" + cycleLength + ", tuneDur=" + sink.getLength() + ", tune="
			+ sink.getLabel() + ", part=" + part.getLabel();

		// Elapsed ticks since the segment's left bound: start 100, position 160 and delay 200 give
		// a wait of 140, which DelayRule wraps if non-positive.
		long m = position - start;
		long waitTime = delay - m;
		return waitTime;
	}
}
