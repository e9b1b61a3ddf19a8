package unnamed;

/**
 * A pitch class in 0-11, with C as 0. Thus, e.g. D# is the same pitch class as 
 * Eb.
 */
public class PitchClass implements Comparable {
	public final static PitchClass C = new PitchClass(0);
	final static private PitchClass C_SHARP = new PitchClass(1);
	final static private PitchClass D_FLAT = new PitchClass(1); 
	public final static PitchClass D = new PitchClass(2);
	final static private PitchClass D_SHARP = new PitchClass(3);
	public final static PitchClass E_FLAT = new PitchClass(3);
	public final static PitchClass E = new PitchClass(4);
	final static private PitchClass F = new PitchClass(5);

	final static private PitchClass F_SHARP = new PitchClass(6), 
			G_FLAT = new PitchClass(6);
	
	public final static PitchClass G = new PitchClass(7);
	final static private PitchClass G_SHARP = new PitchClass(8), A_FLAT = new PitchClass(8);
	final static private PitchClass A = new PitchClass(9), 
			B_FLAT = new PitchClass(10); 
	final static private PitchClass B = new PitchClass(11);
	
	/**
	 * A fixed set representing each of the 12 pitch classes, w/ 
	 * each element corresponding to the index given by {@link #value}.
	 */
	private final static PitchClass[] PITCH_CLASSES = new PitchClass[12];
	
	static {
		// These are shared mutable instances; calling setValue on one changes what of() returns
		// everywhere.
		for (int pc = 0; pc < 12; pc++) {
			PITCH_CLASSES[pc] = new PitchClass(pc);
		}
	}
	
	/**
	 * Internal value of this pitch dass instance. 
	 */
	private int value = -1;
	
	/**
	 * Initializing the default object. C is selected as default.
	 */
	private static PitchClass DEFAULT = new PitchClass();
 
	/**
	 * Creates an instance with the value of C.
	 */
	public PitchClass() {
		setValue(0);
	}
	
	/**
	 * Creates an instance with the given value, taken modulo 12.
	 * 
	 * @param valueArg The value to set for this instance.
	 */
	public PitchClass(final int valueArg) {
		// Java's % keeps the sign, so 14 gives 2 but -1 stays -1, which the range assertion
		// rejects.
		setValue(valueArg % 12);
	}

	/**
	 * Copy constructor. Changing the value of this object does not change the
	 * content of the othere.
	 * 
	 * @param other {@link PitchClass} whose current value this should copy.
	 */
	public PitchClass(PitchClass other) {
		setValue(other.getValue());
	}

	/**
	 * Create instance with the pitch class of a pitch. 
	 * 
	 * @param absPitch The {@link Interval} value to use
	 * 	as the content of this object.
	 */
	private PitchClass(Interval absPitch) {
		final int arg = absPitch.semitones;
		// Accepted pitches lie in 0-127.
		assert arg >= 0 && arg < 128 : "";
		setValue(absPitch.semitones % 12);
	}

	
	/**
	 * Constructor from relative pitch class. As we have
	 * 0 this is identical
	 * to this object's value. 
	 * 
	 * @param arg {@link RelPitchClass}
	 */
	private PitchClass(RelPitchClass arg) {
		/*#1 check range */
		final int argVal = arg.getPitchClass();
		checkRange(argVal);
		
		/*#2  copy field over */
		this.setValue(argVal);
	}

	/**
	 * Return a pitch class corresponding to the sum of another pitch class
	 * and a relative one. 
	 * 
	 * @param base
	 * @param arg
	 */
	private PitchClass(final PitchClass base, final RelPitchClass arg) {
		/*#1 check range */
		final int baseC = base.getValue();
		checkRange(baseC);
		
		final int argVal = arg.getPitchClass();
		checkRange(argVal);
		
		/*#2  transpose copy*/
		// Example: base 10 plus 4 gives 14 % 12 = 2.
		this.setValue( (baseC + argVal) % 12);
	}
	
	/**
	 * Stores the sum of a pitch class and a relative one into
	 * the output object, replacing its value.
	 * 
	 * @param base
	 * @param arg
	 * @param output
	 */
	public static void transposeInto(final PitchClass base, final RelPitchClass arg, PitchClass output) {
		/*#1 check range */
		final int baseC = base.getValue();
		// output is overwritten in place; it may be base itself, because baseC is read before the
		// write.
		checkRange(baseC);
		
		final int argVal = arg.getPitchClass();
		checkRange(argVal);
		
		/*#2  transpose copy */  
		output.setValue( (baseC + argVal) % 12);
	}

	
	/**
	 * Asserts that the value is a valid pitch class. 
	 * 
	 * @param argVal
	 */
	private static void checkRange(final int argVal) {
		// With assertions disabled, any value passes.
		assert (argVal >= 0 && argVal < 12) :
			"PitchClass error: out of bounds: " + argVal;
	}

	
	/**
	 * Stores the distance from {@code arg} up to {@code base} into the output.
	 * 
	 * @param base
	 * @param arg
	 * @param output
	 */
	public static void intervalInto(final PitchClass base, final PitchClass arg, RelPitchClass output) {
		/*#1 check range */
		final int baseVal = base.getValue();
		// The result is (base - arg) mod 12, and the +12 keeps it non-negative: base 2, arg 9
		// gives (2 + 12 - 9) % 12 = 5.
		checkRange(baseVal);

		final int argVal = arg.getValue();
		checkRange(argVal);		
		
		/*#2: assign to param */
		output.setPitchClass(  (baseVal + 12  - argVal) % 12);
	}

	/**
	 * Difference of the values of this and the argument.
	 * 
	 * @param arg
	 * @return
	 */	
	public final int distanceTo(final PitchClass arg) {
		// A signed difference in -11..11, not reduced modulo 12: D against B gives 2 - 11 = -9.
		return this.getValue() - arg.getValue();
	}

	@Override
	public boolean equals(Object arg) {
		// instanceof is false for null, so equals(null) returns false.
		if (!(arg instanceof PitchClass)) {
			return false;
		}
		PitchClass eArg = (PitchClass)arg; 
		return (this.distanceTo(eArg) == 0);
	}

	@Override
	public int hashCode() {
		return getValue();
	}

	/**
	 * Tests whether the pitch class of a pitch equals this one. 
	 * 
	 * @param arg The pitch to check.
	 * @return {@code true} iff the pitch class of this 
	 * 	equals that of the pitch. 
	 */
	private boolean isPitch(final int arg) {
		return this.getValue() == (arg % 12);  
	}
	
	/**
	 * Tests whether a pitch class equals the current one.
	 * 
	 * @param arg
	 * @return 			true 		iff this equals arg
	 */
	private boolean isSamePitch(final PitchClass arg) {
		return this.getValue() == arg.getValue();
	}
	
	/** 
	 * Retrieve a shared instance from the set of instances representing
	 * pitch classes. 
	 */ 
	public static PitchClass of(final int value) {
		// A negative value leaves a negative index and throws ArrayIndexOutOfBoundsException.
		return PITCH_CLASSES[value % 12];
	}
	
	/**
	 * Returns the value of this pitch class, asserting that it is in range.
	 * 
	 * @return The value in 0-11  
	 */
	public final int getValue() {
		checkRange(value);
		return value;
	}

	/**
	 * Gets the lowest pitch not below the argument that has this pitch class.
	 * 
	 * @param aAbsolut The pitch to start from.
	 * @return The pitch with this pitch class; may be equal to {@code aAbsolut}.
	 */
	private int raiseTo(int aAbsolut) {
		int aNorm = aAbsolut % 12;
		// Example: E (4) from 62 (class 2) gives 62 + 4 - 2 = 64. C from 62 gives 60, which is
		// below, so 72 is returned.
		int constantPart = aAbsolut + this.getValue() - aNorm;

		/* Case: value of this greater than argument */
		if (this.getValue() >= aNorm) {
			return constantPart;
		}

		/* Case: value of this class lower than than of arg. */
		else {
			return constantPart + 12;
		}
	}
	
	/**
	 * Gets the highest pitch not above the argument that has this pitch class.
	 * 
	 * @see #raiseTo(int)
	 */	
	private int lowerTo(int p) {
		int pNorm = p % 12;
		// Example: C from 62 gives 60. E from 62 gives 64, which is above, so 52 is returned.
		int constantPart = p + this.getValue() - pNorm;
		
		/* Case: value of this smaller than argument */
		if (this.getValue() <= pNorm) {
			return constantPart;
		}
		
		/* Case: value of this greater than arg. */
		else {
			return constantPart-12;
		}
    }

	/**
	 * Creates a User-presentable text string
	 * corresponding to the state of this {@link PitchClass}.
	 * 
	 * @return The name of this pitch class, left-padded to 2 characters.
	 */
	@Override
	public String toString() {
		final String result;

		if (this.isSamePitch(C)) {
			result = "C";
		}
		else if (this.isSamePitch(C_SHARP)) {
			result = "C#";
		}
		else if (this.isSamePitch(D_FLAT)) {
			result = "Db";
		}
		else if (this.isSamePitch(D)) {
			result = "D";
		}
		else if (this.isSamePitch(D_SHARP)) {
			result = "D#";
		}
		else if (this.isSamePitch(E_FLAT)) {
			result = "Eb";
		}
		else if (this.isSamePitch(E)) {
			result = "E";
		}
		else if (this.isSamePitch(F)) {
			result = "F";
		}
		else if (this.isSamePitch(F_SHARP)) {
			result = "F#";
		}
		else if (this.isSamePitch(G_FLAT)) {
			result = "Gb";
		}
		else if (this.isSamePitch(G)) {
			result = "G";
		}
		else if (this.isSamePitch(G_SHARP)) {
			result = "G#";
		}
		else if (this.isSamePitch(A_FLAT)) {
			result = "Ab";
		}
		else if (this.isSamePitch(A)) {
			result = "A";
		}
		else if (this.isSamePitch(B_FLAT)) {
			result = "Bb";
		}
		else if (this.isSamePitch(B)) {
			result = "B";
		}
		else {
			result = "PC: Strange Value";
			assert false : "PitchClass.strange value: " + getValue();
		}
					
		return DebugUtil.padLeft(result, 2);
	}

	/**
	 * Creates a string representation corresponding to a "regular" pitch class. 
	 * The name C is returned for 0.
	 * 
	 * @param arg A {@code int}-valued argument  to be interpreted as a Pitch class.
	 * @return the name of the pitch class, or an error text for negative arguments.
	 */
	public static String nameOf(final int arg) {

		/* Normalize arg */
		final int uVal = arg % 12;

		/* Formatting */
		String result;
		switch (uVal) {
		case 0: result = "C";
		break;
		case 1: result = "C#";
		break;
		case 2: result = "D";
		break;
		case 3: result = "D#";
		break;
		case 4: result = "E";
		break;
		case 5: result = "F";
		break;
		case 6: result = "F#";
		break;
		case 7: result = "G";
		break;
		case 8: result = "G#";
		break;
		case 9: result = "A"; 
		break;
		case 10: result = "Bb"; 
		break;
		case 11: result = "B";
		break;
		default: result = "PitchClass: toString (int): Erroneus argument: " + uVal;
		break;
		}
		return result;
	}

	private static PitchClass getDefault() {
		return DEFAULT;
	}
	
	/**
	 * Sets new value-state for this object.
	 * 
	 * @param newValue New pitch class state for this instance. 
	 */
	public final void setValue(final PitchClass newValue) {
		setValue(newValue.getValue());
	}

	/**
	 * Sets new value-state for this object. The value must be in-range, that is, 
	 * below twelve and non-negative. This is checked by {@code assert}.
	 * 
	 * @param newValue New pitch class state for this instance. The value must
	 * 	be in-range, that is, below twelve and non-negative. `
	 */
	public final void setValue(final int newValue) {
		checkRange(newValue);
		this.value = newValue;
	}

	/**
	 * Logs the results of {@link #lowerTo(int)} and {@link #raiseTo(int)}
	 * for C over a range of pitches.
	 */
	private static void runExamples() {
	 
		PitchClass c = new PitchClass(PitchClass.C);
		
		DebugUtil.log("nextLower:");
		for (int i = 20; i < 100; i++) {
			DebugUtil.log("In: " + i + ", out: " + c.lowerTo(i));
		}
		
		DebugUtil.log("nextHigher:");
		for (int i = 0; i < 100; i++) {
			DebugUtil.log("In: " + i + ", out: " + c.raiseTo(i));
		}
		
	}

	/**
	 * Adds the argument to the value of this pitch class, modulo 12. 
	 *  
	 * @param delta The semitones to shift by.
	 */
	private void shift(int delta) {
		// The field is written directly without the range check; callers should keep value + delta
		// non-negative, since a negative sum stays negative.
		this.value = (value + delta) % 12;
	}
	
	/**
	 * clockwise successor
	 * 
	 * @param cur Current position from which next is given as clockwise successor.
	 * @return Integer argument incremented by 1, then to-number operation mod 12, 
	 * 	thus suitable to be used in pitch class arithmetic. 
	 */
	public static int successor(int cur){
		// 11 wraps to 0.
		return (cur+1) % 12;
	}

	@Override
	public int compareTo(Object o) {
		// A non-PitchClass argument throws ClassCastException; ordering runs from C up to B.
		return distanceTo((PitchClass) o);
	}
}
