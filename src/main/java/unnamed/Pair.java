/*
 * Holds two objects and prints them as first:second. Only the first has a getter.
 */
package unnamed;

public final class Pair {

	public Object first;
	private Object second;

	public Pair(Object f, Object s) {
		this.first = f;
		this.second = s;
	}

	@Override
	public final String toString() {
		return first.toString() + ":" + second.toString();
	}

	public final Object getFirst() {
		return first;
	}

}
