/*
 * Integer score dimension holding a channel index, with -1 meaning no value. Every instance shares
 * one static Position, written by the two-argument constructor and returned by getPosition; `of`
 * uses that position to fetch the ChannelIndex stored on a trail point. readTrailPoint copies that
 * stored value into this instance, and readFrom instead takes the chord index found in another
 * trail at the point's onset tick.
 */
package unnamed;

/**
 * Numeric index referencing a channel.
 *
 */
public class ChannelIndex extends AbstractPartBase {

	//=========================================================================

    private static String LABEL = "CPI: ";

	private static Position dimension;

    public ChannelIndex() {
        this.value = NO_VALUE;
    }

	private ChannelIndex(final ChannelIndex other) {
        this.value = other.value;
    }

	private ChannelIndex(final int val1, final int val2) {

        this();
		// dimension is static, so each call of this constructor replaces the position for all
		// ChannelIndex instances and for later `of` lookups.
		dimension = newPosition(val1, val2);
    }
    
	//=========================================================================

	@Override
	public final ScoreDimension getCopy() {
		return new ChannelIndex(this);
	}

	//=========================================================================
    
	public final ScoreDimension getCopy2() {
		return new ChannelIndex(this);
	}
    
	//=========================================================================

	@Override
	public int compareTo(final Object o) {
		// Orders by value, so 3 compared with 5 gives -2. A non-ChannelIndex argument fails the
		// cast with ClassCastException.
		return this.value - ((ChannelIndex) o).value;
	}

	//=========================================================================
    
	public static ChannelIndex of(final TrailPoint a) {

		// Checked only when assertions are enabled; otherwise a null goes straight to dimensionAt.
		assert a != null:
            "CPScChIndex: getSDimension, null argument!";

		return(ChannelIndex)
			ScoreDimension.dimensionAt(a, ChannelIndex.dimension);
	}

	//=========================================================================
    
	private int getValue() {
		return this.value;
	}

	//=========================================================================

    @Override
    public final String getLabel() {
        return ChannelIndex.LABEL;
    }

	//=========================================================================

    @Override
    public final Position getPosition() {
		return ChannelIndex.dimension;
	}

	//=========================================================================

    @Override
    public final String init() {
		// Renders the raw value in decimal, so an unset index prints as "-1".
		return Integer.toString(value);
	}

    //=========================================================================
    private final static int NO_VALUE = -1;
    public int value = NO_VALUE;

    private void readFrom
            (final TrailPoint ia, final Trail last) {
        
        // Creates a node in `last` at this point's onset tick and keeps the ChordIndex read there,
        // which ties the channel to the chord at the same moment.
        this.value =
            ChordIndex.readFrom(last.createNode
                (OnsetPosition.fromSegment(ia).ticks)).getIndex();
    }
    
	//=========================================================================

	@Override
	public final void readTrailPoint(final TrailPoint a) {

        // Copies only the int, so this instance keeps none of the stored dimension object itself.
        this.value = of(a).value;
	}

	//==========================================================
    
	public final void setValue(final int var) {
		this.value = var;
	}
    
	//=========================================================================

	private static void collectTimeOption() {
		return;
	}

	//=========================================================================

}
