/*
 * Score dimension holding an index and a RelPitchClass, ordered by index and then by pitch class;
 * getCopy goes through the private copy constructor, so a copy never shares the pitch-class object
 * with its source.
 */
package unnamed;

public final class ChannelInfo extends AbstractDimension2 implements Comparable {
    private static final String PREFIX = "OCh: ";
    int index;
    RelPitchClass rrPr;
    private static final int NO_INDEX = -1;
    private static Position sharedTemplate = null;

    public ChannelInfo() {
        this.index = NO_INDEX;
        this.rrPr = null;
        this.rrPr = new RelPitchClass();
    }

    public ChannelInfo(int index, RelPitchClass rrPr) {
        this.index = NO_INDEX;
        this.rrPr = null;
        this.index = index;
        // Builds a new RelPitchClass from the argument instead of keeping the caller's reference,
        // so later changes to the caller's object don't reach this one.
        this.rrPr = new RelPitchClass(rrPr);
    }

    private ChannelInfo(ChannelInfo ocs) {
        this.index = NO_INDEX;
        this.rrPr = null;
        this.index = ocs.index;
        this.rrPr = new RelPitchClass(ocs.rrPr);
    }

    @Override
    public final ScoreDimension getCopy() {
        return new ChannelInfo(this);
    }

    private void collectTimeOption() {
        this.rrPr = new RelPitchClass();
    }

    @Override
    public final String getLabel() {
        return "OCh: ";
    }

    @Override
    public final int compareTo(Object x) {
        ChannelInfo ocs = (ChannelInfo) x;
        // Plain subtraction gives the sign: index 3 against 5 yields -2, and only equal indexes
        // fall through to the pitch-class comparison.
        int result = this.index - ocs.index;
        if(result == 0) {
            result = this.rrPr.compareTo((Object) ocs.rrPr);
        }

        return result;
    }

    public final int getIndex() {
        return this.index;
    }

    @Override
    public final Position getPosition() {
        return null;
    }

    public final RelPitchClass getRrPr() {
        return this.rrPr;
    }

    private static ChannelInfo fromNode(TrailPoint node) {
        return (ChannelInfo) ScoreDimension.dimensionAt(node, (Position) null);
    }

    @Override
    public final String init() {
        // Builds the debug text from the current index and pitch class, not from the label prefix.
        return "SCI: " + this.index + ", rRPr: " + this.rrPr;
    }

    private void setIndex(int index) {
        this.index = index;
    }

    private static void init2() {
    }
}
