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
  * and advances currentRow after each one.
  */
 public NoteGeneSet(int cpSlots) {
        super(pitchSlots + cpSlots);
        // The first row has two cells: column 0 for AccentPosition and column 1 for ValueGene.
        this.cells[currentRow] = new SingleNoteDimension[pitchSlots];
        this.setCell(new AccentPosition(currentRow, durationSlot));
        this.setCell(new ValueGene(currentRow, velocitySlot));
        this.currentRow++;

        // Each of the eight columns 0 to 7 is used exactly once, so adding a dimension means
        // raising tableSize.
        this.cells[currentRow] = new SingleNoteDimension[tableSize];
        this.setCell(new OffsetDimension(currentRow, durationSlot));
        this.setCell(new DeltaGene(currentRow, articulationSlot));
        this.setCell(new HprDimension(currentRow, offsetSlot));
        this.setCell(new StepIndexDimension(currentRow, intervalSlot));
        this.setCell(new Direction(currentRow, ccSlot));
        this.setCell(new OnCcDimension(currentRow, registerSlot));
        this.setCell(new OffCcValue(currentRow, dynamicSlot));
        this.setCell(new HighestPitchTriadTracker(currentRow, expressionSlot));
        this.currentRow++;
    }

    public NoteGeneSet(NoteGeneSet copyFrom) {
        super(copyFrom);
    }

    @Override
    public final String describe() {
        return super.describe() + AccentPosition.dimensionIn(this) + " " + OnCcDimension.dimensionIn(this) + " ";
    }

    private static void dump() {
    }
}
