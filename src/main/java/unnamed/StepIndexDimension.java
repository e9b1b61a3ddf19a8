/*
 * Stores a step index for one note, meaning the slot among equal divisions of a pitch range that
 * the struck interval falls in. Instances are found through a class-wide position that the ordinal
 * constructor sets. updateWithSteps computes the index, readTrailPoint copies it from the stored
 * instance, and init renders it as a four-character field.
 */
package unnamed;

public class StepIndexDimension extends SingleNoteDimension
{
    /**
     * Stays -1 until updateWithSteps or readTrailPoint sets it, so init then shows "-1".
     */
    private int index = -1;
    private static Position dimType = null;
    private static final String label = "HPPRC: ";

    public StepIndexDimension()
    {
    }

    public StepIndexDimension(int ordinal, int length)
    {
        dimType = newPosition(ordinal, 3);
    }

    private StepIndexDimension(StepIndexDimension original)
    {
        index = original.index;
    }

    @Override
    public final String getLabel()
    {
        return label;
    }

    @Override
    public int compareTo(Object o)
    {
        final StepIndexDimension other;
        other = (StepIndexDimension) o;
        // Negative when this index is lower, zero when equal.
        return this.index - other.index;
    }

    @Override
    public final ScoreDimension getDefault()
    {
        return new StepIndexDimension();
    }

    @Override
    public final ScoreDimension getCopy()
    {
        return new StepIndexDimension(this);
    }

    @Override
    public final Position getPosition()
    {
        return dimType;
    }

    public static StepIndexDimension read(TrailPoint bitIndex)
    {
        return (StepIndexDimension) dimensionAt(bitIndex, dimType);
    }

    private int isDebug()
    {
        return index;
    }

    @Override
    public final String init()
    {
        String sVal = Integer.toString(index);
        // Longer values are cut to their first four characters, so 12345 becomes "1234".
        if (sVal.length() > 4)
        {
            sVal = sVal.substring(0, 4);
        }
        sVal = DebugUtil.padRight(sVal, 4);
        return sVal;
    }

    private void loadFrom(final TrailPoint bitIndex)
    {
        final StepIndexDimension dim;
        dim = read(bitIndex);
        index = dim.index;
    }

    @Override
    public final void update(final TrailPoint beatIndex, final PitchBounds pitches)
    {
        // Only checks the argument type when assertions are enabled; updateWithSteps is what sets
        // the index.
        assert (pitches instanceof PitchRange) : "";
    }

    // Splits the pitch range into equal steps and stores the step the struck pitch falls in
    public final void updateWithSteps(final TrailPoint beatIndex, final PitchBounds pitches, final int steps)
    {
        final double min, max, range, stepSize;
        max = pitches.getPitchMax();
        min = pitches.getPitchMin();
        range = max - min;
        stepSize = range / steps;
        final Interval interval;
        double offset = min;
        interval = AccentPosition.forBeat(beatIndex).strike;
        final double toval;
        toval = interval.semitones;
        // Example: min 0, max 12 and steps 4 give stepSize 3. A strike of 5 semitones passes
        // boundary 3 and stops at 6 with stepIndex 2, so index is 1. Values above the last
        // boundary end at steps - 1, and steps of 1 or less gives 0.
        int stepIndex = 1;
        while(stepIndex < steps)
        {
            offset += stepSize;
            if (toval <= offset)
            {
                break;
            }
            stepIndex++;
        }
        index = stepIndex - 1;
    }

    private static void updateOf(TrailPoint bitIndex, PitchBounds pitchRange)
    {
        read(bitIndex).update(bitIndex, pitchRange);
    }

    @Override
    public final void readTrailPoint(final TrailPoint bitIndex)
    {
        final StepIndexDimension dim;
        dim = read(bitIndex);
        index = dim.index;
    }

    private void setIndex(int val)
    {
        index = val;
    }

    private static void collectTimeOption()
    {
    }
}
