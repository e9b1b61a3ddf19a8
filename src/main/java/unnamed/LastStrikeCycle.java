/*
 * Holds the tick of the last strike as one score dimension. readTrailPoint copies that tick from
 * the instance stored at a segment under the shared template, and compareTo orders instances by
 * it.
 */
package unnamed;

public class LastStrikeCycle extends MidiEventTarget {

	/**
	 * Shared by all instances and null until the two-argument constructor runs, so getPosition
	 * returns null before then.
	 */
	private static Position cycleTemplate = null;


	@Override
	public final String getLabel() {

		return "LaStShCy";
	}

	@Override
	public final Position getPosition() {
		return cycleTemplate;
	}

	private long lastStrikeTick;

	@Override
	public final void readTrailPoint(TrailPoint segment) {
		assert segment != null : "Segment is null";
		lastStrikeTick = LastStrikeCycle.lastStrikeAt(segment).lastStrikeTick;
	}

	@Override
	public int compareTo(Object otherElement) {
		LastStrikeCycle other = (LastStrikeCycle) otherElement;
		// For example, ticks 120 and 100 give 20, so this instance sorts after the other.
		return (int) (this.lastStrikeTick - other.lastStrikeTick);
	}

	private static LastStrikeCycle lastStrikeAt(TrailPoint segment) {
		assert segment != null : "Segment is null";
		return (LastStrikeCycle) ScoreDimension.dimensionAt(segment, cycleTemplate);
	}

	public LastStrikeCycle() {
	}

	public LastStrikeCycle(int rhythmBits, int rhythmTableSize) {
		// cycleTemplate is static, so each construction with these arguments replaces the template
		// that getPosition and lastStrikeAt use for every instance.
		cycleTemplate = newPosition(rhythmBits, rhythmTableSize);
	}

	@Override
	public final ScoreDimension getCopy() {
		return new LastStrikeCycle(this);
	}

	/**
	 * Used by getCopy; only the tick is per instance, since the template is static.
	 */
	private LastStrikeCycle(LastStrikeCycle other) {
		lastStrikeTick = other.lastStrikeTick;
	}
}
