/*
 * Keeps one double per trail segment. On a struck segment, update stores the highest strike
 * velocity among the segment's pitches; on any other segment it stores the marker -5, which
 * isUndef reports and init shows as "U". The two-int constructor stores the static position at
 * mgrId and index 1 that getPosition and fromNote share. DeltaGene.update reads these values on
 * the current segment and on an earlier struck one, so they must be updated before it runs.
 */
package unnamed;

public final class ValueGene extends SingleNoteDimension {

    public double value;

    public ValueGene() {
        this.value = 0;
    }

    private ValueGene(ValueGene src) {
        this.value = src.value;
    }

    @Override
    public final ScoreDimension getDefault() {
        return new ValueGene();
    }

    @Override
    public final ScoreDimension getCopy() {
        return new ValueGene(this);
    }

    @Override
    public final String getLabel() {
        return prefix;
    }

    public final double getValue() {
        return this.value;
    }

    
    public ValueGene(int mgrId, int slotId) {
        this();
        // Every instance built this way overwrites the shared position.
        ValueGene.geneType = newPosition(mgrId, 1);
    }

    public final void copyFrom(ValueGene other) {
        this.value = other.value;
    }

    private static Position geneType = null;

    @Override
    public final Position getPosition() {
        return geneType;
    }

    public static ValueGene fromNote(TrailPoint note) {
        return (ValueGene) ScoreDimension.dimensionAt(note, geneType);
    }

    private static int unsetMarker = -5;

    @Override
    public final boolean isUndef() {
        // The double is compared exactly with the int marker, so only a stored -5.0 counts as
        // undefined.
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
    public final void update(TrailPoint note, PitchBounds conf) {
        if (Strike.strikeAt(note).value) {
            PitchList noteNotes = PitchList.fromSegment(note);
            this.value = noteNotes.maxStrikeVelocity();
        } else {
            this.value = ValueGene.unsetMarker;
        }
    }

    private void setValue(double value) {
        this.value = value;
    }

    /**
     * Goes through fromNote, so it needs the position registered and a ValueGene at that position
     * on the segment.
     */
    public static void setForNote(TrailPoint note, double value2) {
        fromNote(note).setValue(value2);
    }

    private static String prefix = "V: ";

    /**
     * A range callback leaves value unchanged.
     */
    @Override
    public final void onRange(TrailPoint prevSeg, TrailPoint seg, long start, PartOTrail trail) {}

    private static void collectTimeOption() {}
}
