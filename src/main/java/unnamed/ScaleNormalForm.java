/*
 * Keeps a single int as a score dimension, printed by init and ordered by subtracting values.
 * reset zeros the value and then runs the superclass reset. Copies take the int directly. The
 * static elementType is set by the two-argument constructor, and both readFrom and readTrailPoint
 * look up the registered instance through it.
 */
package unnamed;

public class ScaleNormalForm extends AbstractDimension2  {

    private int value = 0;

    @Override
    public final ScoreDimension getDefault() {
        return new ScaleNormalForm();
    }

    @Override
    public final ScoreDimension getCopy() {
        return new ScaleNormalForm(this);
    }


    @Override
    public int compareTo(Object obj) {
        assert false : "yes, this is really used!! ";
        // Subtraction: values 2 and 7 give -5; a different type throws ClassCastException.
        return (value - ((ScaleNormalForm)obj).value);
    }

    private static ScaleNormalForm readFrom(TrailPoint pSeg) {
        return (ScaleNormalForm)
            ScoreDimension.dimensionAt(pSeg, elementType);
    }

    @Override
    public final String getLabel() {
        return label;
    }

    private int isDebug() {
        return value;
    }

   @Override
    public final Position getPosition() {
        return elementType;
    }


    @Override
    public final String init() {
        return Integer.toString(value);
    }

    @Override
    public final void reset() {
        value = 0;
	// Runs after value is cleared, so the superclass reset sees value 0.
	super.reset();
    }

    @Override
    public final void readTrailPoint(TrailPoint pSeg) {
        assert false : "no u know. Trace for NPitchClassSet, normal form of scale";

        ScaleNormalForm sd = (ScaleNormalForm)
            ScoreDimension.dimensionAt(pSeg, elementType);
        // Takes only the int from the registered instance, so the two objects stay independent.
        this.value = sd.value;
    }

    private void setValue(int intValue) {
        this.value = intValue;
    }

    private static void collectTimeOption() {
    }

    static private String label = "ScNPcs";
    static private Position elementType = null;

	
    /**
     * Used by getCopy; the int is copied, and the static fields need no copying.
     */
    private ScaleNormalForm(ScaleNormalForm I) {
        value = I.value;
    }
    public ScaleNormalForm() {
    }

	public ScaleNormalForm(int index, int j) {
		assert false;
		// The second argument of newPosition is always 0 here, whatever j is.
		elementType = newPosition(index, 0);
	}
}
