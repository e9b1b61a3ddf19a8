/*
 * Two synchronized methods with empty bodies; a call only takes and releases the instance's lock.
 */
package unnamed;

public final class Gate {

	public final synchronized void close() {
	}

	public final synchronized void open() {
	}

}
