/*
 * Holds a consonance category for one note position and fills it from the pitch space at a beat's
 * onset tick. Instances are looked up through read and dimensionIn by a position shared by the
 * whole class, which the ordinal constructor sets. update and onRange compute a category from the
 * struck interval and write it into the existing ConsonanceCategory via setData. readTrailPoint
 * copies the stored instance's category in.
 */
package unnamed;

public final class OnCcDimension extends SingleNoteDimension
{
    public ConsonanceCategory data = null;
    /**
     * Shared by every instance and null until the (ordinal, length) constructor runs; each such
     * call replaces it, and read, dimensionIn and getPosition all depend on it.
     */
    private static Position dimType = null;
    private static String label = "OnCC: ";
    public OnCcDimension()
    {
        data  = new ConsonanceCategory();
    }
    
    public OnCcDimension(ConsonanceCategory data)
    {
        // Keeps the caller's object itself rather than a copy, so later setData calls change that
        // object too.
        this.data = data;
    }
    
    public OnCcDimension(int ordinal, int length)
    {
        dimType = newPosition(ordinal, 4);
        data = new ConsonanceCategory();
    }
    private OnCcDimension(final OnCcDimension original)
    {
        // Copies the category so the copy and the original can change independently.
        this.data = new ConsonanceCategory(original.data);
    }

    @Override
    public final ScoreDimension getDefault()
    {
        return new OnCcDimension();
    }

    @Override
    public final ScoreDimension getCopy()
    {
        return new OnCcDimension(this);
    }

    @Override
    public final String getLabel()
    {
        return label;
    }

    @Override
    public final int compareTo(final Object o)
    {
        final OnCcDimension other;
        // Throws ClassCastException if o is not an OnCcDimension.
        other = (OnCcDimension) o;
        return data.compareLevel(other.data);
    }

    public final ConsonanceCategory isDebug()
    {
        return data;
    }

    @Override
    public final Position getPosition()
    {
        return dimType;
    }

    public static OnCcDimension read(final TrailPoint bitIndex)
    {
        return (OnCcDimension) dimensionAt(bitIndex, dimType);
    }

    public static OnCcDimension dimensionIn(final AbstractTrailSpace list)
    {
        return (OnCcDimension) findDimension(list, dimType);
    }

    @Override
    public final boolean isUndef()
    {
        return this.data.isUnison();
    }

    @Override
    public final void readTrailPoint(final TrailPoint bitIndex)
    {
        final OnCcDimension read;
        read = read(bitIndex);
        // Copies rather than shares the stored category, so a later setData here leaves the stored
        // one unchanged.
        data = new ConsonanceCategory(read.data);
    }

    private void reload(TrailPoint bitIndex)
    {
        final OnCcDimension read = read(bitIndex);
        data = new ConsonanceCategory(read.data);
    }

    @Override
    public final String init()
    {
        return data.toString();
    }

    @Override
    public final void update(final TrailPoint beatIndex, final PitchBounds pitches)
    {
        final Tick tick = OnsetPosition.fromSegment(beatIndex).ticks;
        final TrailSpaceSource curve = pitches.getSpaceSource();
        // Category of the struck interval within the curve's space at this tick
        final ConsonanceCategory category = curve.getSpaceFor(tick).categoryOfInterval(AccentPosition.forBeat(beatIndex).strike);
        this.setData(category);
    }

    public final void setData(ConsonanceCategory val)
    {
        // Writes into the current category object instead of replacing the reference.
        data.setValue(val);
    }

    private void assign(ConsonanceCategory data)
    {
        this.data = data;
    }

    private static void setValue(TrailPoint index, Interval intdata, PitchOps ops)
    {
        read(index).setData(ops.categoryOfInterval(intdata));
    }

    public static void setValueAt(TrailPoint index, int range, PitchOps ops)
    {
        read(index).setData(ops.categoryAt(range));
    }

    public static void setDataOf(TrailPoint bitIndex, ConsonanceCategory catdata)
    {
        read(bitIndex).setData(catdata);
    }


    @Override
    public final void onRange(final TrailPoint start, final TrailPoint end, long median, final PartOTrail track)
    {
        final PitchBounds pBounds;
        pBounds = (PitchBounds) track;
        // The dimension stored at end is recomputed from the strike at end; track must be a
        // PitchBounds or the cast throws ClassCastException.
        read(end).update(end, pBounds);
    }

    private static void collectTimeOption()
    {
    }

}
