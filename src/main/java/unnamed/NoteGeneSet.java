/*
 * Builds the gene table that each trail segment carries. After the super call reserves the rows,
 * the constructor fills the row at counter with two pitch genes and the next row with eight genes,
 * one for each slot index 0 to 7. Each gene's constructor records the static position that its
 * class later uses in fromNote. The copy constructor leaves everything to the super copy.
 */
package unnamed;

public abstract class NoteGeneSet extends SoundingTrailSpace {
    private static final int pitchSlots = 2;
    private static int rhythmSlot = 0;
    private static int velocitySlot = 1;
    private static final int tableSize = 8;
    private static int durationSlot = 0;
    private static int ccSlot = 1;
    private static int offsetSlot = 2;
    private static int intervalSlot = 3;
    private static int registerSlot = 4;
    private static int dynamicSlot = 5;
    private static int articulationSlot = 6;
    private static int expressionSlot = 7;
 /**
  * The super call reserves pitchSlots plus cpSlots rows. This constructor fills only the first two
  * and advances counter after each one.
  */
 public NoteGeneSet(int cpSlots) {
        super(pitchSlots + cpSlots);
        this.cells[counter] = new SingleNoteDimension[pitchSlots];
        this.setCell(new AccentPosition(counter, durationSlot));
        this.setCell(new ValueGene(counter, velocitySlot));
        this.counter++;

        // The second row holds tableSize cells; for example DeltaGene goes to articulationSlot 6
        // and OffsetDimension to durationSlot 0.
        this.cells[counter] = new SingleNoteDimension[tableSize];
        this.setCell(new OffsetDimension(counter, durationSlot));
        this.setCell(new DeltaGene(counter, articulationSlot));
        this.setCell(new HprDimension(counter, offsetSlot));
        this.setCell(new StepIndexDimension(counter, intervalSlot));
        this.setCell(new Direction(counter, ccSlot));
        this.setCell(new OnCcDimension(counter, registerSlot));
        this.setCell(new OffCcValue(counter, dynamicSlot));
        this.setCell(new HighestPitchTriadTracker(counter, expressionSlot));
        this.counter++;
    }

    public NoteGeneSet(NoteGeneSet copyFrom) {
        super(copyFrom);
    }

    @Override
    public final String describe() {
        // Appends the AccentPosition and OnCcDimension text found in this table to the base
        // description.
        return super.describe() + AccentPosition.findDimension(this) + " " + OnCcDimension.dimensionIn(this) + " ";
    }

    private static void dump() {
    }
}
