/*
 * A position that cycles over a period, taken from the first cycle length, and advances by tick
 * counts. advance moves both the wrapped position and the running generatorNow count. reposition
 * sets the position from a time corrected by how far the source timeline's count is ahead of this
 * one.
 */
package unnamed;

public class RepositionTimer extends MetricPosition {

	private SyncTimeline source;
	private long period;
	TrackPart tracker;

	private double lastStart, lastEnd, lastPosition;
	
	private RhythmPart clock;

	private static boolean assertionsDisabled = !RepositionTimer.class.desiredAssertionStatus();
	
	public RepositionTimer(final SyncTimeline clone, long[] lengthCycle, TrackPart tracker, RhythmPart clock) {
		source = clone;
		cycleLengths = lengthCycle;
		period = lengthCycle[0];
		if(!assertionsDisabled && period <= 0) throw new AssertionError();
		this.tracker = tracker;
		if(!assertionsDisabled && tracker == null) throw new AssertionError();
	}

	public final void advance(long n) {
		position += n;
		generatorNow += n;
		position %= period;
	}

	@Override
	public final void setFromTicks(Tick tick) {
		advance(tick.ticks);
	}

	public final void reposition(long milliTime) {
		long oldPos = position;
		long diff = source.getGeneratorNow() - generatorNow;
		position = milliTime - diff;
		while(position < 0) position += period;
		position %= period;
		if(!assertionsDisabled && (position < 0 || position >= period)) throw new AssertionError("oldPos: " + oldPos + ", diff: " + diff + ", position: " + position);
	}
	
	private String noRepositionsMessage() {
		return "No repositions!";
	}
	
	@Override
	public final void reset() {
		super.reset();
		lastEnd = lastPosition = lastStart = 0;
	}
	
	public final TrailPoint currentPoint() {
		return tracker.locateSegment(getPosition());
	}

}
