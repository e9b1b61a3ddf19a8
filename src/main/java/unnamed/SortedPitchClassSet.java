package unnamed;

import java.util.Arrays;
import java.util.Iterator;
import java.util.TreeSet;

/** 
 * A set of pitch classes, normalized onto the domain 0-11, sorted in
 * ascending order and without duplicates.
 */
public class SortedPitchClassSet implements Comparable {

	/** 
	 * The pitch classes of this set, sorted.  
	 */
	int[] pitches = null;

	/**
	 * Constructs instance with specified pitches
	 * 
	 * @param pitches1 One or more elements that will be
	 * 	used as data for this instance.
	 * @pre Input argument is non-{@code null}
	 */
	public SortedPitchClassSet(final int[] pitches1) {
		// These are assertions only: without -ea, null fails with NullPointerException on the next
		// line and empty input gives an empty set.
		assert pitches1 != null : "PitchClassSet: no content: " + pitches1;
		assert pitches1.length > 0: "PitchClassSet: no content: " + pitches1.length;

		/* Sorted set filters duplicates out */
		final TreeSet<Integer> sorted = new TreeSet<Integer>();

		for (int i = 0; i < pitches1.length; i++) {
			// Java's % keeps the sign, so -1 stays -1 and sorts before 0 rather than becoming 11.
			final int norm = pitches1[i] % 12;
			Integer e = new Integer(norm);
			// Duplicates collapse after normalization, so {0, 12, 24} becomes {0}.
			sorted.add(e);
		}

		/* 
		 * Cache data */
		pitches = new int[sorted.size()];

		/* Unwrap */
		int k = 0;
		for (Iterator<Integer> iteratorD = sorted.iterator(); iteratorD.hasNext();) {
			pitches[k++] = iteratorD.next();
		}

		/* Sort in ascending order */
		Arrays.sort(pitches);
	}

	/**
	 * Constructs a set of pitch classes from an array of pitches,
	 * leaving out every pitch equal to {@code doNotInclude}.
	 * 
	 * @param pitches1 One or more elements that will be
	 * 	used as data for this instance.
	 * @param doNotInclude Pitch to skip.
	 */
	private SortedPitchClassSet(final int[] pitches1, final int doNotInclude) {

		/* Sorted set filters duplicates out */
		final TreeSet<Integer> sorted = new TreeSet<Integer>();

		// No assertions here; an empty array gives an empty set.
		for (int i = 0; i < pitches1.length; i++) {
			// Exclusion compares the raw pitch before normalization: doNotInclude 0 drops 0 but
			// keeps 12, which enters as class 0.
			final int curr = pitches1[i];
			
			/* Conditionally skip adding pitch */
			if (curr != doNotInclude) {
				final int norm = curr % 12;
				final Integer e = new Integer(norm);
				sorted.add(e);
			}
		}

		/* 
		 * Cache data */
		pitches = new int[sorted.size()];

		/* Unwrap */
		int k = 0;
		for (Iterator<Integer> iteratorD = sorted.iterator(); iteratorD.hasNext();) {
			pitches[k++] = iteratorD.next();
		}

		/* Sort in ascending order */
		Arrays.sort(pitches);
	}

	/**
	 * Copy constructor; a {@code null} argument leaves
	 * the pitches unset. 
	 * 
	 * @param arg
	 */
	private SortedPitchClassSet(SortedPitchClassSet arg) {
		// A null argument leaves pitches null, so size, compareTo and equals then throw
		// NullPointerException.
		if (arg !=  null) {
			// Deep copy, so the two sets never share an array.
			pitches = copyPitches(arg.pitches);
		}
	}

	private int size() {
		return pitches.length;
	}
	
	/**
	 * Orders by size first, then element-wise. 
	 */
	@Override
	public int compareTo(Object arg) {
		int[] elt1 = this.pitches;
		final int[] elt2 = ((SortedPitchClassSet) arg).pitches;

		/* Case: lengths differ */
		int len1 = elt1.length;
		final int len2 = elt2.length;
		if (len1 != len2) {
			// Size decides first: any 2-element set sorts before any 3-element set.
			return len1 - len2;
		}

		/* Case: lengths equal, elements differ */
		for (int i = 0; i < len1; i++) {
			if (elt1[i] != elt2[i]) {
				return elt1[i] - elt2[i];
			}
		}
		return 0;

		
	}

	@Override
	public boolean equals (Object arg) {
		if (!(arg instanceof SortedPitchClassSet)) {
			return false;
		}
		return compareTo(arg) == 0;
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(pitches);
	}

	/**
	 * getter.
	 * 
	 * @return pitches.
	 */
	final int[] getPitches() {
		// The internal array is returned; writing into it can break the sorted, duplicate-free
		// order compareTo relies on.
		return pitches;
	}

	/**
	 * Displays a series of pitches as elements in a comma-separated list, flanked by braces,
	 * interpreting each number via {@link PitchClass#nameOf(int)}.
	 * 
	 * @return The pitches represented as a comma-separated list.
	 */
	public static String formatPitches(final int pitches[]) {
		String result = "{";
		final int len1 = pitches.length;
		for (int i = 0; i < len1; ++i) {
			result += PitchClass.nameOf(pitches[i]);
			if (i < len1 - 1) {
				result += ", ";
			}
		}
		result += "}";
		return result;
	}
	
	/**
	 * Returns a fresh duplicate of an integer array.
	 */
	private static int[] copyPitches(int[] base) {
		final int[] result = new int[base.length];
		for (int i = 0; i < result.length; i++) {
			result[i] = base[i];
		}
		return result;
	}

	@Override
	public String toString() {
		return "PitchClassSet [intArray=" + Arrays.toString(pitches) + "]";
	}
	
	/** 
	 * Tests whether the pitch class of a pitch is contained in this Pitch Class Set.
	 * 
	 * @param pitch
	 * @return True iff pitch belongs to set.
	 */
	private boolean containsPitch(final int pitch) {
		// A negative pitch leaves a negative remainder and matches only a negative stored class.
		final int orPitch = pitch % 12;
		
		for (int alpha: pitches) {
			if (orPitch == alpha) {
				return true;
			}
		}
		
		return false;
	}

}
