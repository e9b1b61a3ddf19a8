package unnamed;

/** 
 * Levels used in intervallic consonance analysis: <p>
 * 	- Triad<br> - Chord <br> - Scale <br> - Non scale <br> - Unison.
 *  <p> 
 */
public class ConsonanceCategory implements Comparable {
	
	/**
	 * Current level of intervallic consonance.
	 */
	private int value = 0;

	/**
	 * Numeric levels of the categories.
	 */
	private static final int TRIAD_LEVEL = 4, CHORD_LEVEL = 3,
			SCALE_LEVEL = 2, NON_SCALE_LEVEL = 1, UNISON_LEVEL = 0;

	/**
	 * The intervallic consonance categories:<br>
	 *	1. Triad<br>
	 *	2. Chord<br>
	 *	3. Scale<br>
	 *	4. Non Scale<br>
	 *	5. Unison. 
	 */
	public static final ConsonanceCategory TRIAD = new ConsonanceCategory(TRIAD_LEVEL), 
			CHORD = new ConsonanceCategory(CHORD_LEVEL),
			SCALE = new ConsonanceCategory(SCALE_LEVEL),
			NON_SCALE = new ConsonanceCategory(NON_SCALE_LEVEL);
	/**
	 * UNISON is left out of VALUES, so values() never yields the unison level; fromName("U")
	 * returns it by its own check.
	 */
	private static ConsonanceCategory UNISON = new ConsonanceCategory(UNISON_LEVEL);
	/**
	 * Built by the public constructor, so DEFAULT sits at the unison level 0, the lowest.
	 */
	public static final ConsonanceCategory DEFAULT = new ConsonanceCategory();

	/**
	 * The levels returned by {@link #values()}, unison excluded.
	 */
	private static final ConsonanceCategory[] VALUES = {
		TRIAD, CHORD, SCALE, NON_SCALE
	};

	/**
	 * Constructs an instance at the unison level. 
	 */
	public ConsonanceCategory() {
		value = UNISON_LEVEL;
	}
	
	/** 
	 * Constructs an instance with the given level. 
	 * 
	 * @param value One of the predefined levels.
	 */
	private ConsonanceCategory(int value) {
		// Assertions run only with -ea; without them any int is stored and later shows as
		// "UNKNOWN" in toString.
		assert isValidLevel(value) : 
			"ConsCat: constructing from int: illegal constructor argument";
		this.value = value;
	} 

	/**
	 * Copy constructor. The copied level must be one of the
	 * predefined levels, otherwise an assertion fails. 
	 *
	 * @param value Category to copy. 
	 */
	public ConsonanceCategory(ConsonanceCategory value) {
		// A null argument throws NullPointerException when its field is read.
		assert isValidLevel(value.value) : "CC: copyconstructor: illegal constructor argument";
		this.value = value.value;
	}
	
	/**
	 * Compares two categories. If positive is returned, 
	 * this category is greater than the argument.

	 * @param value Argument to compare to
	 * @returns Difference between the level of this and the 
	 * 	level of the argument category.  
	 */
	public final int compareLevel(ConsonanceCategory value) {
		// Levels lie in 0-4, so the subtraction cannot overflow; CHORD against SCALE gives 3 - 2 =
		// 1.
		return this.value - value.value;
	}

	/**
	 * Equal iff the argument is a {@link ConsonanceCategory}
	 * of the same level. 
	 */
	@Override
	public boolean equals(Object other) {
		// instanceof is false for null, so equals(null) returns false.
		if (!(other instanceof ConsonanceCategory)) return false;
		// Equality is by level, so a copy of CHORD equals CHORD although it is a different object.
		return (compareLevel((ConsonanceCategory)other) == 0);
	}

	@Override
	public int hashCode() {
		return value;
	}

	/**
	 * True iff the this object matches 
	 * the level given by example argument.
	 * 
	 * @param example
	 * @return True iff matching status holds. 
	 */	
	private boolean matchesLevel(int example) 
	{
		return value - example == 0;
	}

	/**
	 * Returns the levels defined in this class,
	 * each being of the type ConsonanceCategory. 
	 * @return Array of defined levels.
	 */
	public static ConsonanceCategory[] values() {
		// The shared array itself is returned; writing into it changes what later calls and
		// fromName see.
		return VALUES;
	}
	
	/**
	 * Returns the default level, which is currently
	 * defined as minimum consonance. 
	 * @return Level of minimum consonance.
	 */
	private static ConsonanceCategory getDefault() {
		return DEFAULT;
	}

	/**
	 * Obtains the current value of this instance.
	 * 
	 */
	private int getValue() {
		return value;
	}
	
	/**
	 * Obtains status of intervallic consonance value
	 * @return True iff this consonance category denotes
	 * 	the lowest level. 
	 */
	public final boolean isUnison() {
		if (value == UNISON_LEVEL) return true;
		return false;
	}

	/**
	 * Checks whether given level applies to
	 * intrinsic level set.
	 * 
	 * @param value1 The value to test for membership
	 * @return {@code true} if membership relation holds.
	 */
	private static boolean isValidLevel(int value1) {
		boolean result = true;

		/* Test against all known levels */
		if (value1 != TRIAD_LEVEL &&
			value1 != CHORD_LEVEL &&
			value1 != SCALE_LEVEL &&
			value1 != NON_SCALE_LEVEL &&
			value1 != UNISON_LEVEL) {
			result = false;
		}
		return result;
	}
	
	/**
	 * Obtains the level as a {@link String}
	 * @return A string representing the level
	 * 	of this object. 
	 */
	@Override
	public String toString() {
		String str;
		switch (value){
		case TRIAD_LEVEL: str = "In triad"; break;
		case CHORD_LEVEL: str = "In chord"; break;
		case SCALE_LEVEL: str = "In scale"; break;
		case NON_SCALE_LEVEL: str = "Non scale"; break;
		case UNISON_LEVEL: str = "U"; break;
		// Reached only when a level got past the asserted constructors and setters.
		default: str = "UNKNOWN"; DebugUtil.stop();
		}
		return str;
	}

	/**
	 * Sets new value state for this object.
	 * 
	 * @param newValue New state for this instance. 
	 * 	Must be one of the predefined levels in the
	 * 	set of predefined intervallic consonances.
	 * @pre New level should be defined member of
	 * 	interval consonance categories. 
	 */
	public final void setValue(ConsonanceCategory newValue) {
		// The level is copied, not the reference; calling this on a shared constant such as CHORD
		// changes it for every user.
		int value1 = newValue.value;
		assert isValidLevel(value1) : "CC: setValue: illegal argument";
		value = value1;
	}

	/**
	 * Sets new value state for this object.
	 * 
	 * @param newValue1 New state for this instance. 
	 * 	Must be one of the predefined levels in the
	 * 	set of predefined intervallic consonances.
	 * @pre New level should be defined member of
	 * 	interval consonance categories. 
	 */
	private void setValue(int newValue1) {
		assert isValidLevel(newValue1) : "CC: setValue: illegal argument";
		value = newValue1;
	}

	
	/**
	 * Examples of usage of {@link ConsonanceCategory}.
	 */
	private static void printExamples() {
		// Logs 1 (3 - 2); the next line prints -1.
		DebugUtil.log(" " + CHORD.compareLevel(SCALE)); 
		System.out.println("" + SCALE.compareLevel(CHORD)); 
		DebugUtil.log("a++: " + 0); 
	}
	
	/** Mapping to {@link ConsonanceCategory}
	 * 
	 * @param arg {@link ConsonanceCategory} to map
	 * @return {@link #SCALE} for the non scale level,
	 * 	{@link #CHORD} otherwise.
	 */
	public static ConsonanceCategory mapCategory(ConsonanceCategory arg) {
		ConsonanceCategory result;
		// CHORD maps to CHORD and NON_SCALE to SCALE; TRIAD, SCALE and UNISON all fall to CHORD.
		// Shared instances are returned.
		switch (arg.value){
		case CHORD_LEVEL: result = CHORD; break;
		case NON_SCALE_LEVEL: result = SCALE; break;
		default: result = CHORD;
		}
		return result;
	}

	/**
	 * Creates a {@link ConsonanceCategory} from
	 * its name. If the name is unknown,
	 * an assertion will occur. 
	 * 
	 * @param name The name of the consonance
	 * 	category to build
	 * @return {@link ConsonanceCategory} built from name.
	 */
	public static ConsonanceCategory fromName(String name) {
		for (ConsonanceCategory cc : ConsonanceCategory.values()) {
			// Matches the exact, case-sensitive toString labels, for example "In chord" gives
			// CHORD.
			if (cc.toString().equals(name)) {
				return cc;
			}
		}
		if (UNISON.toString().equals(name)) {
			return UNISON;
		}
		// With assertions off, unknown names return null.
		assert false;
		return null;
	}

	@Override
	public int compareTo(Object o) {
		// A non-ConsonanceCategory argument throws ClassCastException; ordering follows level, so
		// NON_SCALE sorts before TRIAD.
		return compareLevel((ConsonanceCategory)o);
	}
}
