/*
 * Carries one integer value for a score dimension, with -1 meaning unset. All instances share one
 * static Position. The public two-argument constructor replaces that Position, so dimensionIn and
 * getPosition depend on it having run. dimensionIn locates the instance inside a trail space by
 * that Position, and readTrailPoint copies the value from it. getCopy clones the value, and reset
 * restores -1.
 */
package unnamed;

public final class HarmonicSegment extends ScoreDimension {

    private static Position template = null;
    
    public int value = -1;
    
	// dimensional identity
    
    public static HarmonicSegment dimensionIn( AbstractTrailSpace space ) {
    	return (HarmonicSegment)findDimension( space, template);
    }
    
	public static HarmonicSegment readFrom( TrailPoint trail ) {
    	return dimensionIn( trail.getSpace() );
    }

    // construction
    
    public HarmonicSegment( int locationOrdinal, int numberChildren ) {
        // Overwrites the static Position seen by every instance.
        template = newPosition(locationOrdinal, 2);
    }

    private HarmonicSegment(HarmonicSegment c) {
    	this.value = c.value;
    }

    public HarmonicSegment() {
	}

    // methods
    
	public final int isDebug() {
        return value;
    }

    @Override
    public final Position getPosition() {
        return template;
    }

    @Override
    public final ScoreDimension getCopy() {
        return new HarmonicSegment(this);
    }

    
    private void assignValue( int value) {
        this.value = value;
    }



    @Override
    public final int compareTo(Object rhs) {
        HarmonicSegment that = (HarmonicSegment)rhs;
        // Sorts in descending order: with this at 3 and that at 5 the result is 2, so larger
        // values come first.
        return that.value - this.value;
    }

    
    @Override
    public final void readTrailPoint(TrailPoint trail) {
        HarmonicSegment thatC = HarmonicSegment.dimensionIn(trail.getSpace());
		this.value = thatC.value;
    }

	public final void setValue(int value) {
		this.value = value;
	}

    private void copyFrom(HarmonicSegment donor) {
        this.value = donor.value;
    }

    @Override
    public final String init() {
    	// Returns the value as decimal text, which is "-1" while unset.
    	return Integer.toString(value);
    }
	@Override
	public final String getLabel() {
		return "GtHFI:";
	}
	@Override
	public final void reset() {
		super.reset();
    	value = -1;
    }
}
