/*
 * Keeps GenStream objects in a Vector in insertion order and can return them as a typed array.
 */
package unnamed;

import java.util.Vector;

public final class GenStreamRegistry {
	private Vector streams = null;

	/**
	 * Constructor for the GenStreamRegistry object
	 */
	public GenStreamRegistry() {
		this.streams = new Vector();
	}

	private void addStream(GenStream stream) {
		streams.add(stream);
	}

	private GenStream[] getStreams() {
		// Copies each element into a new array sized to the current count, casting as it goes.
		GenStream[] retval = new GenStream[streams.size()];
		for (int i = 0; i < streams.size(); i++) {
			retval[i] = (GenStream) (streams.elementAt(i));
		}
		return retval;
	}

	private int getStreamCount() {
		return streams.size();
	}
}
