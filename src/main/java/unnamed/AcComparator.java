/*
 * Orders SonPart objects by ascending rank, returning only -1, 0 or 1 from the sign of the
 * difference of their rank values.
 */
package unnamed;

import java.util.Comparator;

public final class AcComparator implements Comparator {
	@Override
	public final int compare(Object arg0, Object arg1) {
		return compareAc((SonPart) arg0, (SonPart) arg1);
	}

	private static int compareAc(final SonPart arg0, final SonPart arg1) {
		double diff = arg0.rank - arg1.rank;
		if (diff < 0.0) {
			return -1;
		} else if (diff == 0.0) {
			return 0;
		} else {
			return 1;
		}
	}
}
