package unnamed;

/**
 * Play flags, held by every player and every rhythm part. While active is set, parts of no weight
 * take part too and weights pass through unscaled by the part state. position is the tick, counted
 * from the last strike, that the wait rules measure their waits from.
 */
public class Flags {
	public boolean active;
	public long position;
}
