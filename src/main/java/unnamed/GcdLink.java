/*
 * Pairs a chord-sequence part with a SyncTimeline and stores the gcd of their last cycle lengths
 * and whether one length divides the other; SyncTimeline keeps one link per part, indexed by
 * tonality index.
 */
package unnamed;

final class GcdLink implements Comparable {
    ChordSequencePart track;
    boolean compatible = false;
    long gcd = 0L;
    private SyncTimeline owner;
    static final boolean assertionsOff = !SyncTimeline.class.desiredAssertionStatus();

    GcdLink(SyncTimeline owner, ChordSequencePart track) {
        this.track = track;
        long trackCycle = track.getCycleSignatures()[track.getCycleSignatures().length - 1];
        long ownerCycle = owner.getCycleLengths()[owner.getCycleLengths().length - 1];
        this.gcd = Tune.gcd(trackCycle, ownerCycle);
        // For 12 and 4 the gcd is 4 and 12 % 4 is 0, so the link is compatible; for 6 and 4 the
        // gcd is 2 and neither divides. A zero cycle length makes the modulo throw.
        this.compatible = trackCycle % ownerCycle == 0L || ownerCycle % trackCycle == 0L;
    }

    @Override
    public final int compareTo(Object other) {
        return this.track.tonalityIndex - ((GcdLink)other).track.tonalityIndex;
    }

    private int trackIndex() {
        return this.track.tonalityIndex;
    }

    @Override
    public final String toString()
    {
        return "     " + this.track.getLabel() + " gcdSC: " + this.gcd;
    }

    public final boolean verifyTune(Tune tune)
    {
        if(!assertionsOff && tune == this.track.getTune()) {
            throw new AssertionError();
        }
        return true;
    }
}
