/*
 * Holds a double ordered by value, with no registered position: getPosition returns null, and
 * fromNote looks up a null position.
 */
package unnamed;

public final class RatioGene extends ValueBase {
    public RatioGene() {
        this.value = 0;
    }

    private static Position geneType = null;

    @Override
    public final String getLabel() {
        return prefix;
    }

    @Override
    public final int compareTo(Object arg0) {
        RatioGene theirArg = (RatioGene) arg0;
        int size = 0;
        // A NaN on either side leaves size at 0.
        if (this.value < theirArg.value) {
            size--;
        } else if (this.value > theirArg.value) {
            size++;
        }
        return size;
    }

    @Override
    public final Position getPosition() {
        return null;
    }

    private static RatioGene fromNote(TrailPoint note) {
        return (RatioGene) ScoreDimension.dimensionAt(note, (Position) null);
    }

    public final double getValue() {
        return this.value;
    }

    @Override
    public final String init() {
        String str = Double.toString(this.value);
        // The text is cut to four characters and then padded on the right to four, so 0.125 gives
        // "0.12" and 3.0 gives "3.0" plus padding.
        if (str.length() > 4) {
            str = str.substring(0, 4);
        }
        str = DebugUtil.padRight(str, 4);
        return str;
    }

    public final void setValue(double value) {
        this.value = value;
    }

    double value;
    private final static String prefix = "AR: ";
    private static void collectTimeOption() {}
}
