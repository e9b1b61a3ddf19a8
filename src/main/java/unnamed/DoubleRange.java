/*
 * Holds a pair of double bounds as a score dimension, with copying, a fixed label, a text form and
 * ordering by the low bound first and the high bound second.
 */
package unnamed;

public final class DoubleRange extends ScoreDimension {

    public double low, high;
    private static String label = "DP ";

    private DoubleRange(DoubleRange other) {
        low = other.low;
        high = other.high;
    }
    public DoubleRange(double low, double high) {
        super();
        this.low = low;
        this.high = high;
    }

    @Override
    public final ScoreDimension getCopy() {
        return new DoubleRange(this);
    }

    @Override
    public final String getLabel() {
        return label;
    }

    @Override
    public final Position getPosition() {
        return null;
    }

    public final double isDebug() {
        return low;
    }

    public final double collectTimeOption() {
        return high;
    }

    @Override
    public final String init() {
        return "lo "+ Double.toString(low) + ", hi " + Double.toString(high);
    }

    @Override
    public final int compareTo(Object o) {
        final DoubleRange other = (DoubleRange) o;
        int i;
        // Math.signum turns the difference into -1, 0 or 1 before the int cast, so a gap of 0.3
        // still orders as 1 rather than truncating to 0; high only decides ties on low.
        if ((i = (int) Math.signum(low - other.low)) != 0)
            return i;
        return (int) Math.signum(high - other.high);
    }


}
