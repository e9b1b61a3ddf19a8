/*
 * Builds the table of score dimensions kept for one trail point. Each constructor that does not
 * copy fills one block of cells with nine dimension objects, and each object is given its block
 * number and a slot index. The copy constructor passes the existing table to the superclass
 * instead. trimSlots later drops the last slot of the first block, and describe renders the onset
 * dimension of the table.
 */
package unnamed;

/**
 * EventTypeTable describes the properties of a single event
 * (moment, beat).<br>
 * It is a AbstractTrailSpace and exists for each point on the trail.
 */
public class EventTypeTable extends AbstractTrailSpace
{

    /**
     * Slot indices that each dimension below receives together with the block number; the block
     * array built in trailToStringUnsupported has room for indices 0 to 8.
     */
    private static int PITCH_SLOT = 0;
    private static int START_SLOT = 1;
    private static int END_SLOT = 2;
    private static int GLIDE_SLOT = 3;

    private static int FLAG_SLOT = 4;
    private static int CONTROL_SLOT = 5;

    private static final int NOTE_SLOT = 6;
    private static final int VELOCITY_SLOT = 7;
    private static int PEDAL_SLOT = 8;
    private static final int EXTRA_SLOT = 9;

    public EventTypeTable()
    {
        super(1);
        trailToStringUnsupported();
    }


    public EventTypeTable(int length)
    {
        // Reserves length + 1 blocks, but only the block at the current counter is filled by the
        // call below.
        super(length + 1);
        trailToStringUnsupported();
        return;
    }

    /** Copy constructor. */
    public EventTypeTable(EventTypeTable model)
    {
        super(model);
    }


    // Creates the slot list of the current block and moves on to the next block.
    private void trailToStringUnsupported() {

        // The block array has nine entries, one for each dimension created below.
        cells[counter] = new MidiEventTarget[9];
        // PitchList goes to slot 8 (PEDAL_SLOT); its own constructor always builds its position at
        // slot 8, whatever index it is given.
        ScoreDimension StrikeList = new PitchList(counter, PEDAL_SLOT);
        setCell(StrikeList);
        ScoreDimension PitchList = new OnsetPosition(counter, PITCH_SLOT);
        setCell(PitchList);
        ScoreDimension StartList = new OffsetPosition(counter, START_SLOT);
        setCell(StartList);
        ScoreDimension EndList = new Duration(counter, END_SLOT);
        setCell(EndList);
        ScoreDimension GlideList = new Strike(counter,GLIDE_SLOT);
        setCell(GlideList);

        LongSegment FlagList = new LongSegment(counter, FLAG_SLOT);
        setCell(FlagList);
        SegmentOffset CtrlList = new SegmentOffset(counter, CONTROL_SLOT);
        setCell(CtrlList);
        Segment PedalList = new Segment(counter, NOTE_SLOT);
        setCell(PedalList);
        LastStrikeCycle OnOffList = new LastStrikeCycle(counter, VELOCITY_SLOT);
        setCell(OnOffList);
        // Advancing counter means a further call fills the next block instead of overwriting this
        // one.
        counter++;
    }


@Override
public AbstractTrailSpace copy() {
    return new EventTypeTable(this);
}

public String getTypeName()
{
    // Uses the runtime class, so a subclass reports its own name.
    String partOName = this.getClass().getName();
    return partOName;
}

@Override
public String describe() {
    return OnsetPosition.dimensionIn(this).init() + " ";
}

// Drops the last slot of the first block.
final void trimSlots() {

    ScoreDimension[] old = this.cells[0];
    // The new array is one entry shorter, so the last slot is dropped. An empty first block gives
    // a length of -1 and throws NegativeArraySizeException, and each kept entry must be a
    // MidiEventTarget or the cast fails.
    MidiEventTarget[] trimmed = new MidiEventTarget[old.length - 1];

    for(int i=0; i< trimmed.length ;i++) {
        trimmed[i] = (MidiEventTarget) old[i];
    }
    this.cells[0] = trimmed;
}
private static void dump()
{
   return;
}

}
