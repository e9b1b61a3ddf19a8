/*
 * Per-point cell holding how many ticks a trail point's onset lies after the onset of the nearest
 * earlier strike, modulo the loop length, or 0 when the point is itself a strike. Like the other
 * cells it keeps one static Position, set by the two-int constructor with index 5. onRange carries
 * an offset forward by setting the last point's offset to the first point's offset plus its
 * duration.
 */
package unnamed;

public final class SegmentOffset extends MidiEventTarget {

	public SegmentOffset() {
		super();
		this.offset = 0;
	}

	private static Position position = null;
	private static String prefix = "SE: ";
	/**
	 * Marker offset used when no strike exists in the whole ring.
	 */
	private static long UNSET = -(1000 * 1000 * 1000);
	public long offset = 0;

	public SegmentOffset(int i, int j) {
		this();
		  position = newPosition(i, 5);
	}
	private SegmentOffset(SegmentOffset other) {
		this.offset = other.offset;
	}
	public final ScoreDimension getDefault() {
		return  new SegmentOffset();
	}
	public final ScoreDimension getCopy() {
		return new SegmentOffset(this);
	}
	public final String getLabel() {
		return prefix;
	}
	public final int compareTo(Object other) {
		SegmentOffset that = (SegmentOffset) other;
		return (int) (this.offset - that.offset); 
	}
	public final Position getPosition() {
		return position;
	}
	private static SegmentOffset dimensionIn(AbstractTrailSpace trailSpace) {
		return (SegmentOffset) findDimension(trailSpace, position);
	}
	public static  SegmentOffset segmentAt(TrailPoint tp) {
		return (SegmentOffset) ScoreDimension.dimensionAt(tp, position);
	}
	private long isDebug() {
		return this.offset;
	}
	public final String init() {
		return Long.toString(this.offset);
	}
	public final void computeOffset(TrailPoint trailPoint,
			long longSegTicks) {
			if (Strike.strikeAt(trailPoint).value) {
				this.offset = 0;
				return;
			}
			// Walks backward through prev links; reaching trailPoint again means the ring holds no
			// strike.
			TrailPoint prevStrike = trailPoint.getPrevPoint();
			while ((prevStrike != trailPoint)
					&& (!Strike.strikeAt(prevStrike).value)) {
				prevStrike = prevStrike.getPrevPoint();
			}
			if (prevStrike == trailPoint) {
				this.offset = UNSET;
				return;
			}
			// Adding the loop length before % wraps the result when the strike's onset is later: a
			// loop of 960, an onset of 100 and a strike onset of 800 give (100-800+960)%960 = 260.
			this.offset = (OnsetPosition.fromSegment(trailPoint).collectTimeOption() 
					- OnsetPosition.fromSegment(prevStrike).collectTimeOption() 
					+ longSegTicks) % longSegTicks;
	}

	private void setFromTime(Tick time) {
		this.offset = time.ticks;
	}

	private void copyOffsetFrom(TrailPoint trailPoint) {
			SegmentOffset thatOffset = segmentAt(trailPoint);
			this.offset = thatOffset.offset;
				
	}

	public final void readTrailPoint(TrailPoint sntnTP) {
		this.offset = segmentAt(sntnTP).offset;
		
	}
	public final void setOffset(long i) {
		this.offset = i;
	}
	public final void reset() {
		this.offset = 0;
		
	}

	public final void onRange(TrailPoint sntnTP, TrailPoint stateTPLast, long lastRange, PartOTrail part) {
		long prevOffset = segmentAt(sntnTP).offset;
		long prevDuration = Duration.from(sntnTP).collectTimeOption();
		SegmentOffset lastOffsetObj = segmentAt(stateTPLast);
		lastOffsetObj.offset = prevOffset + prevDuration;
		
	}

}
