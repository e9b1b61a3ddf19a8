/*
 * Per-point boolean cell telling whether a trail point carries a strike, set from its PitchList in
 * buildTrailPoint. All instances share one static Position with index 3; strikeAt returns a
 * point's Strike cell, which TrailPoint and the other cells query while walking the ring. onRange
 * clears the strike at the last state point.
 */
package unnamed;

public final class Strike extends MidiEventTarget {
	private static String prefix = "ST ";
	public static Strike TRUE = new Strike(true);
	public boolean value = false;

	private static Strike negative = new Strike(false);
	private static Position position = null;

	public Strike() {
		super();
		this.value = false;
	}
	
	private Strike(boolean b) {
		this.value = b;
	}
	public Strike(int order, int n) {
		// Replaces the class-wide position on each call; n is ignored.
		position = newPosition(order, 3);
	}
	private Strike(Strike other) {
		this.value = other.value;
	}
	public final ScoreDimension getDefault() {
		return  new Strike();
	}
	public final ScoreDimension getCopy() {
		return new Strike(this);
	}
	public final String getLabel() {
		return prefix;
	}
	/**
	 * Orders false before true, so sorted sets keyed by strike put non-strike nodes first.
	 */
	public final int compareTo(Object other) {
		Strike that = (Strike) other;
		if (this.value == that.value) return 0;
		if (this.value) return 1;
		return -1; 
	}
	public final Position getPosition() {
		return position;
	}
	private static Strike strikeOf(EventTypeTable eventTypeTable) {
		return (Strike) ScoreDimension.findDimension(eventTypeTable, position);
	}
	public static  Strike strikeAt(TrailPoint tp) {
		return (Strike) dimensionAt(tp, position);
	}

	private boolean collectTimeOption() {
		return value;
	}
	public final boolean isDebug() {
		return value;
	}
	/**
	 * One-letter text used in toString, giving for example "ST y".
	 */
	public final String init() {
		if (value) return "y";
		return "n";
	}
	public final void buildTrailPoint(TrailPoint tp) {
		PitchList plist = PitchList.fromSegment(tp);
		this.value = plist.hasStrike();
	}
	private void copyFrom(Strike thatStrike) {
		value = thatStrike.value;
	}
	final public void setDebug(boolean b) {
		this.value = b;
	}
	public final void readTrailPoint(TrailPoint sntnTP) {
		Strike thatStrike = strikeAt(sntnTP);
		copyFrom(thatStrike);
		
	}
	private void assign(boolean strike) {
		this.value = strike;
	}
	private static void setStrike(TrailPoint trailPoint,
			boolean strike) {

			strikeAt(trailPoint).assign(strike);
	}
	/**
	 * Copies the given Strike's value into the point's own cell instead of replacing the cell
	 * object.
	 */
	public static void setStrikeTo(TrailPoint trailPoint, Strike strike) {

			strikeAt(trailPoint).copyFrom(strike);
	}

	public final void onRange(TrailPoint sntnTP, TrailPoint stateTPLast, long lastRange, PartOTrail part) {
			strikeAt(stateTPLast).value = false;
		
	}
	@Override
	public final void reset() {
		this.value = false;
		
	}

}
