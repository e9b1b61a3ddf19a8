/*
 * Stores a per-note value that update derives from the struck interval's semitones and the pitch
 * bounds' min and max through Interpolation.inverseLerp. The static position set by the (ordinal,
 * length) constructor is shared by every instance. read, updateOf and readTrailPoint find the
 * stored dimension at a trail point through that position, so that constructor must run first.
 */
package unnamed;

public final class HprDimension extends SingleNoteDimension
{
    /**
     * Stays -1 until update or setValue runs.
     */
    public double value = -1;
    private static Position dimType = null;
    private static final String label = "HPR: ";
    public HprDimension()
    {
    }

    public HprDimension(int ordinal, int length)
    {
        // Overwrites the shared static position, so each later call replaces it for all instances.
        dimType = newPosition(ordinal, 2);
    }

    /**
     * Copies only value; the position is static and shared.
     */
    public HprDimension(HprDimension original)
    {
        value = original.value;
    }

    @Override
    public final String getLabel()
    {
        return label;
    }

    /**
     * Uses only < and >, so a NaN value compares equal to anything.
     */
    @Override
    public final int compareTo(Object o)
    {
        final HprDimension other;
        other = (HprDimension) o;
        if (this.value < other.value)
        {
            return -1;
        }
        if (this.value > other.value)
        {
            return 1;
        }
        return 0;
    }

    @Override
    public final ScoreDimension getDefault()
    {
        return new HprDimension();
    }

    @Override
    public final ScoreDimension getCopy()
    {
        return new HprDimension(this);
    }

    @Override
    public final Position getPosition()
    {
        return dimType;
    }

    public static HprDimension read(TrailPoint bitIndex)
    {
        return (HprDimension) dimensionAt(bitIndex, dimType);
    }

    public final double isDebug()
    {
        return this.value;
    }


    @Override
    public final String init()
    {
        // The default -1 gives "-1.0", which is already four characters, and 0.123456 is cut to
        // "0.12"; shorter strings such as "0.5" go to padRight with width 4.
        String sVal = Double.toString(value);
        if (sVal.length() > 4)
        {
            sVal = sVal.substring(0, 4);
        }
        sVal = DebugUtil.padRight(sVal, 4);
        return sVal;
    }

    @Override
    public final void readTrailPoint(final TrailPoint bitIndex)
    {
        final HprDimension dim;
        dim = read(bitIndex);
        // Copies only the number, so this instance shares no state with the one that was read.
        value = dim.value;
    }

    @Override
    public final void update(final TrailPoint beatIndex, final PitchBounds pitches)
    {
        final double min, max;
        max = pitches.getPitchMax();
        min = pitches.getPitchMin();
        final Interval interval;
        interval = AccentPosition.forBeat(beatIndex).strike;
        value = Interpolation.inverseLerp(min, max, interval.semitones);
    }

    public static void updateOf(TrailPoint bitIndex, PitchBounds pitchRange)
    {
        // Calls update on whatever read returns for this point, not on a new instance.
        read(bitIndex).update(bitIndex, pitchRange);
    }

    private void restore(TrailPoint bitIndex)
    {
        final HprDimension dim = read(bitIndex);
        value = dim.value;
    }

    public final void setValue(double val)
    {
        value = val;
    }
}
