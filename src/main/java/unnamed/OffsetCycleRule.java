package unnamed;

public final class OffsetCycleRule extends DelayRule
{
	@Override
	protected final long computeWait(long cycleLength, long delay, TreeNode playPos2,
		MetricPosition futurePlayPos, RhythmPart part)
	{
		// Phase of the node's onset within the cycle
		final OnsetPosition onset = (OnsetPosition) playPos2.reader;
		final long phase = onset.collectTimeOption() % cycleLength;

		// Distance forward from the onset phase to the offset phase, in [0, cycleLength). Cycle
		// 96, phase 80, offset 10 gives 106-80 = 26. A zero cycleLength throws
		// ArithmeticException.
		long p = offset % cycleLength;
		if(p < phase)
			p += cycleLength;

		long phaseFix = p - phase;
		long waitTime = delay - phaseFix;

		return waitTime;
	}

	@Override
	public final boolean accepts(TrailPoint p)
	{
		final Strike strike = Strike.strikeAt(p);
		return strike.value;
	}

	@Override
	public final String describe()
	{
		return null;
	}

	private long lastCycle;

	private void adjustPhase(long cycle)
	{
	}

	public final void setOffset(long position)
	{
		offset = position;
	}

	long offset;
}
