/*
 * Wraps one ScaleChord as a score dimension attached to trail spaces, found again through
 * findDimension under a static Position. That Position is built by the (int, int) constructor and
 * shared by all instances, so lookups use the one from the most recent such construction.
 */
package unnamed;

/**
 * Score dimension holding a ScaleChord.
 */
public class ScaleChordValue extends ScoreDimension {

	/**
	 * Tag used for identifying me.
	 */
	private String tag = "GtSCI:";

     /**
     * Comparison data for sorting and identification.
     */
    public ScaleChord chord;
    // Types with which I will register
    private static Position templateType;

	private static boolean assertionsDisabled
			= !ScaleChordValue.class.desiredAssertionStatus();

	/**
	 * Replaces the static templateType that every instance and dimensionIn use.
	 */
	public ScaleChordValue(int myType, int uniqueType) {
		templateType= newPosition(myType, 4);
	}

	/**
	 * The copy shares the same ScaleChord reference.
	 */
	public ScaleChordValue(ScaleChordValue that) {
		super();
		this.chord = that.chord;
	}

	@Override
    public final ScoreDimension getCopy() {
		return new ScaleChordValue(this);
	}

	@Override
	public final Position getPosition() {
		return templateType;
	}

	@Override
	public final String getLabel() {
		return tag;
	}

	/**
	 * Finds the ScaleChordValue of the given space's event.
	 */
	public static ScaleChordValue fromParam(TrailPoint dut) {
		ScaleChordValue res;
		final AbstractTrailSpace evt;
		evt=dut.getSpace();
		res= dimensionIn(evt);
		return res;
	}

	/**
	 * The cast throws ClassCastException if the dimension found has another type.
	 */
	public static ScaleChordValue dimensionIn(AbstractTrailSpace evt) {
		final ScoreDimension res;
		res=findDimension(evt,
				templateType);

		return (ScaleChordValue) res;
	}


	public final void setChord(ScaleChord chord) {

		this.chord= chord;
		if (!assertionsDisabled && this.chord==null)
			throw new AssertionError();
	}

	public final ScaleChord getChord() {
		return chord;
	}

	@Override
	public int compareTo(Object o) {
		if (!(o instanceof ScaleChordValue))
			throw new RuntimeException("Bad class: " + o);
		ScaleChordValue that = (ScaleChordValue) o;

		// Compares that's chord against this one, so sorting runs in the reverse of
		// compareScaleChord order.
		return that.chord.compareScaleChord(this.chord);
	}

	/**
	 * Returns the chord's library index as text, or "no chord" when no chord is set.
	 */
	@Override
	public final String init() {

		final String res;
		if (chord==null) {
			res = "no chord";
		} else {
			res = chord.index +"";

		}
		return res;
	}

}
