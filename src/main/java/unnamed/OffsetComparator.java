package unnamed;

import java.util.Comparator;

/**
 * Orders foe balls by their angle (theta) around the circle, so the ring of foes is listed in
 * turning order.
 */
public final class OffsetComparator implements Comparator {

	@Override
	public int compare(Object o1, Object o2) {
		return Double.compare(((FoeBall) o1).theta, ((FoeBall) o2).theta);
	}
}
