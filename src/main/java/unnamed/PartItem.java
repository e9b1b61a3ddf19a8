/*
 * Wraps a SonPart so that a Swing list displays it by its label through toString.
 */
package unnamed;

public final class PartItem{
    private SonPart part;
    private CardinalityRankPanel owner;
    
    public PartItem(CardinalityRankPanel cardinalityPanel2, SonPart part) {
        this.part=part;
    }

    @Override
    public final String toString() {
        String dotepsn = part.getLabel();
        return dotepsn;
    }

    private double getRank() {
        return part.rank;
    }
}
