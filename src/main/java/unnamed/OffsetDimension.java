/*
 * Stores the signed semitone distance between the struck intervals of the two latest struck beats
 * at or before a given beat. update walks back from that beat with getPrevPoint and checks
 * Strike.strikeAt at each point. It first finds the last struck beat, then the struck beat before
 * it, and subtracts the earlier interval from the later one. Instances stored at trail points are
 * reached through a static position that the (ordinal, length) constructor sets for all instances.
 */
package unnamed;

public final class OffsetDimension extends SingleNoteDimension
{
    private static Position dimType = null;
    private static String label = "RP: ";
    /**
     * Stays 0 until update or load runs.
     */
    public int offset = 0;

    public OffsetDimension()
    {
        offset = 0;
    }

    public OffsetDimension(int ordinal, int length)
    {
        // Runs the no-argument constructor first, so offset starts at 0 before the shared position
        // is replaced.
        this();
        dimType = newPosition(ordinal, 0);
    }

    private OffsetDimension(final OffsetDimension original)
    {
        // Private, so copies are made only through getCopy.
        this.offset = original.offset;
    }

    @Override
    public final String getLabel()
    {
        return label;
    }

    @Override
    public final int compareTo(final Object o)
    {
        final OffsetDimension other;
        other = (OffsetDimension) o;
        // Returns the raw difference, not just its sign: offsets 4 and -4 give 8.
        return this.offset - other.offset;
    }

    @Override
    public final ScoreDimension getDefault()
    {
        return new OffsetDimension();
    }

    @Override
    public final ScoreDimension getCopy()
    {
        return new OffsetDimension(this);
    }

    @Override
    public final Position getPosition()
    {
        return dimType;
    }

    public static OffsetDimension read(final TrailPoint bitIndex)
    {
        return (OffsetDimension) dimensionAt(bitIndex, dimType);
    }

    public final int isDebug()
    {
        return this.offset;
    }

    @Override
    public final String init()
    {
        // Plain decimal with no truncation or padding, so -4 gives "-4".
        return Integer.toString(offset);
    }

    private void copyFrom(OffsetDimension dim)
    {
        offset = dim.offset;
    }

    @Override
    public final void update(final TrailPoint beatIndex, final PitchBounds pitches)
    {
        Strike strike;
        final Interval high, low;
        TrailPoint walkerLast, walkerPrev;
        final AccentPosition onsetLast;
        final AccentPosition onsetPrev;
        walkerLast = beatIndex;

        // Keep walking back until the strike is true:
        do
        {
            // Starts at beatIndex itself, so a struck beatIndex ends this loop at once.
            strike = Strike.strikeAt(walkerLast);
            if (strike.value)
            {
                break;
            }
            walkerLast = walkerLast.getPrevPoint();
        }
        while (true);

        // Starts one step before the found strike so the same beat is not counted twice.
        walkerPrev = walkerLast.getPrevPoint();
        // Both walks end only on a struck beat, so at least two must exist at or before beatIndex.
        do
        {
            strike = Strike.strikeAt(walkerPrev);
            if (strike.value)
            {
                break;
            }
            walkerPrev = walkerPrev.getPrevPoint();
        }
        while (true);

        // Example: struck beats 3 and 5, with 4, 6 and 7 unstruck, and beatIndex 7 give walkerLast
        // 5 and walkerPrev 3.
        onsetLast = AccentPosition.forBeat(walkerLast);
        high = onsetLast.strike;
        onsetPrev = AccentPosition.forBeat(walkerPrev);
        low = onsetPrev.strike;

        // Later minus earlier: 64 after 60 gives 4, and 60 after 64 gives -4.
        offset = high.semitones - low.semitones;
    }

    @Override
    public final void readTrailPoint(TrailPoint bitIndex)
    {
        OffsetDimension dim = read(bitIndex);
        offset = dim.offset;
    }

    private void loadFrom(final TrailPoint bitIndex)
    {
        final OffsetDimension dim;
        dim = read(bitIndex);
        offset = dim.offset;
    }

    private void computeOffset(final Interval prev, final Interval follow)
    {
        // Same order as update: the following interval minus the previous one.
        offset = follow.semitones - prev.semitones;
    }

    private void setOffset(int val)
    {
        offset = val;
    }

    private static void collectTimeOption()
    {
    }
}
