/*
 * Orders Integer values in natural order, or reversed when ascending is false; any pair with a
 * non-Integer compares as 0.
 */
package unnamed;

import java.util.Comparator;

final class AscendingComparator implements Comparator {

	private boolean ascending;

	public AscendingComparator(boolean ascending) {
		this.ascending = ascending;
	}

	@Override
	public final int compare(Object o1, Object o2) {
		if (!(o1 instanceof Integer) || !(o2 instanceof Integer))
			return 0;
		int result = ((Integer) o1).compareTo((Integer) o2);
		return ascending ? result : -result;
	}

	@Override
	public final boolean equals(Object o) {
		if (!(o instanceof AscendingComparator))
			return false;
		AscendingComparator that = (AscendingComparator) o;
		// Two comparators are equal exactly when they share the same direction.
		if (that.ascending != this.ascending) {
			return false;
		}
		return true;
	}
}
