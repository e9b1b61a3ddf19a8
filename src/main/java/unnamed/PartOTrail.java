/*
 * Holds the segments of one rhythm part as a trail of points over a score whose length wraps all
 * times, and answers time-based questions about them. locateSegment maps a tick to the point whose
 * onset-to-offset range covers it. It walks forward from a cursor and leaves the cursor at the
 * point it found, so lookups in rising order take few steps. Strike flags mark the boundary
 * points, and the gap methods and boundary finders walk between them, adding the score length to
 * negative differences. synchronize cuts segments at stepper ticks through splitSegment, which
 * lets each slot's dimension divide its own data, and mergeNonStrikes folds non-strike points into
 * the point before them.
 */
package unnamed;

import java.util.Iterator;
import java.util.logging.Logger;

/**
 * A score lane computed from a Midi track.
 *
 */
public class PartOTrail extends AbstractTrail
{
    public Tune score;
    private RhythmPart track;
    private EventTypeTable types;
    /**
     * startTick and endTick start at UNSET_TICK, a negative value that no real tick takes;
     * loopTick is not set in the constructor, so it starts at 0.
     */
    protected long startTick;
    protected long loopTick;
    protected long endTick;
    private static final long UNSET_TICK = -23456L;
    /**
     * These counters are static, so they add up the lookups of every instance; getLoopStats
     * divides them.
     */
    private static long callCount;
    private static long loopCount;
    /**
     * The assertion checks in this class run only when assertions are enabled for it.
     */
    private static boolean assertionsOff = !PartOTrail.class.desiredAssertionStatus();

    /** Average number of search steps per segment lookup. */
    public static String getLoopStats()
    {
        // With 30 loop steps over 10 calls this gives "Loops/call=3.0"; before any call it is
        // 0.0/0, which prints NaN.
        return "Loops/call=" + (float) ((double) loopCount / callCount);
    }

    public PartOTrail(Tune sc, RhythmPart tr, EventTypeTable typ)
    {
        super();
        score = sc;
        track = tr;
        types = typ;
        startTick= UNSET_TICK;
        endTick = UNSET_TICK;
    }


    public final Logger getLogger()
    {
        return track.getLogger();
    }

    /** Look for segment to which the argument belongs */
    public final TrailPoint locateSegment(long time)
    {
        long len = this.getLength();
        // With a length of 960, a time of -120 becomes 840 and a time of 1000 becomes 40. A time
        // below -len stays negative, because Java's % keeps the sign of the dividend, and a length
        // of 0 throws ArithmeticException.
        long value = (time + len) % len;  // walk it into range

        Tick t = Tick.getZero();
        Tick tij;
        t.ticks = value;
        TrailPoint ptij = getCursor();

// look between onset and offset
        tij = (OnsetPosition.fromSegment(ptij)).ticks;
        long ost = tij.ticks;
        tij = (OffsetPosition.fromSegment(ptij)).ticks;
        long off = tij.ticks;

        // Walks forward until onset <= value < offset; the loop ends only when such a point is
        // found.
        while (ost > value || value >= off) {
            ptij = ptij.getNextPoint();
            tij = (OnsetPosition.fromSegment(ptij)).ticks;
            ost = tij.ticks;
            tij = (OffsetPosition.fromSegment(ptij)).ticks;
            off = tij.ticks;
            loopCount += 1;
        }
        callCount += 1;
        // Keeping the point found as the cursor makes the next search start here, not at the head.
        setCursor(ptij);
        // Onset and offset are re-read after setCursor, so the check below sees the segment as it
        // is after that call.
        tij = (OnsetPosition.fromSegment(ptij)).ticks;
        ost = tij.ticks;
        tij = (OffsetPosition.fromSegment(ptij)).ticks;
        off = tij.ticks;
        if (!assertionsOff &&
                (ost > value || value >= off)) {
                throw new AssertionError(
                this.score.getName() + "." +
                        this.track.getLabel() +
                        ", PartOTrail: getPoint: error, ost: " + ost +
                                ", time: " + value + ", off: " + off);
        }
        return ptij;
    }

    /** Locate responsible segment from abstract time index. */
    @Override
    public final TrailPoint createNode(Tick t)
    {
        return locateSegment(t.ticks);
    }

    /**
     * Starts at the point before backup, so backup itself is never returned. The walk stops only
     * at a strike point.
     */
    public static TrailPoint findPreviousBoundary(TrailPoint backup)
    {
        for (TrailPoint ptij = backup.getPrevPoint(); ; ptij = ptij.getPrevPoint()) {
            if ((Strike.strikeAt(ptij)).value) {
                return ptij;
            }
        }
    }

    public static TrailPoint findNextBoundary(TrailPoint fwd)
    {
        // Same search forward, starting after fwd.
        for (TrailPoint ptij = fwd.getNextPoint(); ; ptij = ptij.getNextPoint()) {
            if ((Strike.strikeAt(ptij)).value) {
                return ptij;
            }
        }
    }

    public static TrailPoint findBoundaryFrom(TrailPoint bk)
    {
        // Unlike findPreviousBoundary, this checks bk itself first, so a strike point returns
        // itself.
        for (TrailPoint ptij = bk; ; ptij = ptij.getPrevPoint()) {
            if ((Strike.strikeAt(ptij)).value)
                 {
                return ptij;
            }
        }
    }

    /** return the partOTrail's maximum number of simultaneous pitches */
    public final int maxPitchCount()
    {
        // Stays 0 if the trail has no points.
        int mx = 0;
        Iterator iter = iterator();
        while (iter.hasNext()) {
            TrailPoint tp = (TrailPoint) iter.next();
            PitchList pl = PitchList.fromSegment(tp);
            int sz = pl.pitches.size();
            if (sz > mx) {
                mx = sz;
            }
        }
        return mx;
    }

    public final long getStartTick()
    {
        return startTick;
    }

    public final long getLoopTick()
    {
        return loopTick;
    }

    public final long getEndTick()
    {
        return endTick;
    }

    public final long getLastTime()
    {
        long times[] = this.track.getCycleSignatures();
        // An empty signature array throws ArrayIndexOutOfBoundsException here.
        return times[times.length - 1];
    }

    public final RhythmPart getTrack()
    {
        return track;
    }

    public final Tune getScore()
    {
        return score;
    }

    public final long getLength()
    {
        return getScore().getLength();
    }

    public final String getScoreName()
    {
        return this.score.name;
    }

    public final String notImplemented()
    {
        // Reports the runtime class; if stopWithMessage returns, the caller gets null.
        DebugUtil.stopWithMessage("NI " + getClass().toString());
        return null;
    }

    /** Minimum time interval between successive strikes. */
    protected final long minGap()
    {
        long largest = getLength();
        int numStrikes = 0;
        Iterator iter = iterator();
        while (iter.hasNext()) {
            TrailPoint ptij = (TrailPoint) iter.next();
            Strike tyij = Strike.strikeAt(ptij);
            if (tyij.value) {
                numStrikes++;
            }
        }
        // With no strike or only one, there is no interval to measure, so the full score length is
        // returned.
        if (numStrikes <= 1) {
            return largest;
        } else {
            long minDelta = largest;
            iter = iterator();
            while (iter.hasNext()) {
                TrailPoint ptij = (TrailPoint) iter.next();
                Strike tyij = Strike.strikeAt(ptij);
                if (tyij.value) {
                    TrailPoint nptj = ptij.getNextPoint();
                    Strike ntyij;
                    // Walks to the next strike point after ptij, whichever comes first; the walk
                    // ends only when one is found.
                    while (true) {
                        ntyij = Strike.strikeAt(nptj);
                        if (ntyij.value) {
                            break;
                        } else
                            nptj = nptj.getNextPoint();
                    }

                    long delta = (OnsetPosition.fromSegment(nptj)).
                        collectTimeOption() -
                        (OnsetPosition.fromSegment(ptij)).collectTimeOption();
                    // A strike followed, past the end of the score, by the first strike gives a
                    // negative difference. With a length of 960 and onsets at 900 and 60, the
                    // difference is -840, and adding 960 gives 120.
                    if (delta < 0) {
                        delta = delta + getLength();
                    }
                    if (delta < minDelta) {
                        minDelta = delta;
                    }
                }
            }
            return minDelta;
        }
    }

    /** Minimum time from the start of a marked note to the end of its segment. */
    protected final long minTickGap()
    {
        long largest = getLength();
        long minDelta = largest;
        Iterator iter = iterator();
        outer:
        while (iter.hasNext()) {
            TrailPoint ptij = (TrailPoint) iter.next();
            PitchList tyij = PitchList.fromSegment(ptij);
            // Only points that hold at least one note with a mark (offVelocity not -1) are
            // measured.
            if (!tyij.hasAnyMarked()) {
                continue outer;
            }
            // The strike at or before this point gives the onset to measure from.
            TrailPoint nptj = PartOTrail.findBoundaryFrom(ptij);
            long ost = (OnsetPosition.fromSegment(nptj)).collectTimeOption();
            long off = (OffsetPosition.fromSegment(ptij)).ticks.ticks;
            long delta = off - ost;
            // With a length of 960, a strike onset of 900 and an offset of 60, the difference is
            // -840, which becomes 120.
            if (delta < 0) {
                delta = delta + largest;
            }
            if (delta < minDelta) {
                minDelta = delta;
            }
        }
        return minDelta;
    }

    /** Maximum time interval between successive strikes. */
    protected final long maxGap()
    {
        long largest = getLength();
        int numStrikes = 0;
        Iterator iter = iterator();
        while (iter.hasNext()) {
            TrailPoint ptij = (TrailPoint) iter.next();
            Strike tyij = Strike.strikeAt(ptij);
            if (tyij.value) {
                numStrikes++;
            }
        }
        // With no strike or a single one the result stays the score length; with more strikes it
        // starts at 0 so that any real interval replaces it.
        long largestDelta = largest;
        if (numStrikes > 1) {
            largestDelta = 0;
        }
        iter = iterator();
        while (iter.hasNext()) {
            TrailPoint ptij = (TrailPoint) iter.next();
            Strike tyij = Strike.strikeAt(ptij);
            if (tyij.value) {
                TrailPoint nptj = ptij.getNextPoint();
                Strike ntyij;
                while (true) {
                    ntyij = Strike.strikeAt(nptj);
                    if (ntyij.value) {
                        break;
                    } else
                        nptj = nptj.getNextPoint();
                }
                long delta = (OnsetPosition.fromSegment(nptj)).
                    collectTimeOption() -
                    (OnsetPosition.fromSegment(ptij)).collectTimeOption();
                if (delta < 0) {
                    delta = delta + getLength();
                }
                if (delta > largestDelta) {
                    largestDelta = delta;
                }
            }
        }
        return largestDelta;
    }

    /** Return PartOTrail description */
    @Override
    public String toString()
    {
        // Abstract times are flushed first so that the listing shows current values.
        getScore().flushTicks();
        String txt = (this.getClass().getName()) + ": " + this.size() + " points\n";
        return getScoreName() + " " + txt + super.toString();
    }

    /** Removes every non-strike segment, extending the previous segment's offset by its duration. */
    public final void mergeNonStrikes()
    {
        Iterator iter = iterator();
        while (iter.hasNext()) {
            TrailPoint ptij = (TrailPoint) iter.next();
            // The non-strike point's duration is added to the previous point's offset, that
            // point's Duration is rebuilt from it, and then the point is removed through the
            // iterator.
            if (!(Strike.strikeAt(ptij)).value) {
                TrailPoint prev = ptij.getPrevPoint();
                Duration dur = Duration.from(ptij);
                OffsetPosition prevOff = OffsetPosition.fromSegment(prev);
                prevOff.ticks.addTicks(dur.counter);
                Duration.from(prev).buildTrailPoint(prev);
                iter.remove();
            }
        }
    }

    public final void compactAllTypes()
    {
        Iterator iter = iterator();
        while (iter.hasNext()) {
            TrailPoint ptij = (TrailPoint) iter.next();
            ((EventTypeTable) ptij.getSpace()).trimSlots();
        }
    }

    /** Flushes the score's abstract times. */
    public final void update()
    {
        this.getScore().flushTicks();
    }

    /**
     *  Synchronize this partOTrail with the master Stepper.
     */
    public final void synchronize(StepCycle stepper)
    {
        long length = getLength();
        if (!assertionsOff) {
            // The score length must be a whole number of step cycles, so that the steps end
            // exactly at the end of the score.
            if (length % stepper.stepCycle != 0) {
                throw new
                    AssertionError("PartOTrail: synchronize (Stepper): bad ends");
            }
        }
        // The stepper is reset so that the first nextStep is measured from the start.
        stepper.reset();
        TrailPoint ptij = PartOTrail.this.getHead();
        if (!assertionsOff && ptij == null) {
            throw new AssertionError("partOTrail.synchronize stepper in " +
                    PartOTrail.this.track + ", first segment is null");
        }
        Tick tB = stepper.nextStep();
        long T = tB.ticks;
        Tick tij = (OnsetPosition.fromSegment(ptij)).ticks;
        long ost = tij.ticks;
        tij = (OffsetPosition.fromSegment(ptij)).ticks;
        long off = tij.ticks;
        // T is the running sum of step sizes. A segment is cut only when T lies strictly inside
        // it, so a step that falls on an existing boundary leaves the segment whole.
        while (T < length) {
            if (ost < T && T < off) {
                splitSegment(ptij, T);
            }
            Tick t = stepper.nextStep();
            T = T + t.ticks;
            // Always moves at least one point forward, so after a cut it passes onto the new upper
            // half, then stops at the first segment whose offset reaches the new T. With steps of
            // 240 and a segment [0,300), T=240 splits it into [0,240) and [240,300); T then
            // becomes 480, the walk passes [240,300) and stops at the segment that covers 480.
            while (true) {
                ptij = ptij.getNextPoint();
                tij = (OnsetPosition.fromSegment(ptij)).ticks;
                ost = tij.ticks;
                tij = (OffsetPosition.fromSegment(ptij)).ticks;
                off = tij.ticks;
                if (off >= T) {
                    break;
                }
            }
        }
    }

    private void splitSegment(TrailPoint ptij, long time)
    {
        Tick tij;
        tij = (OnsetPosition.fromSegment(ptij)).ticks;
        long ost = tij.ticks;
        tij = (OffsetPosition.fromSegment(ptij)).ticks;
        long off = tij.ticks;

        // The cut must lie strictly between onset and offset, so neither half is empty.
        if (!assertionsOff && (time <= ost || time >= off)) {
                throw new
                AssertionError(   "PartOTrail.split: bad arguments: " +
                    ptij + "\n" + "should not be split at " + time);
        }
        AbstractTrailSpace slots = ptij.getSpace();
        AbstractTrailSpace newSlots = slots.copy();
        TrailPoint newPoint = new TrailPoint(newSlots);

        ScoreDimension[][] arrayOfArray = slots.getCells();
        // The new point is linked in before the dimensions run, so each onRange call can reach
        // both halves.
        ptij.insertAfter(newPoint);

        for (int i = 0; i < arrayOfArray.length; i++) {
            ScoreDimension[] slotArray = arrayOfArray[i];
            for (int j = 0; j < slotArray.length; j++) {
                ScoreDimension slot = slotArray[j];
                // Each dimension divides its own data between the lower point ptij and the upper
                // newPoint at the given time.
                slot.onRange(ptij, newPoint, time, this);
            }
        }
    }

    /** Shortcut method to get a copy of PartOTrail's total trail space. */
    public final AbstractTrailSpace copyTypes()
    {
        // Returns a copy of the table passed to the constructor, so changes to the result do not
        // reach the stored one.
        AbstractTrailSpace trail = types.copy();
        return trail;
    }

    public final TrailPoint firstBoundary()
    {
        TrailPoint p = getHead();
        for (; ; ) {
            Strike ty = Strike.strikeAt(p);
            if (ty.value) {
                break;
            }
            // The tail check stops the search after one pass, so a trail without strikes ends here
            // instead of looping.
            if (p == getTail()) {
                break;
            }
            p = p.getNextPoint();
        }
        Strike ty = Strike.strikeAt(p);
        // Returns null when no point from head to tail is a strike.
        return (ty.value) ? p : null;
    }

    /** Counts the segments from head to tail. */
    private int countSegments()
    {
        // Counts head and tail, so a single-point trail gives 1.
        int n = 1;
        TrailPoint tij = getHead();
        while (tij != getTail()) {
            tij = tij.getNextPoint();
            n++;
        }
        return n;
    }

    public final Interval firstPitch()
    {
        TrailPoint tij = getHead();
        while (true) {
            Strike ity = Strike.strikeAt(tij);
            if (ity.value) {
                break;
            }
            if (tij == this.getTail()) {
                break;
            }
            tij = tij.getNextPoint();
        }

        Strike ity = Strike.strikeAt(tij);
        // Same search as firstBoundary; when there is no strike the result is null.
        TrailPoint ptij = (ity.value) ? tij : null;
        if (ptij != null) {
            AccentPosition psity = AccentPosition.forBeat(ptij);
            return psity.strike;
        } else
            return null;
    }
}
