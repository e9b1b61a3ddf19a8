/*
 * Abstract ordered sequence of ints whose subclasses supply the storage. Comparison, equality and
 * hashing here depend only on size and elements, so equal tuples hash alike.
 */
package unnamed;

public abstract class IntTuple implements Comparable {

	abstract public void addElement(int arg);
	abstract public int size();
	abstract public int getElement(int index);
	abstract public IntTuple[] getChildren();
	/**
	 * Shorter tuples sort first regardless of content; between equal sizes, the first differing
	 * element decides. So {5} comes before {0, 0}, and {1, 2} comes before {1, 3}.
	 */
	public int compareTo(Object obj) {
		final IntTuple tuple2 = (IntTuple) obj;
		int diff;
		if((diff = this.size() - tuple2.size()) != 0)
			return diff;
		else {
			for(int i = 0; i < this.size(); i++) {
				if((diff = this.getElement(i) - tuple2.getElement(i)) != 0)
					return diff;
			}
			return 0;
		}
	}
	public boolean equals(Object obj) {
		if(compareTo(obj) == 0)
			return true;
		else return false;
	}
	public int hashCode() {
		int h = size();
		for(int i = 0; i < size(); i++) {
			h = 31 * h + getElement(i);
		}
		return h;
	}
	private void addAll(final IntTuple tuple2) {
		for(int i = 0; i < tuple2.size(); i++) {
			this.addElement(tuple2.getElement(i));
		}
	}
	public final boolean contains(int element2) {
		if(size() == 0)
			return false;
		for(int i = 0; i < size() && i <= element2; i++) {
			int element1 = getElement(i);
			if(element1 == element2) return true;
		}
		return false;
	}	
	/**
	 * Formats as {1, 2, 3}; an empty tuple gives {}.
	 */
	public String toString() {
		String toReturn = "{";
		for(int i = 0; i < size(); i++) {
			if(i > 0)
				toReturn  += ", ";
			toReturn += Integer.toString(getElement(i));
		}
		toReturn += "}";
		return toReturn;
	}
	
}
