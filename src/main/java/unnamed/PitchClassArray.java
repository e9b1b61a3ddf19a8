package unnamed;

/**
 * An array of pitch classes, ordered first by size and then
 * element-wise.
 */
public final class PitchClassArray implements Comparable, Indexed {

	/**
	 * Underlying array implementing this object
	 */
	private int[] pitches = null;

	/**
	 * Index of this object; -1 until set.
	 */
	public int sortIndex = -1;

	/**
	 * Construct from pitches
	 * 
	 * @param pitches
	 */
	public PitchClassArray(final int[] pitches) {
		// The caller's array is kept without copying, so later writes to it change the ordering
		// and equality of this object.
		this.pitches = pitches;
	}

	/**
	 * Copy constructor.
	 * 
	 * @param orig
	 */
	private PitchClassArray(PitchClassArray orig) {
		// The copy shares the same pitches array as the original.
		this(orig.pitches);
		this.sortIndex = orig.sortIndex;
	}

	private int size() {
		return pitches.length;
	}

	/**
	 * Compares two {@link PitchClassArray}. They are equal if 
	 * they have the same size, and the same pitches at
	 * the same indices component-wise. 
	 */
	@Override
	public final int compareTo(Object arg) {
		int[] elt1 = this.pitches;
		// A non-PitchClassArray argument throws ClassCastException; equals checks the type
		// first and returns false instead.
		final int[] elt2 = ((PitchClassArray) arg).pitches;
		int len1 = elt1.length;

		/* Case: lengths differ */
		final int len2 = elt2.length;
		if (len1 != len2) {
			// Length decides first, so {0, 4, 7} sorts after {0, 7} whatever the values.
			return len1 - len2;
		}

		/* Case: lengths equal, elements differ */
		for (int i = 0; i < len1; i++) {
			if (elt1[i] != elt2[i]) {
				// Values are compared as stored, not reduced modulo 12, so 12 and 0 differ.
				return elt1[i] - elt2[i];
			}
		}
		return 0;
	}

	@Override
	public final boolean equals(Object arg) {
		if (!(arg instanceof PitchClassArray)) {
			return false;
		}
		return (compareTo(arg) == 0);
	}

	@Override
	public final int hashCode() {
		return java.util.Arrays.hashCode(pitches);
	}

	/**
	 * Getter. Returns underling array.
	 * 
	 * @return {@link #pitches}
	 */
	private int[] getPitches() {
		return pitches;
	}

	@Override
	public final int getIndex() {
		return sortIndex;
	}

	/** 
	 * Tests whether this array, transposed by a given root,
	 * contains the pitch class of a specified pitch.
	 * @param root Root giving the transposition of the stored pitch classes.
	 * @param pitch The pitch to test for containment.
	 * @return true iff the transposed array contains the pitch class of {@code pitch}
	 */
	public final boolean containsPitchClass(PitchClass root, int pitch) {
		// Example: root D (2), stored 5, pitch 19 gives (5 + 2) % 12 = 7 = 19 % 12, a match. A
		// negative pitch leaves a negative remainder and matches only a negative sum.
		final int normPitch = pitch % 12;
		final int rootVal = root.getValue();
		int[] set = pitches;
		final int size = set.length;

		/* Iterate to test membership of current pitch class */
		for (int i = 0; i < size; i++) {

			/* Take current pitch class distance */
			int normCurr = (set[i] + rootVal) % 12;

			/* Interrupt, return true upon match */
			if (normCurr == normPitch) {
				return true;
			}
		}

		/* Default: return no match */
		return false;
	}

	private boolean containsInterval(final PitchClass root, Interval arg) {
		// The interval's semitone count is tested as if it were a pitch.
		return containsPitchClass(root, arg.semitones);
	}

	/**
	 * Lists the names of the pitch classes contained in this array
	 * when transposed by the specified root.
	 * 
	 * @param refElt The root to transpose by.
	 * @return Comma-separated pitch class names. 
	 */
	private String describeFor(PitchClass refElt) {
		String result = "";
		int counter = 0;
		// All 12 classes are probed in ascending order, so the listing is sorted by pitch class
		// and free of repeats, whatever the stored order.
		for (int i = 0; i < 12; i++) {
			if (containsPitchClass(refElt, i)) {
				String element = PitchClass.nameOf(i);
				if (counter > 0) { element = ", " + element; }
				result += element;
				++counter;
			}
		}
		return result;
	}

	/**
	 * Produces current set of elements as a brace-enclosed, comma-separated list, interpreted via {@link PitchClass#nameOf(int)}.
	 * 
	 * @return The current array represented as a comma-separated list.
	 */
	@Override
	public final String toString() {
		String result = "{";
		int[] elt1 = this.pitches;
		final int len1 = elt1.length;
		for (int i = 0; i < len1; ++i) {
			result += PitchClass.nameOf(elt1[i]);
			if (i < len1 - 1) {
				result += ", ";
			}
		}
		result += "}";

		return result;
	}

	/**
	 * Formats an array of pitches like {@link #toString()}.
	 * 
	 * @param pitches The arrray to format.
	 * @return The pitches represented as a comma-separated list.
	 */
	private static String formatPitches(int[] pitches) {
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

	public final void setSortIndex(int newval) {
		this.sortIndex = newval;
	}
	
}
