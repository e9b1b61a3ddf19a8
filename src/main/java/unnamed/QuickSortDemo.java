package unnamed;

import java.util.Arrays;

public final class QuickSortDemo {
	private static void runDemo()
	{int[] numbers=createRandomArray(20);
	System.out.println("AA"+Arrays.toString(numbers));
	quickSort(numbers, 0, numbers.length-1);
	System.out.println("OO"+Arrays.toString(numbers));
	}

private static void quickSort(final int[] numbers) {
	quickSort(numbers, 0, numbers.length - 1);
}

/**
 * Sort the range between the given indexes.
 * @param numbers
 * @param loIndex
 * @param hiIndex
 */
private static void quickSort(final int[] numbers,
		final int loIndex, 
		final int hiIndex) {
	if (loIndex < hiIndex) {
		final int midIndex;
		// Divide the list into two sublists, using the
		// last element as the "pivot".
		midIndex = partition(numbers, loIndex, hiIndex);

		System.out.println("PP"+Arrays.toString(numbers));

		// Recursively sort the two sublists.
		quickSort(numbers, loIndex, midIndex - 1);
		quickSort(numbers, midIndex + 1, hiIndex);
	}
}

/**
 * @param numbers
 * @param loIndex
 * @param hiIndex
 * @return the final index of the pivot
 */
private static int partition(final int[] numbers, final int loIndex, final int hiIndex) {
	final int pivot;
	int switchIndex;

	pivot = numbers[hiIndex];
	
	System.out.println("Pivot value: "+pivot+", loIndex: "+loIndex+", hiIndex: "+hiIndex);

	// swaps the pivot with itself
	swap(numbers, hiIndex, hiIndex);

	switchIndex = loIndex;
	for (int i = loIndex; i < hiIndex; i++) {
		// Move every element smaller than the pivot
		// to the end of the first partition.
		if (numbers[i] < pivot) {
			swap(numbers, i, switchIndex);
			switchIndex++;
		}
	}
	
// This puts the pivot between the two partitions, at its final sorted place.
swap(numbers, switchIndex, hiIndex);
	
	return switchIndex;
}


/**
	 * 
	 * @param numbers
	 * @param index1
	 * @param index2
	 * @throws ArrayIndexOutOfBoundsException if indexes out of range
	 */
	private static void swap(final int[] numbers,
			final int index1,
			final int index2) {
		final int temp = numbers[index1];
		numbers[index1] = numbers[index2];
		numbers[index2] = temp;
	}

	private static int identity(final int value) {
		return value;
	}

	
	
	/**
	 * Always returns 20 values, each from 0 to 200 inclusive.
	 */
	private static int[] createRandomArray(int threshold) {
		int[] x= new int[20];
		for (int i=0;i<x.length;i++)
		x[i]=(int) Math.round((Math.random() * 10 * 20));
			return x;
	}

}
