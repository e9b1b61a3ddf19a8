/*
 * Measures wall-clock milliseconds since construction or the last restart.
 */
package unnamed;

public final class Stopwatch {
	public long startTime;

	public Stopwatch() {
		startTime = System.currentTimeMillis();
	}

	public final void restart() {
		startTime = System.currentTimeMillis();
	}

	public final long elapsed() {
		return System.currentTimeMillis() - startTime;
	}
}
