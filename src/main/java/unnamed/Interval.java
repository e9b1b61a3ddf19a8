package unnamed;

/**
 * Intervals, measured in semitones.
 */
public final class Interval {
	
	private static int MIN_OFFSET = -10;
	private static int MAX_SPAN = 500;
	/**
	 * Sentinel semitone values. 
	 */
	final private static int NONE = -1, UNDEFINED = -2;
	
	public int semitones = 0;
	
	public Interval() {
		super();
	}
	
	public Interval(int s) {
		semitones = s;
	}
	
	/**
	 * Copy constructor.
	 * @see #copyFrom(Interval)
	 */
	public Interval(final Interval arg) {
		semitones = arg.semitones;
	}

	/**
	 * Difference of the semitone values of this and the argument,
	 * which must be an {@link Interval}.
	 */
	public final int compareSemitones(Object arg) {
		// A null argument throws NullPointerException and another type throws ClassCastException;
		// equals checks the type before calling this.
		return semitones - ((Interval)arg).semitones;
	}

	/**
	 * Measures the distance between the pitch class of a pitch and a
	 * specified pitch class. The shorter distance is returned if the
	 * pitch moved by it in both directions stays within the range,
	 * otherwise its complement to an octave.
	 * 
	 * @param key The pitch to measure from.
	 * @param i The pitch class to measure to.
	 * @param top Upper bound of the range
	 * @param base Lower bound of the range
	 * @return distance of the two pitch classes from each other
	 */
	private static int distanceWithin(final int key, PitchClass i, final int top, final int base) {
		int keyNorm = key % 12;
		int iVal = i.getValue();
		// Example: key 14 (class 2), i = 5 gives min(3, 9) = 3. The result is 3 if 11..17 lies
		// within base..top, otherwise 9.
		int translateDist = Math.min(Math.abs(keyNorm-iVal), (keyNorm + 12) - iVal);
		if (key+translateDist <= top && key-translateDist >= base) {
			return translateDist;
		}
		else {
			return 12-translateDist;
		}
	}
	
	/**
	 * Equal iff the argument is an {@link Interval} and
	 * has the same semitone value. 
	 * 
	 * @param arg Object to compare 'this' to.
	 */
	@Override
	public final boolean equals(Object arg) {
		return arg instanceof Interval && compareSemitones(arg) == 0;
	}
	
	/**
	 * Obtain the value of this Interval. 
	 * 
	 * @return The current semitone value.
	 */
	public final int getSemitones() {
		return semitones;		
	}

	private boolean isDefined() {
		return semitones != UNDEFINED && semitones != NONE;	
	}

	private boolean isUndefined() {
		return semitones == UNDEFINED;	
	}

	private boolean equalsSemitones(final int s) {
		return s == semitones;		
	}

	/**
	 * Produce a string representation of this interval.
	 * 
	 * @return The {@link PitchClass#nameOf(int)} value
	 * 	of the inner value, followed by the octave number.
	 */
	@Override
	final public String toString() {
		return nameOf(this.semitones);
	}
	
	
	/**
	 * Get a pitch class name followed by the octave number.
	 * 
	 * @return {@link PitchClass#nameOf(int)} value followed by the octave number.  
	 */
	public static String nameOf(final int pitch) {
		final int arg = pitch;
		int priv = arg;
		int uOctave = 0;
		// Octaves count from 0: 14 gives "D1" and 60 gives "C5". Negative pitches skip the loop
		// and get PitchClass.nameOf's error text followed by 0.
		while (priv >= 12) {
			priv -= 12;
			uOctave++;
		}
		return PitchClass.nameOf(priv) + uOctave;		
	}

	/**
	 * Name of the pitch nearest to the value given.  
	 * 
	 * @param pitch
	 * @return
	 */
	public static String nameOf(final double pitch) {
		// Math.round rounds halves up, so 60.5 names pitch 61, "C#5".
		final int arg = (int)Math.round(pitch);
		return nameOf(arg);		
	}


	private static String formatAll(final int[] n) {
		String result = "";
		for (int i = 0; i < n.length; i++) {
			result += ""+nameOf(n[i]) + "; ";			
		}		
		return result;
	}
	
	/** 
	 * Set parameters to match a given interval object.
	 *  
	 * @param v {@link Interval} to copy the state of
	 */
	public final void copyFrom(final Interval v) {
		semitones = v.semitones;
	} 

	public final void setSemitones(int value) {
		semitones = value;
	}
}
