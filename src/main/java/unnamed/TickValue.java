/*
 * Score dimension holding one tick count per trail point. computeOffset stores the ticks from a
 * segment's onset to the next struck point's onset, wrapped by the song length. onRange writes at
 * the range end the start value minus the start's duration. The static type set by the versioned
 * constructor is the key parse uses to find the value at a point.
 */
package unnamed;

public final class TickValue extends ValueBase {
	/**
	 * Null until the versioned constructor runs; shared by every instance.
	 */
	private static Position type = null;
	private static String prefix = "RSD: ";
	public Tick tick;
	public TickValue() {
		tick = new Tick();
	}
	@Override
	public final ScoreDimension getDefault() {return new TickValue();}
	@Override
	public final ScoreDimension getCopy() {
		return new TickValue(this);
	}
	public TickValue(int pVersionNumber, int pTargetVersionNumber) {
		this();
		type = newPosition(pVersionNumber, 0);
	}
	private TickValue(
		TickValue rsd) 
	{
		tick = new Tick(rsd.tick);
	}
	@Override
	public final String getLabel() {return prefix;}
	@Override
	public final int compareTo(Object object) {
		// Orders by the sign of the tick difference, narrowed to int.
		return (int)(tick.ticks - ((TickValue)object).tick.ticks);
	}
	@Override
	public final Position getPosition() { return type; }
	private static TickValue dimensionIn(AbstractTrailSpace trailSpace) {
		return (TickValue)ScoreDimension.findDimension(trailSpace, type);
	}
	public static TickValue parse(TrailPoint seq) {
		return (TickValue)ScoreDimension.dimensionAt(seq, type);
	}
	public final long isDebug() {
		return tick.ticks;
	}
	private Tick collectTimeOption() {
		return tick;
	}
	@Override
	public final String init() {
		return Long.toString(isDebug());
	}
	/** @param duration duration to take the ticks from */
	private void setFromEvent(Duration duration) {
		tick.setTicks(duration.counter.ticks);
	}
	/** computes tick offset from onset of current to next onset, on period */
	public final void computeOffset(TrailPoint segment, long totalLength) {
		OnsetPosition on = OnsetPosition.fromSegment(segment);
		long onsetTick4 = on.ticks.ticks;
		Strike onset2;
		TrailPoint next = segment.getNextPoint();
		// Starts after segment so that its own strike is not found, and stops at the next struck
		// point.
		while (!(onset2 = Strike.strikeAt(next)).value)
			next = next.getNextPoint();
		OnsetPosition onset = (OnsetPosition.fromSegment(next));
		long onsetTick = onset.ticks.ticks;
		long offset = onsetTick-onsetTick4;
		// Wraps past the song end, e.g. onset 950, next onset 50, length 1000: -900 becomes 100;
		// equal onsets stay 0.
		if (offset<0)
			offset += totalLength;
		setTime(offset);
	}
	private void setFromOther(TickValue other) {
		setTime(other.isDebug());
	}
	private void setTick(Tick t) {
		setTime(t.ticks);
	}
	private void setFromPosition(TrailPoint pos) {
		setFromOther(parse(pos));
	}
	private void setTime(long ticks) {
		tick.ticks = ticks;
	}
	public static void setOffset(TrailPoint cur, long offset) {
		parse(cur).setTime(offset);
	}
	private static void assign(TrailPoint trailPoint, TickValue seqTicks) {
		TickValue seq = parse(trailPoint);
		seq.setFromOther(seqTicks);
	}
	@Override
	public final void onRange(TrailPoint from, TrailPoint to, long length, PartOTrail pathO) {
		long offset = TickValue.parse(from).isDebug();
		long duration = Duration.from(from).collectTimeOption();
		// E.g. offset 480 and duration 120 at from store 360 at to.
		TickValue.parse(to).setTime(offset-duration);
	}
	@Override
	public final void reset() {
		tick.setTicks(0l);
	}
	private static void init2() {
	}
}
