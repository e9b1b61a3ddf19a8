package unnamed;

/**
 * Minimum of an integer array.
 */
public final class ArrayMinimum {

	/**
	 * Does nothing. 
	 */
	private static void init() {
	}

	/**
	 * Obtains the minimum value of an integer array. 
	 * 
	 * @param map The array to search
	 * @exception ArrayIndexOutOfBoundsException If {@code map.length == 0}
	 * @return The minimum value
	 */
	public static int minimum(final int[] map){
		if (map.length == 0) {
			// Without this check an empty array would return Integer.MAX_VALUE as its minimum.
			throw new ArrayIndexOutOfBoundsException("Empty array");
		}
		
		int min = Integer.MAX_VALUE;
		for (int curr : map){
			if (curr < min) min = curr;
		}
		return min;
	}
}
