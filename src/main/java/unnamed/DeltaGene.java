/*
 * Keeps one double per trail segment. On a struck segment, update sets it to that segment's
 * ValueGene value minus the ValueGene value of the nearest earlier struck segment; for example 90
 * minus 70 gives 20, so both ValueGene values need to be current first. The two-int constructor
 * stores the static position that getPosition and fromNote share, and until one instance is built
 * that way both see null. A value of exactly -5 counts as undefined and is shown as "U".
 */
package unnamed;

public final class DeltaGene extends SingleNoteDimension {
    public DeltaGene(double acc) {
        this.value = acc;
    }

    public DeltaGene() {
        this.value = 0;
    }

    private DeltaGene(DeltaGene src) {
        this.value = src.value;
    }

    @Override
    public final ScoreDimension getDefault() {
        return new DeltaGene();
    }

    @Override
    public final ScoreDimension getCopy() {
        return new DeltaGene(this);
    }

    @Override
    public final String getLabel() {
        return prefix;
    }

    public final double getValue() {
        return this.value;
    }

    
    /**
     * Each instance built this way overwrites the shared static position with i and the fixed
     * index 6, while value keeps its default 0.
     */
    public DeltaGene(int i, int j) {
        DeltaGene.geneType = newPosition(i, 6);
    }

    private static Position geneType = null;

    @Override
    public final Position getPosition() {
        return geneType;
    }

    public static DeltaGene fromNote(TrailPoint note) {
        return (DeltaGene) ScoreDimension.dimensionAt(note, geneType);
    }

    private static int unsetMarker = -5;

    @Override
    public final boolean isUndef() {
        if (this.value == unsetMarker) {
            return true;
        }
        return false;
    }

    @Override
    public final String init() {
        String str = isUndef() ? "U" : Double.toString(this.value);
        str = DebugUtil.padLeft(str, 3);
        return str;
    }

    @Override
    public final int compareTo(Object arg0) {
        // Only the sign of the difference is returned, so 3.5 against 1.0 gives 1, and a NaN on
        // either side gives 0; arg0 must be a DeltaGene or the cast throws.
        double cmp = this.value - ((DeltaGene) arg0).value;
        if (cmp < 0) {
            return -1;
        } else if (0 < cmp) {
            return 1;
        }
        return 0;
    }

    @Override
    public final void update(TrailPoint note, PitchBounds conf) {
        // On a segment without a strike the stored value is left as it was.
        if (Strike.strikeAt(note).value) {
            double v = ValueGene.fromNote(note).value;
            TrailPoint prev = note.getPrevPoint();
            // An earlier struck segment must be reachable through getPrevPoint.
            while (!Strike.strikeAt(prev).value) {
                prev = prev.getPrevPoint(); // walk back to the previous struck segment
            }
            this.setValue(v - ValueGene.fromNote(prev).value);
        }
    }

    public final void setValue(double value) {
        this.value = value;
    }

    private static void setForNote(TrailPoint note, double value) {
        DeltaGene.fromNote(note).setValue(value);
    }

    public double value;

    private static String prefix = "VD ";

    private static void collectTimeOption() {}
}
