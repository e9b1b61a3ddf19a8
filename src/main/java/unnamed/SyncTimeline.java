/*
 * Tracks one chord-sequence part's position within its cycle lengths and classifies incoming notes
 * against four ScanTrees. Construction links this timeline to every part through a GcdLink array
 * indexed by tonality index, which gcdWith, isCompatibleWith and checkInvariant use to relate two
 * timelines' positions. setFromTicks advances and wraps the position, while syncTo sets it
 * directly and pushes the same tick to every part of the tune. classifyNote and classifyChordNote
 * reset the state, then let a preferred tree and a fallback tree raise it; classifyChordNote also
 * counts consecutive chord-rhythm matches in periodTicks.
 */
package unnamed;

import java.util.List;
import java.util.logging.Logger;

public class SyncTimeline extends MetricPosition
{
    /**
     * Shared current timeline; setInstance stores it and currentCycleLength returns it, with no
     * other logic.
     */
    private static SyncTimeline instance;
    public Progress state = Progress.NOT;
    public RhythmPart track = null;
    private GcdLink[] links;
    private int trackIndex = 0;
    private PlayerType output;
    public ScanTree noteTree;
    public ScanTree chordTree;
    private ScanTree scaleTree;
    private ScanTree rhythmTree;
    /**
     * Starts at 1000 and returns to 1000 on reset; classifyChordNote sets it to 0 on a miss and
     * counts up from there.
     */
    public long periodTicks = 1000L;
    private static boolean assertionsOff = !SyncTimeline.class.desiredAssertionStatus();

    private SyncTimeline(ChordSequencePart part, long[] cycleLengths, List list) {
        this(part, cycleLengths, list, (byte) 0);
    }

    SyncTimeline(ChordSequencePart part, long[] cycleLengths, List list, byte flag) {
        this.track = part;
        this.cycleLengths = cycleLengths;
        // Points at the last entry of cycleLengths, the same entry GcdLink reads for the owner.
        this.cycleIndex = cycleLengths.length - 1;
        this.trackIndex = part.tonalityIndex;
        // Each part's tonalityIndex must be distinct and below the list size: a repeat trips the
        // assertion when assertions are enabled, and an index out of range throws
        // ArrayIndexOutOfBoundsException.
        this.links = new GcdLink[list.size()];

        for(ChordSequencePart otherCp : (List<ChordSequencePart>) list) {
            int otherIndex = otherCp.tonalityIndex;
            if(!assertionsOff && this.links[otherIndex] != null) {
                throw new AssertionError();
            }

            // GcdLink reads this timeline's cycle lengths through getCycleLengths, which is why
            // cycleLengths is assigned before this loop.
            this.links[otherIndex] = new GcdLink(this, otherCp);
        }

    }

    public SyncTimeline(ChordSequencePart part, long [] cycleLengths, List list, AbstractTrail trail) {
        this(part, cycleLengths, list, (byte)0);
        WeightedPositionFunction function = new WeightedPositionFunction(part);
        ChordIndex chordIndex = new ChordIndex();
        Duration duration = new Duration();
        Strike strike = new Strike();
        // All four trees get the same size argument, twice the part trail's size plus three, so a
        // 10-point trail gives 23. The note and rhythm trees pass 1 where the chord and scale
        // trees pass 2.
        this.noteTree = new ScanTree(new PatternSequence(new ScoreDimension[]{strike}, new ScoreDimension[]{duration, strike}), 0, 1, (this.track.getPartOTrail().size() << 1) + 3, 0, function, trail, false);
        this.chordTree = new ScanTree(new PatternSequence(new ScoreDimension[]{chordIndex, strike}, new ScoreDimension[]{duration, strike}), 0, 2, (this.track.getPartOTrail().size() << 1) + 3, 0, function, trail, false);
        this.scaleTree = new ScanTree(new PatternSequence(new ScoreDimension[0], new ScoreDimension[]{chordIndex, strike, duration}), 0, 2, (this.track.getPartOTrail().size() << 1) + 3, 0, function, trail, false);
        this.rhythmTree = new ScanTree(new PatternSequence(new ScoreDimension[0], new ScoreDimension[]{strike, duration}), 0, 1, (this.track.getPartOTrail().size() << 1) + 3, 0, function, trail, false);
    }

    /**
     * Builds the same four trees as the public constructor, from the same arguments.
     */
    private void buildTrees(ChordSequencePart part, AbstractTrail trail) {
        WeightedPositionFunction function = new WeightedPositionFunction(part);
        ChordIndex chordIndex = new ChordIndex();
        Duration duration = new Duration();
        Strike strike = new Strike();
        this.noteTree = new ScanTree(new PatternSequence(new ScoreDimension[]{strike}, new ScoreDimension[]{duration, strike}), 0, 1, (this.track.getPartOTrail().size() << 1) + 3, 0, function, trail, false);
        this.chordTree = new ScanTree(new PatternSequence(new ScoreDimension[]{chordIndex, strike}, new ScoreDimension[]{duration, strike}), 0, 2, (this.track.getPartOTrail().size() << 1) + 3, 0, function, trail, false);
        this.scaleTree = new ScanTree(new PatternSequence(new ScoreDimension[0], new ScoreDimension[]{chordIndex, strike, duration}), 0, 2, (this.track.getPartOTrail().size() << 1) + 3, 0, function, trail, false);
        this.rhythmTree = new ScanTree(new PatternSequence(new ScoreDimension[0], new ScoreDimension[]{strike, duration}), 0, 1, (this.track.getPartOTrail().size() << 1) + 3, 0, function, trail, false);
    }

    public static SyncTimeline currentCycleLength()
    {
        return instance;
    }

    public final long gcdWith(SyncTimeline other)
    {
        // Indexed by the other timeline's trackIndex, so the other timeline must belong to a part
        // that was in this timeline's list.
        return this.links[other.trackIndex].gcd;
    }

    private int getTrackIndex()
    {
        return this.trackIndex;
    }

    public final RhythmPart getTrack()
    {
        return this.track;
    }

    public final boolean isCompatibleWith(SyncTimeline master)
    {
        return this.links[master.trackIndex].compatible;
    }

    @Override
    public final String formatPosition()
    {
        // Ticks are flushed first so the formatted position is current; toString inherits this
        // side effect.
        this.track.getTune().flushTicks();
        return Tick.formatTicks(this.getPosition());
    }

    private static String nullLabel() {
        return null;
    }

    @Override
    public String toString()
    {
        return this.track.getTune().toString() + " at " + this.formatPosition() + ", posStat: " + nullLabel() + ", s: " + this.track.state.value;
    }

    public final void checkpoint() {
    }

    private static void printTree(ScanTree tree, int index) {
        System.out.println("Print tree " + index);
        System.out.println("printTree:");
        System.out.println(tree.render());
        System.out.println("\ntoString:\n" + tree.toString());
        System.out.println("\ntreeToString:\n" + tree.render());
    }

    private String describeLinks()
    {
        String LINE_BREAK = "\n";
        String result = this.track.getTune().toString() + LINE_BREAK;

        for(GcdLink gcdLink : this.links) {
            result = result + gcdLink.toString() + LINE_BREAK;
        }

        return result;
    }

    @Override
    public final void setFromTicks(Tick newTick)
    {
        long tickValue = newTick.ticks;
        this.generatorNow += tickValue;
        this.position += tickValue;
        // The position wraps at the first cycle length: with 1920, a position of 1800 plus 240
        // gives 2040 and wraps to 120, while generatorNow keeps the unwrapped running total.
        this.position %= this.cycleLengths[0];
        this.track.getLogger();
        this.notifyListeners();
        this.formatCycles();
    }

    private Logger getLogger()
    {
        return this.track.getLogger();
    }

    public static void setInstance(SyncTimeline current)
    {
        instance = current;
    }

    private boolean checkInvariant(SyncTimeline master)
    {
        long gcd = this.links[master.trackIndex].gcd;
        String LINE_BREAK = "\n";
        // Holds when both positions agree modulo their gcd: with gcd 480, positions 960 and 1440
        // both give 0, so the check passes.
        if(!assertionsOff && this.getPosition() % gcd != master.getPosition() % gcd) {
            throw new AssertionError("Invariant violation:\nme: " + this + LINE_BREAK + "master " + master + LINE_BREAK + "gcdSC: " + gcd + LINE_BREAK + "My tick: " + this.getPosition() + LINE_BREAK + "  % gcdSC: " + this.getPosition() % gcd + LINE_BREAK + "Master tick: " + master.getPosition() + LINE_BREAK + "  % gcdSC: " + master.getPosition() % gcd);
        }
        return true;
    }

    public final void syncTo(EventTypeTable table)
    {
        long position = OnsetPosition.dimensionIn(table).ticks.ticks;
        // Sets this timeline's own position through the superclass, then sets every part's track
        // to the same tick.
        super.setPosition(position);
        this.propagateTick(position);
    }

    private void propagateTick(long tick) {
        for(SonPart part : this.track.getTune().parts) {
            // A faulted part is only reported on standard output; its track still gets the tick.
            if(!part.isNotFaulted()) {
                System.out.println("not valid part=" + part);
            }

            part.getTrack().setPosition(tick);
        }

    }

    private List getParts()
    {
        return this.track.getTune().parts;
    }

    public final void attachOutput(PlayerType newOutput)
    {
    }

    public final boolean verifyTune(Tune tune)
    {
        for(GcdLink gcd : this.links) {
            // Checks only when both this class's and GcdLink's assertion flags are on; GcdLink
            // takes its flag from this class, so the two match.
            if(!assertionsOff && !GcdLink.assertionsOff && tune == gcd.track.getTune()) {
                throw new AssertionError();
            }
        }

        return true;
    }

    public final void classifyNote(SyncTimeline master, TrailPoint note, Editor trailHead)
    {
        // State is reset before each note, so the check below sees only what the chord tree's
        // accumulate reached; the note tree runs only when that fell short of CHORD_RHY.
        this.state = Progress.NOT;
        this.chordTree.accumulate(note, master, this, trailHead, Progress.CHORD_RHY);
        if(!this.hasStateAtLeast(Progress.CHORD_RHY)) {
            this.noteTree.accumulate(note, master, this, trailHead, Progress.RHY);
        }

    }

    public final List getListeners()
    {
        return this.listeners;
    }

    public final void setPending(List pending)
    {
        this.listeners = pending;
    }

    public final String describeAt(long tick)
    {
        // Reports the position modulo tick, so tick must be nonzero.
        return this.track.getTune().toString() + " at " + getPosition() % tick + ", posStat: " + nullLabel() + ", s: " + this.track.state.value;
    }

    public final void classifyChordNote(TrailPoint chordNote, Editor trailHead, SyncTimeline master)
    {
        this.state = Progress.NOT;
        this.scaleTree.accumulate(chordNote, master, this, trailHead, Progress.CHORD_RHY);
        if(!this.hasStateAtLeast(Progress.CHORD_RHY)) {
            this.rhythmTree.accumulate(chordNote, master, this, trailHead, Progress.RHY);
        }

        // A hit from either tree counts as one more consecutive chord-rhythm match, and any miss
        // zeroes the count: three hits in a row after a miss give 3.
        if(this.hasStateAtLeast(Progress.CHORD_RHY)) {
            ++this.periodTicks;
            return;
        }
        this.periodTicks = 0L;
    }

    public final boolean hasStateAtLeast(Progress otherState)
    {
        // Ordered by Progress's compareTo, so a state counts as reached when it is equal to or
        // beyond the one asked for.
        return this.state.compareTo(otherState) >= 0;
    }

    public final void setState(Progress s)
    {
        this.state = s;
    }

    private static void checkStateOrder() {
        if(Progress.NOT.compareTo(Progress.RHY) < 0) {
            System.out.println("NOT is smaller than rhy");
        }

        if(Progress.RHY.compareTo(Progress.CHORD_RHY) < 0) {
            System.out.println("Rhy is smaller than chord_rhy");
        }

        if(Progress.NOT.compareTo(Progress.CHORD_RHY) < 0) {
            System.out.println("Not is smaller than chord_rhy");
        }

    }

    public final Progress getState() { return this.state; }

    public final long getPeriod()
    {
        return this.periodTicks;
    }

    @Override
    public final void reset()
    {
        super.reset();
        // Restored after super.reset so the period starts from its initial value rather than
        // whatever the last classification left.
        this.periodTicks = 1000L;
    }
}
