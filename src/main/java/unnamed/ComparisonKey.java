/*
 * Pairs a scale set and a chord set, both taken relative to a root, and derives one note entry
 * (CsNote) per pitch class so that callers can ask what role, value and consonance category any
 * pitch has against a tonic. initialize must run once before any method that reads rccs, because
 * the entries, and so every lookup, search and toString, depend on it. Lookups turn an absolute
 * pitch into a relative index with (pitch - tonic + 12) % 12 and read that entry. The search
 * methods walk pitches between 0 and 127, up or down, for one whose value allows a transition to a
 * target code, preferring a window and nearness to an expected pitch. The static weights are
 * shared by all instances and feed weightedSimilarity.
 */
package unnamed;

public class ComparisonKey
        implements Comparable, Indexed
{
    /**
     * Weight passed to the scale distance sum in weightedSimilarity; static, so setRootWeight
     * changes it for every instance at once.
     */
    static double rootWeight;
    /**
     * Weight passed to the chord distance sum in weightedSimilarity; shared the same way as
     * rootWeight.
     */
    static double chordWeight;

    /**
     * True when assertions are disabled for this class; every internal check below is written as
     * !assertionsOff && condition, so it throws AssertionError only when assertions are enabled.
     */
    static final boolean assertionsOff = !ComparisonKey.class.desiredAssertionStatus();

    static
    {
        // Both weights start at 0.999 and only change through the static setters.
        rootWeight = 0.999;
        chordWeight = 0.999;
    }

    /**
     * Only the two boolean sets are built here; rccs stays null until initialize is called.
     */
    public ComparisonKey(SortedPitchClassSet scaleSet, SortedPitchClassSet chordSet, PitchClass root) {
        this.chord = new BooleanPitchClassSet(chordSet, root);
        this.scale = new BooleanPitchClassSet(scaleSet, root);
    }

    // Builds the note entries for all 12 pitch classes and assigns their roles
    public final void initialize() {
        int i;
        this.rccs = new CsNote[12];
        for (i = 0; i < 12; i++) {
            // Entry i records whether pitch class i (offset 0 from the root) is in the chord and
            // in the scale.
            this.rccs[i] = new CsNote(i, chord.isPresent(0, i),
                    scale.isPresent(0, i));
        }

        // RootCodes.assignTones fills both the 12 main entries and these 16 extra ones from the
        // chord and scale.
        this.extraRccs = new CsNote[16];
        RootCodes.assignTones(this.chord, this.scale, this.rccs, this.extraRccs);

        // Runs only after assignTones has processed every entry, so each maxCC is derived from the
        // assigned tones.
        for (final CsNote rcc : this.rccs) {
            rcc.assignMaxCC();
        }

        // check the maxCC assignments to see which notes play the role

        this.slots = new CsNote[12];
        // ScFunc.assignNotes reads the entries with their maxCC set and fills the 12 slots.
        ScFunc.assignNotes(this.rccs, this.slots);

        // Chord functions are built last, after slot assignment; getTone returns what this step
        // stores.
        for (i = 0; i < 12; i++) {
            this.rccs[i].buildChordFunction();
        }
        // i is reused as the index passed to describe in the check below, so it must start again
        // at 0.
        i = 0;

        for (final CsNote rcc2 : this.rccs) {
            // An entry left with value 99 is reported as undefined, and the whole key is printed
            // through toString.
            if (!ComparisonKey.assertionsOff &&  (rcc2.rccValue == 99)) {
                throw new AssertionError( "Undef rcc in CSNote: " +
                        rcc2.describe(i) + " in  ScaleChord:\n" + this);
            }
            i++;
        }
    }

    // Scale chord operations //

    // Checks the transpositions at which the scales match for shared chord
    // pitches; no match is ever built, so the result is always null
    final ChordIcons findMatch(ComparisonKey targetChord, int limit) {
        final ChordIcons res = null;

        for (int targetTonic = 0; targetTonic < 12; targetTonic++) {
            boolean sameTonic;
            // Offset tried for each tonic; for limit 3 and targetTonic 5 it is (3 - 5 + 12) % 12 =
            // 10.
            sameTonic = this.matchesAt(targetChord,
                    (limit - targetTonic + 12) % 12);
            if (sameTonic) {
                // scales match here: count the chord pitches both share
                final BooleanPitchClassSet thisChord = this.getChord(), targetChordEntry =
                        targetChord.getChord();
                double noc = 0.0;
                for (int i = 0; i < 12; i++) {
                    final boolean inThis = thisChord.isPresent(0, i);
                    // The target chord is read at offset limit for every tested tonic, while this
                    // chord is read at offset 0.
                    final boolean inTarget = targetChordEntry.isPresent(limit, i);
                    if (inThis && inTarget) {
                        noc += 1.0;
                    }
                }
                if (noc > 0) {
                    return null;
                }
            }
        }
        return res;
    }

    // Orders by chord first, then by scale
    @Override
    public int compareTo(Object arg2) {
        // The cast throws ClassCastException for any other type, and equals inherits that
        // behaviour.
        final ComparisonKey arg = (ComparisonKey) arg2;
        int res;
        // Chord comparison decides first; scale only breaks ties between equal chords.
        res = this.getChord().compareTo(arg.getChord());
        if (res != 0) {
            return res;
        }
        res = this.scale.compareTo(arg.scale);
        return res;
    }

    @Override
    public boolean equals(Object obj) {
        // Equality means same chord and same scale; index and the note entries take no part, which
        // lets NameTable.indexOf find an already registered key.
        if (this.compareTo(obj) == 0) {
            return true;
        }
        return false;
    }

    public final BooleanPitchClassSet getChord() {
        return this.chord;
    }

    public final ScaleChordPair getTone(int arg) {
        // arg is a relative index 0..11 into rccs, not an absolute pitch.
        if (!ComparisonKey.assertionsOff &&  (arg >= 12)) {
            throw new AssertionError("to big argument: " + arg);
        }
        return this.rccs[arg].chordFunction;
    }

    // Indices of the notes flagged as in the chord
    private IntTuple collectFlagged() {
        // Collects relative indices, so the result is independent of any tonic.
        final IntTuple ct = new IntSubsetNode();
        for (int i = 0; i < 12; i++) {
            final CsNote tc = this.rccs[i];
            if (tc.inChord) {
                ct.addElement(i);
            }
        }
        return ct;
    }

    // ConsonanceCategory of the first note with the given scale function, or null
    public final ConsonanceCategory getEntryFor(ScFunc tr) {
        // Entries are scanned from index 0, so the match with the lowest relative index wins.
        for (final CsNote tc : this.rccs) {
            if (tc.scaleFunction.equals(tr)) {
                return tc.maxCC;
            }
        }
        return null;
    }

    // ConsonanceCategory of the note at the given pitch, relative to the tonic
    public final ConsonanceCategory getEntryAt(PitchClass tonic,
            int arg1) {
        // The absolute pitch arg1 is folded into 0..11 relative to the tonic; for tonic 2 and
        // pitch 62 the index is (62 - 2 + 12) % 12 = 0.
        final int ctonic = tonic.getValue();
        if (!ComparisonKey.assertionsOff &&  (this.rccs == null)) {
            throw new AssertionError("no array");
        }
        if (!ComparisonKey.assertionsOff &&  (this.rccs[(arg1 - ctonic + 12) % 12] == null)) {
            throw new AssertionError("no something else");
        }
        return this.rccs[(arg1 - ctonic + 12) % 12].maxCC;
    }

    // Pitch class of the first note with the given scale function, or null
    private PitchClass findOffset(PitchClass tonic,
            ScFunc tr) {
        for (int i = 0; i < 12; i++) {
            final CsNote tc = this.rccs[i];
            if (tr.equals(tc.scaleFunction)) {
                // i is the relative index, so adding the tonic value gives the absolute pitch
                // class handed to PitchClass.of.
                return PitchClass.of(tonic.getValue() + i);
            }
        }
        return null;
    }

    public final int getValueAt(PitchClass tonic, int arg1) {
        final int ctonic = tonic.getValue();
        // Same folding as getEntryAt: with tonic 7, pitch 60 gives (60 - 7 + 12) % 12 = 5.
        final int noteIndex = (arg1 - ctonic + 12) % 12;
        return this.rccs[noteIndex].rccValue;
    }

    public final BooleanPitchClassSet getScale() {
        return this.scale;
    }

    /**
     * Each absolute pitch in intSet is mapped to the scale function of its entry relative to the
     * tonic, and all of them are added to a new set.
     */
    public final SortedNodeSet mapAll(PitchClass tonic, int intSet[]) {
        final int cnote = tonic.getValue();
        final SortedNodeSet chosen = new TreeNodeSet();
        for (int i = 0; i < intSet.length; i++) {
            final int location = intSet[i];
            final int locNote = (location - cnote + 12) % 12;
            final CsNote tc = this.rccs[locNote];

            chosen.add(tc.scaleFunction);
        }
        return chosen;
    }

    // Fills and returns dst, so callers can reuse it
    public final SortedNodeSet mapAll(PitchClass tonic, SortedNodeSet tb,
            SortedNodeSet dst) {
        final int cnote = tonic.getValue();
        // dst is emptied first, so anything it held from an earlier call is dropped before the
        // mapped functions are added.
        dst.clear();
        // tb is iterated as PitchClass elements; each is folded relative to the tonic like the int
        // version.
        for (final PitchClass location2 : (Iterable<PitchClass>) tb) {
            final int location = location2.getValue();
            final int locNote = (location - cnote + 12) % 12;
            final CsNote tc = this.rccs[locNote];
            dst.add(tc.scaleFunction);
        }
        return dst;
    }

    public final ScFunc getKey(PitchClass tonic, int arg1) {
        final int cnote = tonic.getValue();
        // Returns the scale function of the entry at the folded index, as mapAll does for a single
        // pitch.
        final CsNote tc = this.rccs[(arg1 - cnote + 12) % 12];
        return tc.scaleFunction;
    }

    // Indexed

    @Override
    public final int getIndex() {
        // Position assigned by NameTable at registration, or -1 if the key was never registered.
        return this.index;
    }

    // Indices of the given pitches whose notes are not flagged as in the chord
    private IntTuple collectUnsounded(PitchClass tonic,
            int pitches[]) {
        final int cnote = tonic.getValue();
        final IntTuple ct = new IntSubsetNode();
        for (int i = 0; i < pitches.length; i++) {
            final int location = pitches[i];

            // Adds the relative index locNote, not the position in pitches, for every pitch whose
            // entry is outside the chord.
            int locNote = (location + 12 - cnote) % 12;
            CsNote tc = this.rccs[locNote];
            if (!tc.inChord) {
                ct.addElement(locNote);
            }
        }
        return ct;
    }

    public final boolean isChordAt(PitchClass tonic,
            int arg1) {
        // Membership is delegated to the chord set's own tonic handling rather than to rccs.
        return this.chord.hasPitchAt(tonic, arg1);
    }

    public final boolean isScaleAt(PitchClass tonic,
            int arg1) {
        return this.scale.hasPitchAt(tonic, arg1);
    }

    public final boolean isPlayable(PitchClass tonic,
            int arg1) {
        final int cnote = tonic.getValue();
        final CsNote tc = this.rccs[(arg1 - cnote + 12) % 12];
        // A pitch is playable only when it is a chord pitch at this tonic and its entry holds a
        // valid value.
        if ((this.isChordAt(tonic, arg1)) && (tc != null) &&
                tc.hasValidRcc()) {
            return true;
        }
        return false;
    }

    // First chord pitch from 'from' to 'to' (inclusive) whose value allows
    // the transition to startPitch, or -1
    private int findPitchInRange(PitchClass tonic,
            int startPitch, int from, int to) {
        int failpitch = -1;
        int res = -1;

        // Direction follows the arguments: from < to scans upward, otherwise downward, so from ==
        // to checks that single pitch.
        if (from < to) {
            // The loop stops as soon as res leaves -1, so the first qualifying pitch in scan order
            // is returned.
            for (int trialPitch = from; (trialPitch <= to) && (res == failpitch);
                    trialPitch++)
            {
                if (this.isChordAt(tonic, trialPitch)) {
                    final int nextRcc = this.getValueAt(tonic, trialPitch);
                    // startPitch is used as the target code given to allowsTransition; only chord
                    // pitches are tested.
                    if (RootCodes.allowsTransition(nextRcc, startPitch)) {
                        res = trialPitch;
                    }
                }
            }
        } else {
            for (int trialPitch = from; (trialPitch >= to) && (res == failpitch);
                    trialPitch--)
            {
                if (this.isChordAt(tonic, trialPitch)) {
                    final int nextRcc = this.getValueAt(tonic, trialPitch);
                    if (RootCodes.allowsTransition(nextRcc, startPitch)) {
                        res = trialPitch;
                    }
                }
            }
        }
        return res;
    }

    public int findIndexOf(PitchClass tonic, int startPitch,
            int from, int to)
    {
        int failpitch = -1;
        int res = -1;
        int trialPitch = from;

        // cons is one step past to, making to inclusive; from 60 to 64 visits 60..64, and from 64
        // to 60 switches to incr -1 with cons 59.
        int incr = 1;
        int cons = to + incr;
        if (to < from) {
            incr = -1;
            cons = to - 1;
        }
        // Unlike findPitchInRange this accepts any pitch, chord or not, whose value allows the
        // transition.
        while ((trialPitch != cons) && (res == failpitch)) {
            if (RootCodes.allowsTransition
                    (this.getValueAt(tonic, trialPitch), startPitch))
            {
                res = trialPitch;
            }
            trialPitch += incr;
        }
        return res;
    }

    // Picks a chord pitch for targetRCC, preferring the range from..to and
    // the one nearest expectedPitch
    private int chooseOctavePitch(PitchClass tonic,
            int expectedPitch, int targetRCC, int from, int to)
    {
        int alternate;
        int pitch = -1;
        final int failpitch = -1;
        int trace = 0;

        // Expected pitch above the window: scan the window downward from to, then above it up to
        // 127, then below it down to 0.
        if (expectedPitch > to) {
            pitch = this.findPitchInRange(tonic, targetRCC, to, from);
            trace = 1;

            if (pitch == failpitch) {
                pitch = this.findPitchInRange(tonic, targetRCC, to, 127);
            }
            if (pitch == failpitch) {
                pitch = this.findPitchInRange(tonic, targetRCC, from, 0);
            }
        } else if (expectedPitch < from) {
            trace = 2;
            pitch = this.findPitchInRange(tonic, targetRCC, from, to);

            if (pitch == failpitch) {
                pitch = this.findPitchInRange(tonic, targetRCC, from, 0);
            }
            if (pitch == failpitch) {
                pitch = this.findPitchInRange(tonic, targetRCC, to, 127);
            }
        } else {
            trace = 3;
            // Expected pitch inside the window: search from it up to to and down to from
            // separately, then keep the nearer hit.
            final int up = this.findPitchInRange(tonic, targetRCC, expectedPitch, to);

            alternate = this.findPitchInRange(tonic, targetRCC, expectedPitch, from);
            // Nothing in the window, so compare the nearest hit above to with the nearest below
            // from by distance from the window edge.
            if ((up == failpitch) && (alternate == failpitch)) {
                trace = 4;
                final int up1 = this.findPitchInRange(tonic, targetRCC,
                        to, 127);
                final int down1 = this.findPitchInRange(tonic, targetRCC, from, 0);
                if (!ComparisonKey.assertionsOff &&  (up1 == failpitch) &&
                        (down1 == failpitch)) {
                    throw new AssertionError(
                            "Should never happen if chords have root");
                }
                if (up1 == failpitch) {
                    pitch = down1;
                } else if (down1 == failpitch) {
                    pitch = up1;
                } else {
                    trace = 5;
                    // For window 48..72 with hits at 75 and 45, both lie 3 pitches out and the tie
                    // goes to 45.
                    if ((up1 - to) == (from - down1))
                        // equal distance: take the lower pitch
                    {
                        pitch = down1;
                    } else if ((up1 - to) < (from - down1)) {
                        pitch = up1;
                    } else {
                        pitch = down1;
                    }
                }
            } else if (up == failpitch) {
                pitch = alternate;
            } else if (alternate == failpitch) {
                pitch = up;
            } else {
                trace = 6;
                // Equal distance up and down: the pitch whose entry value is smaller wins, and an
                // equal value picks the lower pitch.
                if ((up - expectedPitch) == (expectedPitch - alternate))
                    // equal distance: take the one with the lower value
                {
                    trace = 7;
                    if (this.getValueAt(tonic, up) < this.getValueAt(tonic, alternate))
                    {
                        pitch = up;
                    } else {
                        pitch = alternate;
                    }
                } else if ((up - expectedPitch) < (expectedPitch - alternate)) {
                    pitch = up;
                } else {
                    pitch = alternate;
                }
            }
        }
        // trace records the branch taken and only appears in this assertion message.
        if (!ComparisonKey.assertionsOff &&  pitch == failpitch) {
            throw new AssertionError("res == NOPITCH: min " + Interval.nameOf(from) +
                    ", max " + Interval.nameOf(to) + ", res " +
                    pitch + ", targetRCC " +
                    RootCodes.toLabel(targetRCC) + ", prelPitch " +
                    Interval.nameOf(expectedPitch) + ", chord " +
                    this.describeRccs(tonic) + ", trace " + trace);
        }
        return pitch;
    }

    // Same search as chooseOctavePitch, without requiring chord pitches
    private int chooseOctavePitchAlt(PitchClass tonic,
            int expectedPitch, int targetRCC, int from, int to)
    {
        int alternate;
        int pitch = -1;
        int trace = 0;

        // Same branch order as chooseOctavePitch, but findIndexOf accepts pitches outside the
        // chord.
        if (expectedPitch > to) {
            pitch = this.findIndexOf(tonic, targetRCC, to, from);
            trace = 1;

            if (pitch == -1) {
                pitch = this.findIndexOf(tonic, targetRCC, to, 127);
            }
            if (pitch == -1) {
                pitch = this.findIndexOf(tonic, targetRCC, from, 0);
            }
        } else if (expectedPitch < from) {
            trace = 2;
            pitch = this.findIndexOf(tonic, targetRCC, from, to);

            if (pitch == -1) {
                pitch = this.findIndexOf(tonic, targetRCC, from, 0);
            }
            if (pitch == -1) {
                pitch = this.findIndexOf(tonic, targetRCC, to, 127);
            }
        } else {
            trace = 3;
            final int up = this.findIndexOf(tonic, targetRCC, expectedPitch, to);

            alternate = this.findIndexOf(tonic, targetRCC, expectedPitch, from);
            // Tie rules below match chooseOctavePitch: window-edge distance, then lower pitch;
            // inside the window, lower entry value.
            if ((up == -1) && (alternate == -1)) {
                trace = 4;
                final int up1 = this.findIndexOf(tonic, targetRCC, to, 127);
                final int down1 = this.findIndexOf(tonic, targetRCC, from, 0);
                if (!ComparisonKey.assertionsOff &&  (up1 == -1) && (down1 == -1)) {
                    throw new AssertionError(
                            "Should never happen if chords have root");
                }
                if (up1 == -1) {
                    pitch = down1;
                } else if (down1 == -1) {
                    pitch = up1;
                } else {
                    trace = 5;
                    if ((up1 - to) == (from - down1))
                        // equal distance: take the lower pitch
                    {
                        pitch = down1;
                    } else if ((up1 - to) < (from - down1)) {
                        pitch = up1;
                    } else {
                        pitch = down1;
                    }
                }
            } else if (up == -1) {
                pitch = alternate;
            } else if (alternate == -1) {
                pitch = up;
            } else {
                trace = 6;
                if ((up - expectedPitch) == (expectedPitch - alternate))
                    // equal distance: take the one with the lower value
                {
                    trace = 7;
                    if (this.getValueAt(tonic, up) < this.getValueAt(tonic, alternate))
                    {
                        pitch = up;
                    } else {
                        pitch = alternate;
                    }
                } else if ((up - expectedPitch) < (expectedPitch - alternate)) {
                    pitch = up;
                } else {
                    pitch = alternate;
                }
            }
        }
        if (!ComparisonKey.assertionsOff &&  pitch == -1) {
            throw new AssertionError("res == NOPITCH: min " + Interval.nameOf(from) +
                    ", max " + Interval.nameOf(to) + ", res " +
                    pitch + ", targetRCC " +
                    RootCodes.toLabel(targetRCC) + ", prelPitch " +
                    Interval.nameOf(expectedPitch) + ", chord " +
                    this.describeRccs(tonic) + ", trace " + trace);
        }
        return pitch;
    }

    // First pitch from 'from' to 'to' (inclusive) that fits targetRCC and
    // tcTest and is not the previous pitch (unless that equals expectedPitch), or -1
    private int isCandidate(PitchClass tonic, int previousRcc,
            int expectedPitch, int targetRCC, ConsonanceCategory tcTest, int from, int to)
    {
        int res = -1;
        int trialPitch = from;

        boolean got = false;
        // from < to scans upward, otherwise downward, so from == to tests only that pitch.
        if (from < to) {
            while ((trialPitch <= to) && !got) {
                final int nextRcc = this.getValueAt(tonic, trialPitch);
                final ConsonanceCategory pcc = this.getEntryAt(tonic, trialPitch);

                // A pitch qualifies when its value allows the transition to targetRCC, its
                // category is at least tcTest by compareLevel, and it is not previousRcc, unless
                // previousRcc equals expectedPitch.
                got = ((trialPitch != previousRcc) || (previousRcc == expectedPitch)) &&
                RootCodes.allowsTransition(nextRcc, targetRCC)
                 && (pcc.compareLevel(tcTest) >= 0) && !got;

                if (got) {
                    res = trialPitch;
                }
                trialPitch++;
            }
        } else {
            while ((trialPitch >= to) && !got) {
                final int nextRcc = this.getValueAt(tonic, trialPitch);

                final ConsonanceCategory pcc = this.getEntryAt(tonic, trialPitch);

                got = ((trialPitch != previousRcc) || (previousRcc == expectedPitch)) &&
                RootCodes.allowsTransition(nextRcc, targetRCC)
                 && (pcc.compareLevel(tcTest) >= 0) && !got;

                if (got) {
                    res = trialPitch;
                }
                trialPitch--;
            }
        }
        return res;
    }

    // Like chooseOctavePitch, also checking the entry level and avoiding the previous pitch
    public final int selectPitch(PitchClass tonic, int previousRcc,
            int expectedPitch, int targetRCC, ConsonanceCategory tcTest, int from, int to)

    {
        int pitch = -1;
        int alternate;
        final int failpitch = -1;
        int trace = 0;
        // Inside the window the choice works as in chooseOctavePitch, with every search done by
        // isCandidate.
        if ((expectedPitch <= to) && (expectedPitch >= from)) {
            trace = 3;
            final int up = this.isCandidate(tonic, previousRcc, expectedPitch,
                    targetRCC, tcTest, expectedPitch, to);
            alternate = this.isCandidate(tonic, previousRcc, expectedPitch, targetRCC,
                    tcTest, expectedPitch, from);
            if ((up == failpitch) && (alternate == failpitch)) {
                trace = 4;
                final int up1 = this.isCandidate(tonic, previousRcc, expectedPitch,
                        targetRCC, tcTest, to, 127);
                final int down1 = this.isCandidate(tonic, previousRcc, expectedPitch,
                        targetRCC, tcTest, from, 0);
                if (!ComparisonKey.assertionsOff &&  (up1 == failpitch) &&
                        (down1 == failpitch)) {
                    throw new AssertionError(
                            "Should never happen if chords have root");
                }
                if (up1 == failpitch) {
                    pitch = down1;
                } else if (down1 == failpitch) {
                    pitch = up1;
                } else {
                    trace = 5;
                    if ((up1 - to) == (from - down1))
                        // equal distance: take the lower pitch
                    {
                        pitch = down1;
                    } else if ((up1 - to) < (from - down1)) {
                        pitch = up1;
                    } else {
                        pitch = down1;
                    }
                }
            } else if (up == failpitch) {
                pitch = alternate;
            } else if (alternate == failpitch) {
                pitch = up;
            } else {
                trace = 6;
                if ((up - expectedPitch) == (expectedPitch - alternate))
                    // equal distance: take the one with the lower value
                {
                    trace = 7;
                    // On an equal distance the smaller entry value wins and an equal value gives
                    // alternate.
                    if (this.getValueAt(tonic, up) < this.getValueAt(tonic, alternate))
                    {
                        pitch = up;
                    } else {
                        pitch = alternate;
                    }
                } else if ((up - expectedPitch) < (expectedPitch - alternate)) {
                    pitch = up;
                } else {
                    pitch = alternate;
                }
            }
        } else {
            // Outside the window, whether the expected pitch is above or below, the window is
            // scanned from to down to from.
            pitch = this.isCandidate(tonic, previousRcc, expectedPitch, targetRCC,
                    tcTest, to, from);
            trace = 1;

            if (pitch == -1) {
                final int up1 = this.isCandidate(tonic, previousRcc, expectedPitch,
                        targetRCC, tcTest, to, 127);
                final int down1 = this.isCandidate(tonic, previousRcc, expectedPitch,
                        targetRCC, tcTest, from, 0);
                // Fallback prefers the hit above to only when it exists and is strictly nearer its
                // edge; otherwise the hit below from, so a tie such as 75 versus 45 around 48..72
                // picks 45.
                if ((up1 != -1) && ((down1 == -1) || ((up1 - to) < (from - down1)))) {
                    pitch = up1;
                } else {
                    pitch = down1;
                }
            }
        }
        if (!ComparisonKey.assertionsOff &&  pitch == failpitch) {
            throw new AssertionError("res == NOPITCH: min " + Interval.nameOf(from) +
                    ", max " + Interval.nameOf(to) + ", res " +
                    pitch + ", targetRCC " +
                    RootCodes.toLabel(targetRCC) + ", prelPitch " +
                    Interval.nameOf(expectedPitch) + ", chord " +
                    this.describeRccs(tonic) + ", trace " + trace);
        }
        return pitch;
    }

    // Chord pitch whose value is closest to targetValue, searched upwards and
    // downwards from the rounded pitch; ties go to the nearer pitch
    public final int findNearestChordPitch(PitchClass tonic, double pitch, int targetValue) {
        int start;
        // The start pitch is checked by both scans; if no chord pitch exists, above and below stay
        // at start with distance 1000.
        int above = start = (int) Math.round(pitch);
        int aboveDistance = 1000;
        // Strict < keeps the first pitch reached at each distance, and the scan stops early once
        // an exact value match is found.
        for (int trialPitch = start; (trialPitch <= 127) && (aboveDistance != 0); trialPitch++) {
            int distance;
            if (this.isChordAt(tonic, trialPitch) &&
                    (distance = Math.abs(this.getValueAt(tonic, trialPitch) - targetValue)) < aboveDistance) {
                above = trialPitch;
                aboveDistance = distance;
            }
        }
        final double abovePitch = above;
        int below = start;
        int belowDistance = 1000;
        for (int trialPitch = start; (trialPitch >= 0) && (belowDistance != 0); trialPitch--) {
            int distance;
            if (this.isChordAt(tonic, trialPitch) &&
                    (distance = Math.abs(this.getValueAt(tonic, trialPitch) - targetValue)) < belowDistance) {
                below = trialPitch;
                belowDistance = distance;
            }
        }
        final double belowPitch = below;
        // The smaller value distance wins; equal value distances fall through to pitch distance.
        if (aboveDistance != belowDistance) {
            if (aboveDistance < belowDistance) {
                return above;
            }
            return below;
        }
        // For pitch 60.4 with exact matches at 64 and 57, 64 - 60.4 = 3.6 is not below 60.4 - 57 =
        // 3.4, so 57 is returned; exact ties also go below.
        if (abovePitch - pitch < pitch - belowPitch) {
            return above;
        }
        return below;
    }

    // First pitch from 'from' towards 'to' that fits targetRCC and tcTest
    // and is not the previous pitch (unless that equals expectedPitch), or -1
    public final int findFirstMatch(PitchClass tonic, int previousRcc,
            int expectedPitch, int targetRCC, ConsonanceCategory tcTest, int from, int to)
    {
        int pitch = -1;

        int incr = 1;
        int cons = to;
        // cons lies one step past to, so to is included; a descending range sets cons to to - 1.
        cons = to + incr;
        if (from > to) {
            incr = -1;
            cons = to - 1;
        }
        for (int trialPitch = from; trialPitch != cons; trialPitch += incr) {
            final int nextRcc = this.getValueAt(tonic, trialPitch);

            ConsonanceCategory pcc = this.getEntryAt(tonic, trialPitch);

            // Same test as isCandidate, but the loop breaks at the first hit.
            if ((RootCodes.allowsTransition(nextRcc, targetRCC) && (pcc.compareLevel(tcTest) >= 0))
                    && ((previousRcc == expectedPitch) || (trialPitch != previousRcc)))
            {
                pitch = trialPitch;
                break;
            }
        }

        return pitch;
    }

    // Nearest pitch above or below prelPitch that allows the transition to targetRCC
    public final int resolvePitch(PitchClass tonic, int prelPitch,
            int targetRCC)
    {
        int pitch = -1;
        int ascend = -1;
        int descend = -1;

        // Searches from prelPitch up to 127 and down to 0 over all pitches;
        // CSTrailSpace.pickBetter chooses between the two hits.
        ascend = this.findIndexOf(tonic, targetRCC, prelPitch, 127);

        descend = this.findIndexOf(tonic, targetRCC, prelPitch, 0);
        pitch = CSTrailSpace.pickBetter(ascend, prelPitch, descend, prelPitch);

        // Reaching here with no pitch is treated as a failure and raised whether or not assertions
        // are enabled.
        if (pitch == -1) {
            throw new RuntimeException("Bad algo");
        }

        return pitch;
    }

    public final int selectPitchOld(PitchClass tonic, int prev,
            int last, int targetRCC, ConsonanceCategory tcTest, int from, int to)
    {
        int res = -1;

        // Expected pitch below the window scans it upward, inside it scans both ways from last,
        // and above it scans downward from to.
        if (last < from) {
            res = this.findFirstMatch(tonic, prev, last, targetRCC, tcTest, from, to);
        } else if (last <= to) {
            res =
                    CSTrailSpace.pickBetter(this.findFirstMatch(tonic, prev, last, targetRCC,
                            tcTest, last, to), last, this.findFirstMatch(tonic, prev, last,
                            targetRCC, tcTest, last, from), last);
        } else {
            res = this.findFirstMatch(tonic, prev, last, targetRCC, tcTest, to, from);
        }

        // When the window has no match, the searches above to and below from are combined, with
        // each window edge given as its reference.
        if (res == -1) {
            res =
                    CSTrailSpace.pickBetter(this.findFirstMatch(tonic, prev, last, targetRCC,
                            tcTest, to, 127), to, this.findFirstMatch(tonic, prev, last,
                            targetRCC, tcTest, from, 0), from);
        }

        if (res == -1) {
            throw new RuntimeException("Bad OLD algo ");
        }
        return res;
    }

    // The found candidate nearer to prelPitch, or -1 if neither was found
    private static int pickCloser(int ascend, int descend, int prelPitch)
    {
        int pitch = -1;

        if (ascend == -1) {
            if (descend != -1) {
                pitch = descend;
            }
        } else {
            if (descend == -1) {
                pitch = ascend;
            } else {
                // Strict < sends ties to descend: ascend 64, descend 58 and prelPitch 61 are both
                // 3 away, giving 58.
                if (Math.abs(ascend - prelPitch) < Math.abs(descend - prelPitch))
                {
                    pitch = ascend;
                } else {
                    pitch = descend;
                }
            }
        }
        return pitch;
    }

    public final String describeRccs(PitchClass tonic) {
        String res = "";
        final int cnote = tonic.getValue();
        // Each entry is described relative to the tonic value and entries are joined by ';' with
        // no trailing separator.
        for (int i = 0; i < this.rccs.length; i++) {
            final CsNote tc = this.rccs[i];
            String tcname = tc.describe(cnote);
            if (i > 0) {
                tcname = ";" + tcname;
            }

            res += tcname;
        }
        return res;
    }

    public final String describeScaleChord(PitchClass tonic) {
        return "scale: " + this.scale.toNoteNames(tonic) + " chord: " +
                this.chord.toNoteNames(tonic);
    }

    @Override
    public String toString() {
        // Uses C as tonic; before initialize rccs is null, so rccs.length throws
        // NullPointerException.
        return this.describeRccs(PitchClass.C);
    }

    // Main fields //

    public CsNote[] rccs;
    /**
     * Sixteen extra entries filled by RootCodes.assignTones alongside rccs.
     */
    private CsNote[] extraRccs;

    public BooleanPitchClassSet scale;
    public BooleanPitchClassSet chord;

    /**
     * Filled by ScFunc.assignNotes during initialize.
     */
    private CsNote[] slots;

    private final static int maxPitch = 127;

    // not used by compareTo
    public int index = -1;
    private static final int noIndex = -1;
    private final static int minPitch = 0;
    private final static int noPitch = -1;

    private static boolean debugFlag;

    // Indexed
    final void setIndex(int arg0) {
        // Package-private; NameTable calls it with the list position just before adding the key.
        this.index = arg0;
    }

    // Builds and logs a sample scale chord
    private static void runDemo() {
        DebugUtil.log("TooT");

        // Entries left unset keep the default 0, so the scale holds 0, 2, 3, 5, 6, 8, 9 and 11.
        int[] scale = new int[8];
        scale[1] = 2;
        scale[2] = 3;
        scale[3] = 5;
        scale[4] = 6;
        scale[5] = 8;
        scale[6] = 9;
        scale[7] = 11;

        final SortedPitchClassSet scaleTb = new SortedPitchClassSet(scale);

        // Index 0 defaults to 0, giving the pitch classes 0, 3, 6 and 9.
        int[] triad = new int[4];
        triad[1] = 3;
        triad[2] = 6;
        triad[3] = 9;

        final SortedPitchClassSet chordTb = new SortedPitchClassSet(triad);

        final PitchClass tonic = new PitchClass(0);

        DebugUtil.log("TooT 2");

        ComparisonKey rsc1;

        try {
            rsc1 = new ComparisonKey(scaleTb, chordTb, tonic);

            rsc1.initialize();
            DebugUtil.log("rsc1: " + rsc1);
        } catch (final Exception exc) {
            return;
        }
    }

    public static void setChordWeight(double arg0) {
        chordWeight = arg0;
    }

    public static void setRootWeight(double arg0) {
        rootWeight = arg0;
    }

    public static double getRootWeight() {
        return rootWeight;
    }

    public static double getChordWeight() {
        return chordWeight;
    }

    public final double weightedSimilarity(ComparisonKey scc2, int offset) {
        double rootDistance =
                this.scale.weightedDistanceSum(scc2.scale, offset,
                        ComparisonKey.rootWeight);
        double chordDistance =
                this.chord.weightedDistanceSum(scc2.chord, offset,
                        ComparisonKey.chordWeight);
        // Product of the scale and chord distance sums at the given offset, each taken with its
        // static weight.
        return rootDistance * chordDistance;
    }

    final boolean matchesAt(ComparisonKey scc2, int offset) {
        double rootDistance =
                this.scale.weightedDistanceSum(scc2.scale, offset,
                        0.5);

        // A match requires the sum to be exactly 1.0 under double comparison.
        if (rootDistance == 1.0) {
            return true;
        }

        return false;
    }
}
