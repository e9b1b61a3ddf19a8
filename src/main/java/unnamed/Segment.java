/*
 * Per-point cell holding the tick length from the nearest strike at or before a trail point to
 * that point's offset, wrapping around the loop. All instances share one static Position, set by
 * the two-int constructor; segmentAt uses it to fetch the Segment cell of any TrailPoint. onRange
 * recomputes the length at both given points using the track's theme length.
 */
package unnamed;

public class Segment extends MidiEventTarget {
	
	private static Position position = null;
	public long length;

	public Segment() {
		super();
	}
	public Segment(int i, int j) {
		  // Overwrites the class-wide position on each call; j is ignored and the index is always
		  // 6.
		  position = newPosition(i, 6);
	}
	private static Segment dimensionIn(AbstractTrailSpace trailSpace) {
		return (Segment) findDimension(trailSpace, position);
	}
	public static Segment segmentAt(TrailPoint trailPoint) {
		assert trailPoint!=null:"Segment is null";
		return (Segment) ScoreDimension.dimensionAt(trailPoint, position);
	}
	private Segment(Segment other) {
		this.length = other.length;
	}

	private long isDebug() {
		return this.length;
	}
	
	public final String init() {
		return " " + this.length;
	}

	public final Position getPosition() {
		return position;
	}

	
	public final String getLabel() {
		return "ESLS";
	}
	
	public final ScoreDimension getCopy() {
		return new Segment(this);
	}

	public final void readTrailPoint(TrailPoint sntnTP) {
		Segment thatS = Segment.segmentAt(sntnTP);
		this.length = thatS.length;
		
	}

	public int compareTo(Object o) {
		Segment that = (Segment) o;
		return (int) (this.length - that.length);

	}
	public final void setLength(long i) {
		this.length = i;
	}
	/**
	 * Example: with a 960-tick loop, a strike onset at 900 and this point's offset at 120, the
	 * interval is -780, which wraps to 180. With no strike anywhere in the ring, length becomes
	 * -1.
	 */
	public final void computeLength(TrailPoint trailPoint,
			long longSegTicks) {
			assert (longSegTicks > 0);
			// nextStrike walks backward through prev links, so this is the nearest strike at or
			// before trailPoint.
			TrailPoint prevStrikeTrailPoint = trailPoint.nextStrike();
			if (prevStrikeTrailPoint == null) {
				this.length = -1;
				System.out.println("No previuos strike");
				return;
			}
			
			long prevStrikeTime = 
				OnsetPosition.fromSegment(prevStrikeTrailPoint).ticks.ticks;
			long thisTime = OffsetPosition.fromSegment(trailPoint).ticks.ticks;
			long intervalTicks = thisTime -  prevStrikeTime;
			assert (prevStrikeTime == LongSegment.fromSegment(trailPoint).value) : "thisSeg.Ost="
							+ OnsetPosition.fromSegment(trailPoint).collectTimeOption()
							+ " isStrike="
							+ (Strike.strikeAt(trailPoint)).value
							+ ", lsOst="
							+ prevStrikeTime
							+ ", LS="
							+ LongSegment.fromSegment(trailPoint).value;
			// the interval wraps around the end of the loop
			if (intervalTicks < 0) {
				assert longSegTicks > 0 : "To bad";
				intervalTicks += longSegTicks;
			}
			
			this.length = intervalTicks;
	}


	public final void buildTrailPoint(TrailPoint trailPoint) {
		assert false;
		computeLength(trailPoint, 0);
		
	}

	public final void onRange(TrailPoint sntnTP, TrailPoint stateTPLast, long lastRange, PartOTrail part) {
		RhythmPart track = part.getTrack();
		long longSegTicks = track.getThemeLength();
		segmentAt(sntnTP).computeLength(sntnTP, longSegTicks);
		segmentAt(stateTPLast).computeLength(stateTPLast, longSegTicks);		
	}
}
