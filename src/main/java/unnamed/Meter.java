package unnamed;

/**
 * The tick length of a whole note for a tune, taken from the session's common resolution (ticks
 * per quarter note).
 */
public class Meter {
	public final long ticksPerWhole;

	public Meter(long ticksPerQuarter) {
		ticksPerWhole = 4 * ticksPerQuarter;
	}
}
