/*
 * Receives each message that DebugUtil.log emits, already ending in a newline.
 */
package unnamed;

public interface LogSink {
	public void write(final String message);
}
