/*
 * Copies a list of Long into a long array of the same size, unboxing each element in order.
 */
package unnamed;

import java.util.List;

public final class LongLists {
	public static long[] toLongArray(final List<Long> longList) {
		long[] returned = new long[longList.size()];
		int index = 0;
		for(long l : longList) {
			returned[index++] = l;
		}
		return returned;
	}
}
