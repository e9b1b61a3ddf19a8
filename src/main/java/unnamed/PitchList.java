/*
 * Keeps the notes that sound at one trail point in a Vector of MidiNote objects. Each note has a
 * pitch, a velocity and an offVelocity mark, and -1 in a mark means unmarked. Notes enter through
 * addNoteOn, which skips duplicate pitches, or through the mark methods, and they are read through
 * min/max scans and array snapshots. A note counts as a strike when hasVelocity is true. When a
 * segment is split, onRange clears the marks of the lower point's list and the velocities of the
 * upper point's list. All instances share one static position, so fromSegment finds a point's list
 * through the position set by the last indexed constructor.
 */
package unnamed;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Vector;

import javax.sound.midi.MidiEvent;
import javax.sound.midi.ShortMessage;

/**
 * References all the note on/off events at a given time point.
 * Either no note, or one or more notes.
 */
public class PitchList extends MidiEventTarget
{
/**
 * Static and shared: each call of the indexed constructor replaces it, and fromSegment and
 * getPosition read it.
 */
private static Position kind = null;

public Vector pitches = null;
private static String LOG_PREFIX = "PL: ";
final static boolean assertionsOff =
           !PitchList.class.desiredAssertionStatus();


public PitchList()
{
    // Starts with a capacity of 1 and grows by 1 per element.
    pitches = new Vector(1,1);
}

public PitchList(int counter, int index)
{
    this();
    // The position is always built at slot 8, whatever index is given.
    kind = newPosition(counter, 8);
}

/**
 * Each note is copied, so later changes to the original's MidiNote objects do not show in this list.
 */
private PitchList(PitchList m) {
    this();
    Iterator iter = m.pitches.iterator();
    while (iter.hasNext()) {
        MidiNote pj = (MidiNote)iter.next();
        pitches.add(new MidiNote(pj));
    }
}

@Override
public ScoreDimension getDefault() {
  return (ScoreDimension) new PitchList();
  }


@Override
public final ScoreDimension getCopy() {
    // A copy whose notes are new MidiNote objects, through the private constructor.
    return (ScoreDimension)new PitchList(this);
}

/** The pitches nearest to the given value, searched from the low and the high end. */
public final int[] nearestPitches(int pentValue) {
    // Every note is searched, not only the struck ones. With assertions off, an empty list throws
    // at elementAt(0).
    if(!assertionsOff && !hasStrike())
        throw new AssertionError("");
    int np = pitches.size();
        MidiNote  n1  = (MidiNote) pitches.elementAt(0);
        int close = n1.pitch.semitones;
        int i;
        // The forward pass keeps the first of two equally close pitches, and the backward pass
        // keeps the last. For 60 and 64 with a target of 62, both are 2 away, so the result is
        // {60, 64}; with a target of 63 both passes pick 64, so the result is {64}.
        for (i=0; i < np; i++) {
            MidiNote ntij  = (MidiNote) pitches.elementAt(i);
            if (Math.abs(pentValue - ntij.pitch.semitones)  < Math.abs(pentValue - close)) {
                close = ntij.pitch.semitones;
            }
        }
        MidiNote nnj  = (MidiNote) pitches.elementAt(np-1);
        int hclose = nnj.pitch.semitones;
        for (i=np-1; i>= 0; i--) {
            MidiNote nntij  = (MidiNote) pitches.elementAt(i);
            if (Math.abs(pentValue - nntij.pitch.semitones) < Math.abs(pentValue - hclose)) {
                hclose = nntij.pitch.semitones;
            }
        }

        if (close == hclose) {
            int close2[] = {close};
            return close2;
        } else {
            int [] close2 = {close, hclose};
            return close2;
        }
}

/** Number of notes in this list. */
/**
 * Removes the first note with the given pitch. Returns true when one was removed.
 */
public final boolean removeOffPitch(Interval pitch)
{
    Iterator iter = pitches.iterator();
    while (iter.hasNext()) {
        MidiNote note = (MidiNote)iter.next();
        if (note.pitch.compareSemitones(pitch) == 0) {
            iter.remove();
            return true;
        }
    }
    return false;
}

public final int pitchCount()
{
    return pitches.size();
}
@Override
public final String getLabel() {return LOG_PREFIX;}

public static PitchList fromSegment(TrailPoint backup)
{
    return (PitchList) dimensionAt(backup, kind) ;
}

/** best pitch for classifying onset */
public final MidiNote bestNote()
{
    // Returns the note with the highest pitch; the first of equal pitches wins, and an empty list
    // gives null.
    MidiNote ntij[] = this.toArray();
    MidiNote top = null;
    if (ntij.length > 0) {
        int low = ntij[0].pitch.semitones;
        top = ntij[0];
        for (int i = 0; i < ntij.length; i++) {
            if(low < ntij[i].pitch.semitones) {
                top = ntij[i];
                low = ntij[i].pitch.semitones;
            }
        }
    }
    return top;
}

public final int maxPitch()
{
    if(!assertionsOff && this.pitches.isEmpty() )
         throw new AssertionError("error: empty pitchVel! " );
    MidiNote ntij[] = this.toArray();

    // The starting value -10 is below any pitch, so the first note replaces it; with assertions
    // off, an empty list returns -10.
    int highest = -10;
    for (int h = 0; h < ntij.length; h++) {
        if ( highest < ntij[h].pitch.semitones) {
            highest = ntij[h].pitch.semitones;
        }
    }
    return highest;
}

/** Looks at all pitches, not only at strikes. */
public final int minPitch()
{
    if(!assertionsOff &&  this.pitches.isEmpty() )
         throw new AssertionError("error: empty pitchVel! " );
    MidiNote ntij[] = this.toArray();

    // An empty list (with assertions off) returns the start value of 500.
    int lowest = 500;
    for (int l = 0; l < ntij.length; l++) {
        if ( lowest > ntij[l].pitch.semitones) {
            lowest = ntij[l].pitch.semitones;
        }
    }
    return lowest;
}

public final int maxStrikePitch()
{
    if(!assertionsOff &&  !this.hasStrike() )
        throw new AssertionError("This is not a strike");
    MidiNote ntij[] = this.toArray();

    int highest = -10;
    for (int h = 0; h < ntij.length; h++) {
        // Only notes with a velocity count; & evaluates both sides, which gives the same result
        // for booleans. If no note has a velocity, the result stays -10.
        if ( highest < ntij[h].pitch.semitones & ntij[h].hasVelocity()) {
            highest = ntij[h].pitch.semitones;
        }
    }
    return highest;
}

public final int minStrikePitch()
{
    if(!assertionsOff &&  !this.hasStrike() )
        throw new AssertionError("This is not a strike");
    MidiNote ntij[] = this.toArray();

    int lowest = 500;
    for (int l = 0; l < ntij.length; l++) {
        if ( lowest > ntij[l].pitch.semitones & ntij[l].hasVelocity()) {
            lowest = ntij[l].pitch.semitones;
        }
    }
    return lowest;
}

public final int maxStrikeVelocity()
{
    if(!assertionsOff &&  !this.hasStrike() )
        throw new AssertionError("This is not a strike");
    MidiNote ntij[] = this.toArray();

    // If no note has a velocity, the result stays -1.
    int highest = -1;
    for (int h = 0; h < ntij.length; h++) {
        if ( highest < ntij[h].velocity & ntij[h].hasVelocity()) {
            highest = ntij[h].velocity;
        }
    }
    return highest;
}

public final int minStrikeVelocity()
{
    if(!assertionsOff &&  !this.hasStrike() )
        throw new AssertionError("This is not a strike");
    MidiNote ntij[] = this.toArray();

    int lowest = 500;
    for (int l = 0; l < ntij.length; l++) {
        if ( lowest > ntij[l].velocity& ntij[l].hasVelocity()) {
            lowest = ntij[l].velocity;
        }
    }
    return lowest;
}

public final int[] pitchValues()
{
    int[] pvl = new int[this.pitches.size()];

    for (int k = 0; k < pvl.length; k++) {
        MidiNote ntij = this.pitchAt(k);
        pvl[k] = ntij.pitch.semitones;
    }

    return pvl;

}

/**
 * Return pitches with velocities.
 */
public final int[] strikePitches()
{
    // Collects the pitches of struck notes in list order, then turns them into semitone values.
    Vector ips = new Vector();

    MidiNote notes[] = this.toArray();
    for (int i = 0; i < notes.length; i++) {
        MidiNote ntij = notes[i];
        if (ntij.hasVelocity()) {
            ips.add(ntij.pitch);
        }
    }
    Interval[] intervals = (Interval[]) ips.toArray(new Interval[ips.size()]);
    int[] sps = new int [intervals.length];

    for (int i = 0; i < sps.length; i++) {
        Interval ij = intervals[i];
        sps[i] = ij.semitones;
    }

    return sps;
}

private MidiNote pitchAt(int k)
{
    MidiNote ij = (MidiNote)(pitches.get(k));
    return ij;
}

@Override
public final Position getPosition() {return kind;}

public final MidiNote[] toArray()
{
    // A new array, but it holds the same MidiNote objects as the list.
    MidiNote[] v = new MidiNote[this.pitches.size()];
    for (int i = 0; i < v.length; i++) {
        MidiNote ntij = this.pitchAt(i);
        v[i] = ntij;
    }
    return v;
}

Vector pitchVector()
{
    // Returns the live vector, so changes through it change this list.
    return pitches;
}



private Interval firstPitchValue()
{
    MidiNote ptij = (MidiNote)(pitches.get(0));
    return ptij.pitch;
}

public final boolean containsPitchValue(int pvi)
{
    Iterator iter = pitches.iterator();
    while (true) {
        if (!iter.hasNext()) {
            return false;
        } else {
            MidiNote ntij = (MidiNote) iter.next();
            if (ntij.pitch.semitones == pvi) {
                break;
            }
        }
    }
    return true;
}

public final boolean containsPitch(Interval pi) {
    Iterator iter = pitches.iterator();
    while (true) {
        if (!iter.hasNext()) {
            return false;
        } else {
            MidiNote ntij = (MidiNote) iter.next();
            // Matches by Interval.equals, while containsPitchValue compares only semitones.
            if (ntij.pitch.equals(pi)) {
                break;
            }
        }
    }
    return true;
}

public final boolean hasAnyMarked() {
    MidiNote[] notes = this.toArray();
    int count = notes.length;
    for (int i = 0; i < count; ++i) {
        MidiNote pi = notes[i];
         // -1 means no mark; addUnmarkedPitch and clearMark use that value.
         if(pi.offVelocity != -1) {
        return true;
         }
    }
    return false;
}

public final boolean isEmptyList() {
    return pitches.isEmpty();
}

public final boolean hasStrike() {
    MidiNote pis[] = this.toArray();
    for (int i = 0; i < pis.length; i++) {
        MidiNote pi = pis[i];
        if (pi.hasVelocity()) {
            return true;
        }
    }
    return false;
}

/** Lists the sorted notes, each followed by a comma. */
@Override
public final String init()
{
    MidiNote[] pvis;
    // Sorts a copy of the notes by MidiNote's natural order, so the list itself keeps its order.
    // An empty list gives "", and two notes give "A, B, ".
    Arrays.sort(pvis = (MidiNote[]) pitches.toArray(new MidiNote[pitches.size()]));
    String str = "";
    MidiNote[] sorted = pvis;
    int count = pvis.length;
    for (int i = 0; i < count; ++i) {
        MidiNote pvi = sorted[i];
        str = str + pvi.toString() + ", ";
    }
    return str;
}

private void addPitch(MidiNote pvj) {
    pitches.add(pvj);
}

public final void setPitchMark(int i, int j) {
    Iterator iter = pitches.iterator();
    while (iter.hasNext()) {
        MidiNote entry = (MidiNote)iter.next();
        // Marks every note with this semitone value, not only the first.
        if (i == entry.pitch.semitones) {
            entry.offVelocity = j;
        }
    }
}

public final void addPitchWithMark(int i, int j)
{
    // Added without a duplicate check, unlike addNoteOn.
    this.pitches.add(new MidiNote(i,-1, j));
}

public final void addUnmarkedPitch(int i) {
    this.pitches.add(new MidiNote(i,-1, -1));
}

public final void clearMark(int i) {
    Iterator iter = this.pitches.iterator();
    while (true) {
        if (!iter.hasNext()) {
            break;
        }
        MidiNote entry = (MidiNote) iter.next();
        if (i == entry.pitch.semitones) {
            int j = -1;
            entry.offVelocity= j;
        }
    }
}

/**
 * Add this note, shifted by the given amount, if its pitch is not already there.
 */
public final void addNoteOn(MidiEvent me, int shift)
{
    ShortMessage may = (ShortMessage)(me.getMessage());
    if( !assertionsOff &&
            MidiTrail.eventType(me) != 20) {
            throw new AssertionError("PitchList: addOn: not an on event: " +
                       MidiFormatter.eventToString(me));
    }
    // The pitch is the message's first data byte plus the shift, so key 60 with a shift of 12
    // becomes 72; the second data byte becomes the note's velocity.
    int pint = may.getData1() + shift;

    Interval p = new Interval(pint);
    // A pitch that is already present is left as it is, including its velocity.
    if (!containsPitch( p )) {
        addPitch(new MidiNote(pint, may.getData2()));
    }
}

private void  clearPrimaryMarks()
{
    Vector old = this.pitches;
    this.pitches = new Vector(1,1);
    for (int k = 0; k < old.size(); k++) {
        MidiNote pvj = (MidiNote)(old.elementAt(k));
        pvj.offVelocity = -1;
        this.pitches.add(pvj);
    }
}

private void clearSecondaryMarks() {
    Vector old = this.pitches;
    this.pitches = new Vector(1,1);
    for (int k = 0; k < old.size(); k++) {
        MidiNote pvj = (MidiNote)(old.elementAt(k));
        // After this, no note in the list keeps its velocity.
        pvj.velocity = -1;
        this.pitches.add(pvj);
    }
}

/**
 * Clears the off-marks of the lower segment and the velocities of the upper one.
 */
@Override
public final void onRange(TrailPoint low, TrailPoint high, long time, PartOTrail lane)
{
    // The lists are found through the two points, not through this instance.
    PitchList lastRange = fromSegment(low);
    PitchList pl = lastRange;
    Vector old = pl.pitches;
    // The vector is rebuilt from the same MidiNote objects, so those notes are changed in place.
    pl.pitches = new Vector(1,1);
    for (int k = 0; k < old.size(); k++) {
        MidiNote pvj = (MidiNote)(old.elementAt(k));
        pvj.offVelocity = -1;
        pl.pitches.add(pvj);
    }

    PitchList hi = fromSegment(high);
    // The upper half loses its velocities.
    hi.clearSecondaryMarks();
}

/**
 * Nothing to do here.
 */
@Override
final public void reset() {}

private static void runSelfTest()
{
    PitchList pvl = new PitchList();
    MidiNote pvj = new MidiNote(60, 61, 62);
    pvl.addPitch(pvj);
    PitchList pvl2 = new PitchList(pvl);
    // Changes the original after copying, so the two log lines show whether the copy shares its
    // notes.
    pvj.velocity = 63;
    DebugUtil.log("pl: " + pvl);
    DebugUtil.log("pl2: " + pvl2);

}

}
