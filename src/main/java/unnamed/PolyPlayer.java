/*
 * Drives a group of ChordPlayerPart parts as one polyphonic player that shares a single Keyboard,
 * kernel, among them. Most decisions follow one pattern: reset a shared options or weight
 * accumulator, let every part add weight, and if nothing was added repeat with flags.active set,
 * throwing an AssertionError when assertions are enabled and the result is still empty. startUntil
 * steps the clock to the next step boundary and may start sounding through kernel.playNotes,
 * generate fills the keyboard leg by leg until the target count taken from the parts' timbre is
 * reached, endStrike re-strikes, and playNote finishes the current trail point and moves to the
 * next one. The stepper, mpaMax, the parts' resolver registers, the pitch bounds and the envelopes
 * are all derived again from the parts list, and useStruck and oobScaling are saved as XML
 * attributes.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class PolyPlayer extends TsnGenerator implements SonRangeBounds {
    /**
     * Elements are cast to ChordPlayerPart in most loops and to SonPart in the timbre loops, so
     * any other type here ends in a ClassCastException. onConfigure replaces the list with an
     * empty one. buildDependencies and countParts read it from the constructor, so it must be
     * non-null when the super constructor returns.
     */
    public List parts;
    /**
     * Start at -10 and 500. updatePitchBounds overwrites both with sums of each part's state value
     * times its trail's minLevel and maxLevel, and getMinLevel and getMaxLevel return whatever was
     * last computed.
     */
    double minBound;
    double maxBound;
    /**
     * Start at -1 and 500 and are recomputed only by updateEnvelopes, which endStrike calls just
     * before handing both to kernel.playStrikes. getMinPeak and getMaxPeak return them.
     */
    private double lowerEnvelope;
    private double upperEnvelope;
    /**
     * One keyboard shared by every part. It is created after buildDependencies in the constructor,
     * so buildDependencies and adjustResolverBounds must not reach it.
     */
    public Keyboard kernel;
    /**
     * Built by buildDependencies from the common step cycle of all part trails, then passed to the
     * keyboard whenever notes or strikes are played. It stays null until buildDependencies finds
     * at least one trail.
     */
    private WeightedAccumulator stepper;
    private double accumulatedWeight;
    /**
     * Largest chordTimer total count seen over all parts. buildDependencies only ever raises it,
     * and addWeightPitchMelAlgo uses it as the number of chord-timer steps to try before falling
     * back.
     */
    private int mpaMax;
    private int melSteps;
    /**
     * Set by updateVoicing to whichever part is being asked, and by setPolicy; getPolicy hands it
     * out.
     */
    public RhythmPart policy;
    /**
     * Saved and loaded under the use-struck attribute; setUseStruck also marks the session
     * modified.
     */
    public boolean useStruck;
    public boolean flagV;
    private boolean stateFlag;
    private int stepCount;
    private static final String USE_STRUCK_KEY = "use-struck";
    /**
     * Defaults to 0.6 and is saved under oob-scaling. On load, a missing or unparsable attribute
     * leaves the value it already had.
     */
    public double oobScaling = 0.6d;
    private static final String OOB_SCALING_KEY = "oob-scaling";
    private int steps;
    /**
     * Raised by one each time endStrike, startUntil or restart plays a strike.
     */
    private int strikeCount;

    static {
        // The field gets the opposite of desiredAssertionStatus, so every check written as if
        // (!assertionsEnabled) runs only when assertions are enabled for this class. Assigning
        // before the declaration below is legal Java, and because that declaration has no
        // initializer, the value set here is kept.
        if ( ! (PolyPlayer.class.desiredAssertionStatus()) )
            assertionsEnabled = true;
        else
            assertionsEnabled = false;
    }

    private static boolean assertionsEnabled;

    private int getMpaMax () {
        return mpaMax;
    }

    /**
     * Order matters here. The bounds get their defaults first. buildDependencies then derives the
     * stepper, mpaMax and resolver registers from the parts, and countParts checks the part count
     * when assertions are on. Only after that is the keyboard made over score3.
     */
    public PolyPlayer (Context pc , ThemeManager pa , Editor aps , String n , StreamPlayer to) {

        super(pc, aps, n, new ChannelList(), pa);
        minBound = -10d;
        maxBound = 500d;
        lowerEnvelope = -1d;
        upperEnvelope = 500d;
        buildDependencies();
        countParts();
        kernel = new Keyboard(this, score3);
    }

    /**
     * Re-runs buildDependencies after the parent has handled the part, so the stepper, mpaMax,
     * chord timer indexes and resolver registers are recomputed over the current parts list.
     */
    @Override
    public final void addPart(SonPart w) {

        super.addPart(w);
        buildDependencies();
    }

    /**
     * Gathers each part's trail in list order for StepCycle; an empty parts list gives an empty
     * list.
     */
    private List collectTrails () {

        List ll = new ArrayList();

        for (Iterator pwss = parts.iterator(); pwss.hasNext();) {
            ChordPlayerPart cpt = (ChordPlayerPart)pwss.next();
            ll.add(cpt.trail);
        }
        return ll;
    }

    /**
     * Rebuilds everything derived from the set of parts: the stepper, mpaMax, every part's chord
     * timer indexes and every part's resolver registers. The constructor and addPart call it.
     */
    public final void buildDependencies () {

        StringBuilder kl =
            new StringBuilder(String.valueOf(getName())).append(name).append(
                    " TPolyPlayer.buildDependencies top. "
                    + "mealPitchAlgoMaxSteps. ").append(mpaMax);

        List ll =
            collectTrails();

        // With no parts it returns before any derived state changes, so the stepper, mpaMax and
        // resolver registers keep their previous values.
        if (ll.size() == 0) {

            System.out.println(
                    "PolyPlayer.buildinpartDeps: no otrails, returning");
            return;
        }
        // The common step cycle of all trails is cut to int and sizes the stepper.
        int trailStepCycle =
            (int) new StepCycle(ll).getStepCycle();

        stepper = new WeightedAccumulator(trailStepCycle);

        // mpaMax becomes the larger of its old value and every part's chordTimer total count. For
        // example, counts 3, 5 and 4 starting from 0 give 5, and a later call with counts 2 and 3
        // leaves it at 5.
        for (Iterator pwss = parts.iterator(); pwss.hasNext();) {

            ChordPlayerPart cpt = (ChordPlayerPart)pwss.next();

            int cmas =
                cpt.chordTimer.getTotalCount();

            if (cmas > mpaMax) {

                mpaMax = cmas;
            }
        }

        // A second pass is needed because every chord timer must compute its indexes against the
        // final maximum, not against one found partway through the first loop.
        for (Iterator pwss = parts.iterator(); pwss.hasNext();) {

            ChordPlayerPart cpt = (ChordPlayerPart)pwss.next();

            cpt.chordTimer.computeIndexes(mpaMax);
        }

        new StringBuilder(String.valueOf(getName())).append(
                ":").append(name).append(
                        " TPolyPlayer.buildDependencies end. mpaMax direct. ").append(
                                mpaMax).append(", by method: ").append(
                                        mpaMax);

        adjustResolverBounds();
    }

    /**
     * Sets one shared register window on every part's top note resolver from the extreme pitch
     * limits of all parts. The starting values 200 and -200 are replaced by any part whose limit
     * lies inside them.
     */
    private void adjustResolverBounds () {
        double minLowerBound =
            200d;

        for (Iterator pwsit = parts.iterator(); pwsit.hasNext();) {

            ChordPlayerPart part = (ChordPlayerPart)pwsit.next();

            double thisLowerBound =
                part.getPitchMin();

            if (minLowerBound > thisLowerBound) {

                minLowerBound = thisLowerBound;
            }
        }

        double maxUpperBound =
            -200d;

        for (Iterator pwsit = parts.iterator(); pwsit.hasNext();) {

            ChordPlayerPart part = (ChordPlayerPart)pwsit.next();

            double thisUpperBound =
                part.getPitchMax();

            if (maxUpperBound < thisUpperBound) {

                maxUpperBound = thisUpperBound;
            }
        }

        for (Iterator pwsit = parts.iterator(); pwsit.hasNext();) {

            ChordPlayerPart part = (ChordPlayerPart)pwsit.next();
            ResolverRuleSet rs =
                part.topNoteResolver;

            // The cast binds before the division, so a lowest minimum of 37.9 becomes 37 and then
            // 18 by integer division.
            rs.lowerRegister =
                (int)minLowerBound / 2;

            // The upper register lies halfway between the highest maximum and 127. A maximum of 90
            // gives 90 + 18.5 = 108.5, cut to 108.
            rs.upperRegister =
                (int)(maxUpperBound + (127 - maxUpperBound) / 2);

            // The window is clamped to 7..120. A lowest minimum of 10 gives 5, raised to 7; a
            // highest maximum of 120 gives 123, lowered to 120.
            if (rs.lowerRegister < 7)
                rs.lowerRegister = 7;

            if (rs.upperRegister > 120)
                rs.upperRegister = 120;
        }
    }

    /**
     * Returns the size of parts. With assertions enabled it also requires the parent's count to
     * match, and throws when it does not.
     */
    @Override
    protected final int countParts () {

        int steps =
            super.countParts();

        int cptsSteps =
            parts.size();

        if (!assertionsEnabled) {

            if (steps != cptsSteps)

                throw new AssertionError();
        }
        return cptsSteps;
    }

    public final Keyboard getKeyboard () {

        return kernel;
    }

    @Override
    public final double getMinLevel () {

        return minBound;
    }

    @Override
    public final double getMaxLevel () {

        return maxBound;
    }

    /**
     * Stays at -1 until endStrike first calls updateEnvelopes.
     */
    @Override
    public final double getMinPeak () {

        return lowerEnvelope;
    }

    @Override
    public final double getMaxPeak () {

        return upperEnvelope;
    }

    private WeightedAccumulator getStepper () {

        return stepper;
    }

    /**
     * Builds a debug text showing, for every RelScaleChord degree, what each part's bassStep adds
     * when a fresh probe point carries that degree as its sciIndex. It sets stats.enabled to true
     * and leaves it that way.
     */
    private String inChordToString () {

        List relChords =
            RelScaleChord.all();
        TrailPoint probe =
            new TrailPoint(new ChannelList());
        String s =
            new StringBuilder("TCP.inChordToString for ").append(
                    getName()).append("\n").toString();

        for (Iterator rcit = relChords.iterator(); rcit.hasNext();) {
            RelScaleChord rc =
                (RelScaleChord)rcit.next();
            s =
                new StringBuilder(String.valueOf(s)).append(
                        "relScaleChord ").append(rc.degree).append(":\n").toString();
            // Writing the degree into the probe's ScaleIndexPair makes each addWeights call below
            // see that chord degree.
            ScaleIndexPair.fromTune(probe).sciIndex =
                rc.degree;

            for (Iterator cptit = parts.iterator(); cptit.hasNext();) {
                ChordPlayerPart ct =
                    (ChordPlayerPart)cptit.next();
                StringBuilder line =
                    new StringBuilder(String.valueOf(s));
                stats.enabled = true;
                OptionsList fwa =
                    OptionsList.getBaseInstance();
                // Each part's bassStep adds weight for the probe with count 1 and signature 1.
                // Afterwards the list's label is appended under the part's tune name.
                ct.bassStep.addWeights(
                        this,
                        ct,
                        ct.getClock(),
                        probe,
                        1,
                        1L,
                        false,
                        fwa);
                s =
                    line.append(new StringBuilder(String.valueOf(
                                ct.getTune().name)).append("\n").append(
                                    fwa.label).toString()).append("\n").toString();
            }
        }
        return new StringBuilder(String.valueOf(getName())).append(", ").append(s).toString();
    }

    public final boolean isPolyphonic () {

        return true;
    }

    /**
     * Returns true when the parent accepts or when any out-of-bounds test enabled by the lead
     * part's oobFlags trips. The tests run in a fixed order and the first one that trips returns,
     * so false means the parent refused and no test tripped.
     */
    @Override
    protected final boolean acceptsStrike (TrailPoint genPoint , TrailPoint nuPoint) {

        boolean parentAccepts =
            super.acceptsStrike(genPoint, nuPoint);

        if (parentAccepts) {

            return parentAccepts;
        }
        // The lead part's oobFlags decide which of the tests below run.
        ChordPlayerPart tt =
            (ChordPlayerPart)getTopPart();
        StrikeOobFlags stroobflags =
            tt.oobFlags;

        // The consonance test applies only when cardinal is exactly 1.0 and the lead part's
        // flags ask for it.
        if ((cardinal == 1.0d) && stroobflags.ccOob) {

            {
                if (!assertionsEnabled) {

                    // With assertions on, the new point's offset must fall on the player's clock
                    // tick.
                    Tick itick =
                        OffsetPosition.fromSegment(nuPoint).ticks;
                    Tick otick =
                        clock;

                    if (itick.ticks != otick.ticks)

                        throw new AssertionError("not same");
                }
                // The point's off value is analysed before the parts add categories, and that
                // value is what the drawn category is compared with below.
                OffCcValue.forBeat(nuPoint).analyzeWith(nuPoint, this,
                        clock);

                CategoryOptions ccos =
                    CategoryOptions.getInstance();

                // Reset before the parts add, so options from an earlier call do not carry over.
                ccos.reset();

                for (Iterator spit = parts.iterator(); spit.hasNext();) {
                    ChordPlayerPart pt =
                        (ChordPlayerPart)spit.next();
                    pt.playCategory(this, nuPoint, 1, ccos);
                }
                CategoryOption co =
                    null;
                ConsonanceCategory lastFoundCc;

                // An empty option list makes draw throw, and the point is then judged against
                // CHORD. With assertions on, the check below fails first because co stays null.
                try {
                    lastFoundCc =
                        (co =
                            (CategoryOption)ccos.draw(false)).category;
                } catch (NoWeightException nre) {
                    lastFoundCc =
                        ConsonanceCategory.CHORD;
                }

                if (!assertionsEnabled) {

                    if (co == null)

                        throw new AssertionError(new StringBuilder(
                                    "TMG " ).append(
                                        getName()).append(
                                            ": statusStartingGenerate, " +
                                            "ConsOptionsList empty, now: ").append(
                                                clock).toString());
                }
                boolean isOobcc;

                // Out of bounds when the drawn category ranks above the point's OffCcValue.
                // Otherwise the code falls through to the cardinal test.
                if((isOobcc =
                            lastFoundCc.compareLevel(OffCcValue.forBeat(nuPoint).value) > 0) ) {
                    AccentPosition acc =
                        AccentPosition.forBeat(nuPoint);
                    new StringBuilder("TCP.isOOBCC=").append(
                            isOobcc).append(", ").append(acc.strike).append(", ").append(
                                getName()).append(
                                    ", ").append(clock);
                    return true;
                }
            }
        }
        // The average of the parts' timbre contributions is the cardinal the player ought to have.
        // A current cardinal below it counts as out of bounds, for example 2 against an average of
        // 3.
        if (stroobflags.cardOob) {

            AverageAccumulator statusSound =
                AverageAccumulator.getList();
            statusSound.reset();

            for (Iterator spit = parts.iterator(); spit.hasNext();) {
                SonPart p =
                    (SonPart)spit.next();
                p.applyTimbre(this, nuPoint, statusSound);
            }
            double rsCardinal =
                1d;

            // If cardinal() throws, rsCardinal keeps 1, so the point is out of bounds only when
            // cardinal is below 1.
            try {

                rsCardinal =
                    statusSound.describeAll();
            } catch (Exception ex) {

                // The diagnostics are logged only while Zendador.enabled is false; either way the
                // method goes on with rsCardinal still at 1.
                if (!Zendador.enabled) {

                    DebugUtil.log(
                            new StringBuilder("No state? ").append(
                                describeStates()).toString());
                    DebugUtil.log(
                            new StringBuilder("genPoint:\n").append(
                                nuPoint).toString());
                    DebugUtil.log(ex.toString());
                }
            }

            if (cardinal < (rsCardinal * 1d)) {

                OnsetPosition ositt =
                    OnsetPosition.fromSegment(nuPoint);

                new StringBuilder(String.valueOf(
                            getName())).append(
                                " sonCard OOB at ").append(
                                    ositt.ticks).append(".\tIs ").append(
                                        cardinal).append(", should be ").append(
                                            rsCardinal);
                return true;
            }
        }
        // The keyboard's top key must lie in the inclusive range getLoPB() to getHiPB(). With a
        // range of 48 to 84, 85 trips the test and 84 does not.
        if (stroobflags.topNotePitchOob) {
            Keyboard kernel =
                this.kernel;

            if (kernel.topKey.strike < getLoPB()
                    || kernel.topKey.strike > getHiPB()) {

                return true;
            }
        }

        {

            // This last test runs whatever the flags say: the most recent pending key is checked
            // against the lead part's high range.
            OptionLeg co =
                (OptionLeg)kernel.pendingKeys.last();

            if (tt.isHighSonOutOfRange(co.strike)) {

                Tick ti =
                    clock;
                new StringBuilder("is hiSonRegOOB: lastKey=").append(
                        co).append(", now=").append(ti.ticks);
                return true;
            }
        }

        return false;
    }

    /**
     * Closes the current trail point, makes it previous, moves current on to the next point and
     * seeds that point from previous. Generation then works on the new current.
     */
    @Override
    protected final void playNote (Tick ti , PitchOps currPitchOps , boolean nuMode) {

        // A null currPitchOps keeps the previous tuning. In nuMode, the notes and the
        // keyboard keep their current pitch ops.
        if (currPitchOps != null) {

            tuning = currPitchOps;

            if (!nuMode) {

                Keyboard keyboard =
                    kernel;

                // hand new pitch ops to every note only when they changed
                if (!currPitchOps.equals(keyboard.tuning)) {
                    // Every note state is reset to the new pitch ops and the keyboard records
                    // them, so the equals test above skips this work the next time the ops are
                    // unchanged.
                    NoteState[] notes =
                        keyboard.pitchClasses;

                    for (NoteState note: notes) {

                        note.reset(currPitchOps);
                    }
                    keyboard.tuning = currPitchOps;
                }
            }
        }
        // The outgoing point is finished here (offset, duration, off-category) before it becomes
        // previous. The new point copies from it below, so this order must hold.
        OffsetPosition.fromSegment(current).add(ti);
        Duration.from(current).buildTrailPoint(current);
        OffCcValue.forBeat(current).update(current, this);
        previous = current;

        current =
            current.getNextPoint();
        LsStrFlag dif =
            LsStrFlag.fromSDimension(current);
        PitchOps pitchOps =
            tuning;
        Keyboard kb =
            kernel;
        SortedNodeSet IFCLS =
            kb.pitchClassSet;

        {
            // strict stays true only when the tuning contains every pitch class in the keyboard's
            // set. An empty set leaves it true.
            dif.strict = true;
            for (Iterator setIt = IFCLS.iterator(); setIt.hasNext();){
                PitchClass cl = (PitchClass)setIt.next();

                if (!pitchOps.containsPitchClass(cl)) {
                    dif.strict = false;
                    break;
                }
            }
        }

        // The new point's onset is moved on by ti, mirroring the offset added to the outgoing
        // point above.
        OnsetPosition.fromSegment(current).add(ti);
        // Counters and the long segment are copied from previous before the scale indices are
        // stored from tuning, which the block above may just have changed.
        IndexCounter.fromSegment(current).copyFrom(previous);
        LongSegment.fromSegment(current).copyFrom(previous);
        storeScaleIndices(current);

        // Outside nuMode the new point inherits previous's on value, accent strike, Hpr reading,
        // long segment and direction. In nuMode it is instead marked as a strike.
        if (!nuMode) {
            OnCcDimension.read(current).setData(OffCcValue.forBeat(previous).value);
            AccentPosition.forBeat(current).setStrike(AccentPosition.forBeat(previous).strike);
            HprDimension.read(current).readTrailPoint(previous);

            LongSegment.fromSegment(current).copyFrom(previous);
            Direction.forBeat(current).copyFrom(previous);
        } else {
            Strike.strikeAt(current).value = nuMode;
        }
        // Runs in both modes, so the new point's on value always equals previous's off value.
        OnCcDimension.read(current).setData(OffCcValue.forBeat(previous).value);
    }



    /**
     * Only records the pitch ops as the tuning; the tick and the point are not read.
     */
    @Override
    protected final void playNoteWith (Tick ti , PitchOps pitchOps, TrailPoint p) {

        tuning = pitchOps;
    }

    /**
     * Fills the keyboard for the current point. It clears the keyboard's per-pass state and
     * computes the target count, then repeatedly weights pitch classes and legs and executes the
     * loudest leg. Afterwards legs still active are released at the clock, and the number chosen
     * becomes the cardinal.
     */
    protected final void generate (long dur) {

        updatePitchBounds();
        // IndexCounter goes up once per call; endStrike and the restart paths set it back to 0.
        IndexCounter.fromSegment(current).incrementValue();

        // Target count from the parts' timbre, rounded. With 0 the loop below never runs and the
        // cardinal ends at 0.
        int stepCount =
            computeSoundingCount();
        Tick ti =
            clock;

        // Per-pass keyboard state is cleared so nothing chosen for the last point counts toward
        // this one.
        kernel.struckPitches.clear();
        kernel.soundingPitches.clear();
        kernel.chosenCount = 0;
        kernel.struckKeys.clear();
        kernel.voicingMode = 2;
        SuperSet.fromContext(current).dimension = 0;
        // The sonority set is recomputed from the tuning and the pitch classes. Both weight
        // updates below read it, together with the current point, before the loop starts.
        kernel.sonorityPitches =
            tuning.combine(kernel.pitchClassSet, kernel.sonorityPitches);
        updateExPrStr(current, kernel.sonorityPitches, kernel.scratchPitches);
        updateStrikeWeights(current);

        // The velocity range is updated only when at least one note is wanted, using the stepper
        // built in buildDependencies.
        if (stepCount > 0) {

            kernel.updateVelocityRange(this, stepper);
        }

        kernel.chosenCount = 0;

        // runs until the keyboard's step count reaches stepCount or no leg is left
        while (kernel.chosenCount < stepCount) {

            // Each pass recomputes note ratios for the target count, zeroes every leg's amounts
            // and rebuilds the voicing, so the loudest leg is chosen on fresh weights every time.
            updateFuRaRa(current, stepCount, kernel.soundingPitches);

            for (int voiceIndex = 0;
                    voiceIndex < kernel.keys.length;
                    voiceIndex++) {
                OptionLeg nk =
                    kernel.keys[voiceIndex];
                nk.resetAmounts();
            }

            updateVoicing(current, kernel.sonorityPitches);

            OptionLeg t =
                Keyboard.findLoudestKey(kernel.keys);

            // When no leg is eligible the loop ends early. cardinal below then takes
            // kernel.chosenCount, which can be less than stepCount.
            if (t == null) {

                break;
            }
            t.execute();

            // After each executed leg, the current point's superset records the interned set of
            // sounding pitches.
            SuperSet.fromContext(current).dimension =
                SetIndex.intern(kernel.soundingPitches);
        }

        // Legs are split after the loop: unfinished legs are collected and released at the
        // current tick, while finished ones go back to state 0, as in Keyboard.playLiftNotes.
        kernel.soundingKeys.clear();

        for (Iterator vis = kernel.boundKeys.iterator();
                vis.hasNext();) {
            OptionLeg nk =
                (OptionLeg)vis.next();

            if (!nk.isDone()) {

                kernel.soundingKeys.add(nk);
            } else {
                nk.state_ = 0;
            }
        }

        for (Iterator vis = kernel.soundingKeys.iterator();
                vis.hasNext();) {
            final OptionLeg nk =
                (OptionLeg)vis.next();
            // ti is the clock read before the loop, so every unfinished leg is released at the
            // same tick.
            nk.exitAt(ti);
        }
        cardinal =
            kernel.chosenCount;
    }



    /**
     * Re-strikes at tick ti. With assertions on, current must already be a strike point. The
     * origin moves to current, bounds and envelopes are refreshed, and the keyboard plays strikes
     * whose result becomes the cardinal.
     */
    @Override
    protected final void endStrike (Tick ti) {

        if (!assertionsEnabled) {

            if (!Strike.strikeAt(current).value)

                throw new AssertionError();
        }
        long lastStrikeDur =
            shortestStrike();
        // The time since the origin is compared with the parts' shortest strike. A shorter gap
        // does not stop the strike.
        long statusSoundStrDur =
            ti.ticks - getOriginTicks();

        if (statusSoundStrDur < lastStrikeDur) {

            new StringBuilder("now:").append(ti).append(
                    ", too short strike duration: ").append(
                        statusSoundStrDur).append(
                            ". My shortest of any inpart: ").append(
                                lastStrikeDur).append(
                                    ", lastStrikeDur=").append(
                                        statusSoundStrDur);
        }
        // The origin is moved first and bounds and envelopes are refreshed after it, because
        // playStrikes receives upperEnvelope, lowerEnvelope, getPitchMax() and getPitchMin() as
        // computed here.
        setOrigin(current);
        updatePitchBounds();
        updateEnvelopes();
        // The counter reset marks the start of a new strike, as in restart.
        IndexCounter.fromSegment(current).setValue(0);

        int valc =
            computeSoundingCount();

        cardinal =
            kernel.playStrikes(
                    this,
                    current,
                    tuning,
                    valc,
                    stepper,
                    clock,
                    upperEnvelope,
                    lowerEnvelope,
                    getPitchMax(),
                    getPitchMin());
        ++strikeCount;
    }

    /**
     * Lets every part add pitch-set weights for point p to the base OptionsList, retrying with
     * flags.active true when the first pass adds none. Unlike updateStrikeWeights it does not
     * clear flags.active afterwards, so the flag stays true when the retry ran.
     */
    public final void updateExPrStr (TrailPoint p , SortedNodeSet IFCLS , SortedNodeSet statusLeftSet) {

        OptionsList fwa =
            OptionsList.getBaseInstance();
        fwa.reset();

        flags.active = false;

        for (Iterator cptit = parts.iterator(); cptit.hasNext();) {
            ChordPlayerPart ct =
                (ChordPlayerPart)cptit.next();
            ct.playPitchSets(
                    this,
                    p,
                    fwa ,
                    IFCLS ,
                    statusLeftSet);
        }

        if (!fwa.hasWeight()) {

            System.out.println(
                    "updateExPrStr, nothing added, doing freeload");

            flags.active = true;

            for (Iterator cptit = parts.iterator(); cptit.hasNext();) {
                ChordPlayerPart ct =
                    (ChordPlayerPart)cptit.next();
                ct.playPitchSets(
                        this,
                        p,
                        fwa ,
                        IFCLS ,
                        statusLeftSet);
            }
        }

        // With assertions on, a list still empty after both passes throws.
        if (!assertionsEnabled) {

            if (!fwa.hasWeight())

                throw new AssertionError("");
        }
    }

    /**
     * Fallback ladder that stops at the first stage adding weight: parts, then parts with
     * freeload, then resolveFallback, then resolveFallback with freeload, and finally a weight
     * of 1 on every keyboard note.
     */
    final void updateStrikeWeights (TrailPoint p) {

        // The base list is reset once and every stage adds to it, so each later stage runs only
        // while the list is still empty.
        OptionsList fwa =
            OptionsList.getBaseInstance();
        fwa.reset();
        flags.active = false;

        for (Iterator cptit = parts.iterator(); cptit.hasNext();) {
            ChordPlayerPart ct =
                (ChordPlayerPart)cptit.next();
            ct.playBass(this, p, fwa);
        }

        if (!fwa.hasWeight()) {

            flags.active = true;

            for (Iterator cptit = parts.iterator(); cptit.hasNext();) {
                ChordPlayerPart ct =
                    (ChordPlayerPart)cptit.next();
                ct.playBass(this, p, fwa);
            }
        }
        // Cleared here so the first resolveFallback attempt runs without freeload.
        flags.active = false;

        if (fwa.hasWeight())
            return;
        resolveFallback(
                this,
                p,
                fwa);

        if (fwa.hasWeight())
            return;
        flags.active = true;
        resolveFallback(
                this,
                p,
                fwa);

        if (fwa.hasWeight())
            return;
        {
            // The last stage adds excess weight 1 directly to every note state rather than to fwa,
            // so no emptiness check follows it.
            Keyboard kernel =
                this.kernel;
            NoteState[] notes =
                kernel.pitchClasses;

            for (NoteState note: notes) {

                note.addInChordExcess(1);
            }
        }
    }

    /**
     * The fallback stage of updateStrikeWeights: every part is asked again with the playback
     * stats enabled, so parts whose state weight is not positive answer too.
     */
    private void resolveFallback (Player pl , TrailPoint p , OptionsList fwa) {

        // The caller's stats.enabled is restored after the parts add. The restore is not in a
        // finally block, so an exception from a part leaves the flag true.
        boolean enabled =
            stats.enabled;
        stats.enabled = true;
        addPartWeights(pl, p, fwa);
        stats.enabled = enabled;
    }

    /**
     * Asks every part's playBass for the given player and point. It neither resets fwo nor touches
     * flags.active, so callers decide both.
     */
    public final void addPartWeights (Player p , TrailPoint genPoint , OptionsList fwo) {

        for (Iterator cptit = parts.iterator(); cptit.hasNext();) {
            final ChordPlayerPart ct =
                (ChordPlayerPart)cptit.next();
            ct.playBass(p, genPoint, fwo);
        }
    }

    /**
     * Throws NoWeightException when neither pass adds a struck weight, so callers must handle it.
     */
    final void addWeightsStruck (TrailPoint p) throws NoWeightException {

        // Struck excess on every note state is zeroed before the parts add, so only this call's
        // struck weights count.
        OptionsList fwa =
            OptionsList.getBaseInstance();
        fwa.reset();
        {
            Keyboard kernel =
                this.kernel;
            NoteState[] notes =
                kernel.pitchClasses;

            for (NoteState nt: notes) {
                nt.struckExcess = 0d;
            }
        }

        flags.active = false;
        for (Iterator cptit = parts.iterator(); cptit.hasNext();) {
            ChordPlayerPart ct =
                (ChordPlayerPart)cptit.next();
            // The first pass passes false to playRepeatStep; the retry passes true, alongside
            // flags.active.
            ct.playRepeatStep(this, p, fwa , false);
        }

        if (!fwa.hasWeight()) {

            flags.active = true;
            for (Iterator cptit = parts.iterator(); cptit.hasNext();) {
                ChordPlayerPart ct =
                    (ChordPlayerPart)cptit.next();
                ct.playRepeatStep(
                        this,
                        p,
                        fwa , true);
            }
        }

        if (fwa.hasWeight())
            return;

        // With assertions on, the clock must match p's onset before the exception is built.
        if (!assertionsEnabled) {

            Tick itick =
                clock;
            Tick otick =
                OnsetPosition.fromSegment(p).ticks;

            if (itick.ticks != otick.ticks)

                throw new AssertionError();
        }
        long loff =
            clock.ticks;

        // The message carries p's onset, its struck set, the keyboard's struck pitches and the
        // tonality space at the clock.
        throw new NoWeightException(
                new StringBuilder(String.valueOf(
                        getName())).append(
                            ", TCP.addWeightsStruck: Nothing added at ost: ").append(
                                OnsetPosition.fromSegment(p)).append(
                                    ", StruckSet in player trail: ").append(
                                        SetIndex.intToString(IndexedStruckSet.fromContext(p).dimension)).append(
                                            ", kb.currStrScFuncs: ").append(
                                                kernel.struckPitches).append(
                                                    ", current scaleChord: ").append(
                                                        tonalityProvider.getSpaceById(loff)).toString());
    }

    /**
     * Resets each note's ratio, weight and target count, lets every part add strike counts, and
     * retries with flags.active true when none were added. It then normalizes the pitch classes to
     * the target. The cardinal parameter hides the field of that name; generate passes its target
     * count.
     */
    public final void updateFuRaRa (TrailPoint p , int cardinal , SortedNodeSet tarSet) {

        OptionsList fwa =
            OptionsList.getBaseInstance();
        fwa.reset();
        flags.active = false;

        {
            Keyboard kernel =
                this.kernel;
            NoteState[] notes =
                kernel.pitchClasses;

            for (NoteState nt: notes) {
                nt.chordRatio = 0;
                nt.weight = 0;
                nt.targetCard = 0;
            }
        }

        for (Iterator cptit = parts.iterator(); cptit.hasNext();) {
            ChordPlayerPart ct =
                (ChordPlayerPart)cptit.next();
            ct.playStrikeCounts(
                    this,
                    p,
                    fwa);
        }

        if (!fwa.hasWeight()) {

            flags.active = true;
            for (Iterator cptit = parts.iterator(); cptit.hasNext();) {
                ChordPlayerPart ct =
                    (ChordPlayerPart)cptit.next();
                ct.playStrikeCounts(
                        this,
                        p,
                        fwa);
            }
        }

        if (!assertionsEnabled) {

            if (tarSet == null)

                throw new AssertionError("No set");
        }

        if (!assertionsEnabled) {

            if (!fwa.hasWeight())

                throw new AssertionError(
                        new StringBuilder("TCP.updateFuRaRa, nothing added. " +
                            "\nSuperSet: ").append(
                                SuperSet.fromContext(p)).append("\nSuperSet as " +
                                    "ScFuncSet: ").append(
                                        SetIndex.intToString(SuperSet.fromContext(p).dimension)).append("\nSet: ").append(
                                            tarSet).append("\nStruckSet: ").append(SetIndex.intToString(IndexedStruckSet.fromContext(p).dimension)).append(",\n" +
                                                "targetCardinal: ").append(cardinal).append(
                                                    "\ngenPoint:\n").append(
                                                        p).append("\nstate:\n").append(stateGroup).append(
                                                            "\nchord: ").append(
                                                                tonalityProvider.getSpaceById(OnsetPosition.fromSegment(p).ticks.ticks)).toString());
        }
        kernel.normalizePitchClasses(cardinal);
    }

    /**
     * For every part with positive state, it tries the part's cycle signatures in order with
     * fillOp at count 2 and stops at the first one that adds weight. Parts with state 0 or less
     * add nothing. With assertions on, a part whose signatures add nothing throws, including one
     * with an empty array, and so does an empty result.
     */
    final WeightedAccumulator collectKeys (WeightedAccumulator ki) {

        ki.reset();

        for (Iterator cptit = parts.iterator(); cptit.hasNext();) {
            ChordPlayerPart ct =
                (ChordPlayerPart)cptit.next();

            {
                // These locals are aliases of current, ki, this, ct and ct.state, not copies.
                TrailPoint genPoint =
                    current;
                WeightedAccumulator acceptedKeys =
                    ki;
                TrailPoint p =
                    genPoint;
                Player pc =
                    this;
                SonNode pt =
                    ct;
                StateVariable st =
                    ct.state;

                if (!(st.value <= 0d)) {
                    long[] cl_randScFuSr =
                        pt.getCycleSignatures();
                    WeightedAccumulator acceptor =
                        acceptedKeys;
                    acceptor.clearWeightAdded();
                    for (int ri = 0; ri < cl_randScFuSr.length; ri++) {
                        if (acceptor.isWeightAdded())
                            break;
                        pt.fillOp.addWeights(
                                pc,
                                pt,
                                pt.getTrack(),
                                p ,
                                2,
                                cl_randScFuSr[ri],
                                false,
                                acceptor);
                    }

                    if (!assertionsEnabled) {

                        if (!(acceptor.isWeightAdded()))

                            throw new AssertionError("Nothing added");
                    }
                }
            }
        }

        if (!assertionsEnabled) {

            if (!ki.hasWeight())

                throw new AssertionError("");
        }
        return ki;
    }

    final WeightedAccumulator collectDurationKeys (WeightedAccumulator ki) {

        ki.reset();
        for (Iterator cptit = parts.iterator(); cptit.hasNext();) {
            ChordPlayerPart ct =
                (ChordPlayerPart)cptit.next();
            {
                TrailPoint genPoint =
                    current;
                WeightedAccumulator acceptedKeys =
                    ki;
                TrailPoint p =
                    genPoint;
                Player pc =
                    this;
                SonNode pt =
                    ct;
                StateVariable st =
                    ct.state;
                if (!(st.value <= 0d)) {
                    long[] durations =
                        pt.getCycleSignatures();
                    WeightedAccumulator acceptor =
                        acceptedKeys;
                    acceptor.clearWeightAdded();
                    // Count 2 is tried over every signature before count 1, and the first weight
                    // stops both loops. At most twice the signature count of calls run, for
                    // example 6 for 3 signatures.
                    for (int crt =
                            2; crt > 0; crt--) {
                        if (acceptor.isWeightAdded())
                            break;

                        for (int ri = 0;
                                ri < durations.length; ri++) {
                            if (acceptor.isWeightAdded())
                                break;
                            pt.thinOp.addWeights(
                                    pc,
                                    pt,
                                    pt.getTrack(),
                                    p ,
                                    crt ,
                                    durations[ri],
                                    false,
                                    acceptor);
                        }
                    }
                }
            }
        }

        if (!assertionsEnabled) {

            if (!ki.hasWeight())

                throw new AssertionError("");
        }
        return ki;
    }

    /**
     * Lets every part add transition options for current and returns the one describeAll picks.
     */
    final TransType chooseTransType () {

        TransOptionList ct =
            TransOptionList.getList();
        ct.reset();

        for (Iterator cptit = parts.iterator(); cptit.hasNext();)
            ((ChordPlayerPart)cptit.next()).addTransOptions(this, current, ct);

        TransType tt;

        // Any exception from describeAll() gives NONE, and so does a null type.
        try {
            tt =
                ct.describeAll();
        } catch (Exception nre) {
            return TransType.NONE;
        }

        if (tt == null) {

            return TransType.NONE;
        }
        return tt;
    }

    /**
     * Collects repeat-step weights from every part for point nu, retrying with flags.active true
     * when none were added. With assertions on, an empty result throws.
     */
    public final void updateVoicing (TrailPoint nu , SortedNodeSet IFCLS) {

        OptionsList fwa =
            OptionsList.getBaseInstance();
        fwa.reset();
        flags.active = false;

        for (Iterator cptit = parts.iterator(); cptit.hasNext();) {
            final ChordPlayerPart ct =
                (ChordPlayerPart)cptit.next();
            // During each playRepeatSteps call, policy points to the part being asked. After the
            // loop it points to the last part.
            policy =
                ct;
            ct.playRepeatSteps(this, nu, fwa);
        }

        if (!fwa.hasWeight()) {

            flags.active = true;

            for (Iterator cptit = parts.iterator(); cptit.hasNext();) {
                final ChordPlayerPart ct =
                    (ChordPlayerPart)cptit.next();
                policy =
                    ct;
                ct.playRepeatSteps(this, nu, fwa);
            }
        }

        if (!assertionsEnabled) {

            if (!fwa.hasWeight())

                throw new AssertionError(new StringBuilder(
                            "Need for voicingResolve!! TCPG.updateVoicing," +
                            " bottom. Nothing added, genPoint:\n").append(
                                nu).toString());
        }
    }

    private void setPolicy (RhythmPart rt) {

        policy =
            rt;
    }

    /**
     * Chooses how the top note moves at p. First every resolver's listeners are reset. If the
     * previous point's accent interval is outside the pitch bounds, each part with positive state
     * weight applies its out-of-bounds policy; otherwise the chord timers are stepped. If nothing
     * added weight, the strongest part's resolver resolves against previous.
     */
    final void addWeightPitchMelAlgo (TrailPoint p) {
        for (Iterator cptit = parts.iterator(); cptit.hasNext();) {
            ChordPlayerPart ct =
                (ChordPlayerPart)cptit.next();
            ResolverRuleSet r =
                ct.topNoteResolver;
            // A null listener list is skipped.
            ArrayList ds =
                r.listeners;
            if (ds != null) {
                for (Iterator dsit = ds.iterator();
                        dsit.hasNext();) {
                    ValueListener d =
                        (ValueListener)dsit.next();
                    d.onReset();
                }
            }
        }
        StringBuilder kl =
            new StringBuilder(String.valueOf(getName()));
        kl.append(
                name).append(" Poly addWeightPitchMelAlgo top. " +
                    "melpitchAlgoMaxSteps. ").append(mpaMax);
        OptionsList fwa =
            OptionsList.getBaseInstance();
        fwa.reset();
        updatePitchBounds();
        OnsetPosition ositt =
            OnsetPosition.fromSegment(p);
        // The pitch ops come from the tonality at p's onset, not from the tuning field.
        PitchOps pitchOps =
            tonalityProvider.getSpaceFor(ositt.ticks);
        // The out-of-bounds test uses the accent interval of the point before p, checked against
        // the inclusive range getLoPB() to getHiPB().
        TrailPoint trPoint2 =
            p.getPrevPoint();
        AccentPosition acc =
            AccentPosition.forBeat(trPoint2);
        Interval ti =
            acc.strike;
        int cp2I =
            ti.semitones;
        boolean itsOOB =
            (cp2I < getLoPB()) || (cp2I >
                        getHiPB());
        StringBuffer taskk =
            new StringBuffer();

        if (itsOOB) {
            taskk.append(", OOB");
            // flags.active is true for the whole policy pass and is cleared right after it.
            flags.active =
                true;

            for (Iterator cptit = parts.iterator(); cptit
                     .hasNext();) {
                final ChordPlayerPart ct =
                    (ChordPlayerPart)cptit.next();
                if (ct.getStateWeight() > 0d) {
                    TopNoteSettings rs =
                        ct.getTopNoteSettings();
                    switch (rs.oobPolicy) {

                        case BY_RESOLVER :
                            ResolverRuleSet rr =
                                ct.topNoteResolver;
                            // The resolver writes to the keyboard legs directly, so a weight of 1
                            // is added to fwa to record that this part answered.
                            rr.resolve(
                                    p ,
                                    trPoint2,
                                    this,
                                    pitchOps ,
                                    kernel.keys);
                            fwa.addWeightAcc(1d);
                            break;
                        case BY_SHORTEST :
                            // Under BY_SHORTEST the part adds its own weight to fwa, so no extra
                            // weight is added here.
                            ct.applyShortestPolicy(this, p, fwa);
                            break;
                        default :

                            if (!assertionsEnabled) {

                                throw new AssertionError(
                                        new StringBuilder("unknown " +
                                            "policy: ").append(
                                                rs.oobPolicy).toString());
                            }
                    }
                }
            }
            flags.active = false;
        } else {
            taskk.append(", Normal");

            // Steps 0 to mpaMax - 1 are tried in order, asking every part at each step, and the
            // loop stops once any weight exists. With mpaMax 5 and the first weight at step 2,
            // steps 0 to 2 run. With mpaMax 0 nothing runs and the fallback below takes over.
            for (int aiStep = 0;
                    aiStep < mpaMax; aiStep++) {

                if (fwa.hasWeight())
                    break;

                for (Iterator cptit = parts.iterator(); cptit
                         .hasNext();) {
                    final ChordPlayerPart ct =
                        (ChordPlayerPart)cptit.next();
                    ct.updateChordTimer(
                            this,
                            p ,
                            fwa , aiStep);
                }
            }
        }
        double weightAdded =
            kernel.sumKeyWeights();
        boolean weightAddedAny =
            fwa.hasWeight();

        // Together the two checks require fwa to have weight exactly when the keyboard's key
        // weights sum to more than 0.
        if (!assertionsEnabled) {

            if (!(weightAddedAny || (weightAdded == 0d)))

                throw new AssertionError(
                        new StringBuilder(
                            "ol.weightAddedAny: ").append(weightAddedAny).append(
                                ", acc: ").append(
                                    weightAdded).append(taskk).toString());
        }

        if (!assertionsEnabled) {

            if (!(!weightAddedAny || (weightAdded > 0d)))

                throw new AssertionError(
                        new StringBuilder(
                            "ol.weightAddedAny: ").append(weightAddedAny).append(
                                ", acc: ").append(
                                    weightAdded).append(taskk).toString());
        }

        if (!fwa.hasWeight()) {

            SonPart coppo =
                getTopPart();
            Keyboard keyboard =
                kernel;
            OptionLeg[] sops =
                keyboard.keys;

            {
                // Picks the part with the highest state value above 0, starting from the top part
                // at 0. Ties keep the earlier part, and when no state is positive the top part
                // stays. With assertions on, the pick must be the top part.
                double curr =
                    0d;
                ChordPlayerPart maxpt =
                    (ChordPlayerPart)coppo;

                for (Iterator cptit = parts.iterator(); cptit
                         .hasNext();) {
                    ChordPlayerPart check =
                        (ChordPlayerPart)cptit.next();

                    {
                        double biggest =
                            curr;
                        StateVariable st =
                            check.state;
                        if ((st.value > biggest)) {
                            curr =
                                st.value;
                            maxpt =
                                check;
                        }
                    }
                }

                if (maxpt != coppo) {

                    if (!assertionsEnabled)

                        throw new AssertionError();
                }
                ChordPlayerPart currCo =
                    maxpt;
                ResolverRuleSet resolver =
                    currCo.topNoteResolver;
                // This fallback resolves against previous, while the out-of-bounds branch
                // above uses p.getPrevPoint().
                resolver.resolve(
                        p ,
                        previous ,
                        this,
                        pitchOps ,
                        sops);
            }
            return;
        }
    }



    /**
     * Adds one unit to the leg reached by moving from genPoint's accent interval. The Hpr value,
     * refreshed from bounds f, is compared with a random number in [0, 1): up when it is smaller.
     * A value of 0.3 therefore goes up about 70% of the time, and 1 or more always goes down.
     */
    private void thirdLineOfDefence (TrailPoint genPoint , PitchBounds f , PitchOps currPitchOps , OptionLeg[] ops) {

        DebugUtil.log(
                getClass() + ", Third line of defence for " + name);
        AccentPosition acc =
            AccentPosition.forBeat(genPoint);
        Interval ti =
            acc.strike;
        int checkSteps =
            ti.semitones;
        ConsonanceCategory stcgr =
            currPitchOps.categoryAt(checkSteps);
        HprDimension hc =
            HprDimension.read(genPoint);
        hc.update(genPoint, f);
        double dirFloat =
            hc.value;

        int bib;
        double random =
            Math.random();

        // If either category at the point ranks below CHORD, move to the neighbouring step;
        // otherwise search for a step with CHORD.
        if ((OnCcDimension.read(genPoint).data.compareLevel(
                        ConsonanceCategory.CHORD) < 0) ||
                (OffCcValue.forBeat(genPoint).value.compareLevel(
                         ConsonanceCategory.CHORD) < 0)) {
            stcgr.compareLevel(ConsonanceCategory.CHORD);

            if (dirFloat < random) {
                bib =
                    currPitchOps.shift(
                            checkSteps ,
                            +1);
            } else {
                bib =
                    currPitchOps.shift(
                            checkSteps ,
                            -1);
            }
        } else {

            if (dirFloat < random) {
                // computeWith starts one step past the current interval in the chosen direction
                // and looks for CHORD.
                bib =
                    currPitchOps.computeWith(
                            checkSteps +1 ,
                            +1 ,
                            ConsonanceCategory.CHORD,
                            0);
            } else {
                bib =
                    currPitchOps.computeWith(
                            checkSteps -1 ,
                            -1 ,
                            ConsonanceCategory.CHORD,
                            0);
            }
        }
        // The returned step indexes ops directly, so it must lie within the legs array.
        ops[bib].addAmount(true,1);
    }
    /**
     * Resets option, then each part with positive state spreads its weight for current into it.
     * With assertions on, an empty result throws.
     */
    final void addStateWeights (WeightedAccumulator option) {
        option.reset();

        for (Iterator cptit = parts.iterator(); cptit.hasNext();) {
            ChordPlayerPart ct =
                (ChordPlayerPart)cptit.next();
            StateVariable st =
                ct.state;
            if (st.value > 0d) {
                ct.spread(
                        current,
                        option);
            }
        }

        if (!assertionsEnabled) {

            if (!option.hasWeight())

                throw new AssertionError(new StringBuilder(
                            "nothing added in ").append(
                                getName()).append(
                                    ". States: ").append(
                                        describeStates()).toString());
        }
    }

    /**
     * Works like addStateWeights but uses compact, and it reports an empty result by printing and
     * returning false instead of throwing.
     */
    final boolean addStrikingWeights (WeightedAccumulator option) {
        option.reset();
        for (Iterator cptit = parts.iterator(); cptit.hasNext();) {
            ChordPlayerPart ct =
                (ChordPlayerPart)cptit.next();
            StateVariable st =
                ct.state;
            if (st.value > 0d) {
                ct.compact(
                        current,
                        option);
            }
        }

        if (!option.hasWeight()) {

            System.out.println(
                    new StringBuilder("nothing added in ").append(
                        getName()).append(
                            ". States: ").append(describeStates()).toString());
            return false;
        }
        return true;
    }

    /**
     * Stores crt as the StcSet index of current before the parts stretch, so every part reads the
     * same count. An empty result is not checked here.
     */
    final void addCardinalWeights (WeightedAccumulator electedKeys , int crt) {

        electedKeys.reset();

        StcSet sc =
            StcSet.fromContext(current);
        sc.index = crt;

        for (Iterator cptit = parts.iterator(); cptit.hasNext();) {
            ChordPlayerPart ct =
                (ChordPlayerPart)cptit.next();
            StateVariable st =
                ct.state;
            if (st.value > 0d) {
                ct.stretch(
                        this,
                        current ,
                        electedKeys);
            }
        }
    }

    /**
     * Averages every part's timbre contribution for current and rounds to the nearest count: 2.4
     * gives 2 and 2.5 gives 3.
     */
    private int computeSoundingCount () {

        AverageAccumulator m =
            AverageAccumulator.getList();
        m.reset();

        for (Iterator spit = parts.iterator(); spit.hasNext();)
            ((SonPart)spit.next()).applyTimbre(this, current, m);
        return (int)(Math.round(m.describeAll()));
    }

    /**
     * Moves the clock toward n. Before the next step boundary it only advances. On reaching the
     * boundary it advances exactly to it, takes the next boundary from stepCycle and lets the
     * parts vote on whether to strike.
     */
    @Override
    protected final void startUntil (Tick n) {

        timbreShifter.advance(n);

        if (n.ticks < nextBoundary) {

            advanceTo(n.ticks - clock.ticks);
            return;
        }
        long resid =
            nextBoundary - clock.ticks;

        if (!assertionsEnabled) {

            // With assertions on, the boundary must not lie behind the clock.
            if (resid < 0)

                throw new AssertionError("");
        }
        advanceTo(resid);
        nextBoundary =
            stepCycle.advance();
        ToggleOptions ao =
            ToggleOptions.getInstance();
        ao.reset();

        for (Iterator cptit = parts.iterator(); cptit.hasNext();) {

            ChordPlayerPart ct =
                (ChordPlayerPart)cptit.next();

            {
                TrailPoint genPoint =
                    current;
                ToggleOptions nuOptions =
                    ao;
                TrailPoint p =
                    genPoint;
                ChordPlayerPart pt =
                    ct;
                StateVariable st =
                    ct.state;

                // Each part with positive state votes for its isStrikePossible answer, with its
                // state value as the weight.
                if (!(st.value <= 0d)) {
                    nuOptions.addWeight(pt.isStrikePossible(pt.getClock(), p), st.value);
                }
            }
        }

        ToggleOption co =
            ao.getOption(true);

        // A strike starts only when the yes side weighs more than 0.1. States 0.5 voting yes and
        // 0.3 voting no give 0.5 and a strike; a lone 0.05 yes does not.
        if (co.getWeight() > 0.1) {
            // The steps below match restart(): mark current as a strike at the clock, clear its
            // struck and superset data, take the tuning from the tonality at the clock, and let
            // the keyboard play.
            OnsetPosition.fromSegment(current).add(clock);
            Strike.setStrikeTo(current, Strike.TRUE);
            IndexedStruckSet ofo =
                IndexedStruckSet.fromContext(current);
            ofo.dimension = 0;

            PrSuperSet log =
                PrSuperSet.fromSDimension(current);
            log.value = 0;

            // The tuning must be set before storeScaleIndices, which reads it.
            tuning =
                tonalityProvider.getSpaceFor(clock);
            storeScaleIndices(current);

            IndexCounter.fromSegment(current).setValue(0);
            int valp =
                computeSoundingCount();
            updatePitchBounds();
            timbreShifter.shiftScore(score3, clock);
            cardinal =
                kernel.playNotes(
                        this ,
                        current ,
                        valp ,
                        tuning ,
                        stepper,
                        clock);
            // The long segment and origin are set after playing, so timeSinceLastStrike counts
            // from this tick.
            LongSegment.fromSegment(current).setFromTicks(clock);
            setOrigin(current);
            ++strikeCount;

            // The status becomes Playing only when the restart leaves a nonzero cardinal;
            // otherwise it is left unchanged.
            if (cardinal > 0d)
                setStatus(PlayerStatus.Playing);
        }
    }

    /**
     * Returns true when the restart leaves a nonzero cardinal.
     */
    private boolean restart () {

        OnsetPosition.fromSegment(current).add(clock);
        Strike.setStrikeTo(current, Strike.TRUE);

        IndexedStruckSet ofo =
            IndexedStruckSet.fromContext(current);
        ofo.dimension = 0;

        PrSuperSet log =
            PrSuperSet.fromSDimension(current);
        log.value = 0;

        tuning =
            tonalityProvider.getSpaceFor(clock);
        storeScaleIndices(current);

        IndexCounter.fromSegment(current).setValue(0);
        int valp =
            computeSoundingCount();
        updatePitchBounds();
        timbreShifter.shiftScore(score3, clock);
        cardinal =
            kernel.playNotes(
                    this ,
                    current ,
                    valp ,
                    tuning ,
                    stepper,
                    clock);

        LongSegment.fromSegment(current).setFromTicks(clock);
        setOrigin(current);
        ++strikeCount;

        if (cardinal > 0d) return true;
        return false;
    }

    /**
     * Copies the tuning's level and order into p; tuning must already hold the ops meant for p.
     */
    private void storeScaleIndices (TrailPoint p) {

        ScaleIndexPair sps =
            ScaleIndexPair.fromTune(p);
        sps.hfIndex = tuning.getLevel();
        sps.sciIndex = tuning.getOrder();
    }

    /**
     * With assertions enabled it throws at once. Otherwise it moves the clock to ti and goes
     * silent: immediately when the cardinal is 0, and only after endLiftDuration ticks since the
     * origin when notes are sounding.
     */
    protected final void release (Tick ti) {

        if (!assertionsEnabled) {

            throw new AssertionError(new StringBuilder(
                        "Should not get here: ").append(getName()).toString());
        }

        clock.ticks = ti.ticks;

        // A player whose cardinal is already 0 goes straight to Tacet without touching the
        // keyboard.
        if (cardinal == 0d) {

            setStatus(PlayerStatus.Tacet);
            return;
        }
        timbreShifter.advance(ti);

        // Release waits while fewer than 240 ticks have passed since the origin. Origin 1000 and
        // ti 1200 give 200, so it returns; at 1240 the keys are released.
        if (endLiftDuration() > timeSinceLastStrike()) {
            return;
        }
        // All keys are released at the clock, and the cardinal drops to 0, so a later call goes
        // straight to Tacet.
        kernel.playWithVelocity(clock);
        cardinal =
            0d;
        setStatus(PlayerStatus.Tacet);
        clock.setTicks(ti.ticks);
    }

    /**
     * Clock ticks minus origin ticks, printed before it is returned.
     */
    private long timeSinceLastStrike () {

        long lastStr =
            getOriginTicks();
        long sil =
            clock.ticks - lastStr;
        System.out.println(
                new StringBuilder("Since last strike=").append(
                    sil).toString());
        return sil;
    }

    /**
     * Fixed wait of 240 ticks, used by release.
     */
    private static long endLiftDuration () {

        System.out.println("endLiftDuration");
        return 240;
    }



    /**
     * Recomputes minBound and maxBound as sums of each part's state value times its trail's
     * levels. States 0.5 and 0.5 with minLevels 40 and 60 give 50. The weights are not normalized,
     * and with no parts both become 0.
     */
    @Override
    public final void updatePitchBounds () {

        super.updatePitchBounds();
        minBound =
            maxBound =
                0d;

        for (Iterator cptit = parts.iterator(); cptit.hasNext();) {
            final ChordPlayerPart ct =
                (ChordPlayerPart)cptit.next();
            minBound +=
                (ct.state).value * (ct.trail).minLevel;
            maxBound +=
                (ct.state).value * (ct.trail).maxLevel;
        }
    }

    /**
     * Uses the same weighting with the trails' minPeak and maxPeak; endStrike calls it before
     * playing strikes.
     */
    protected final void updateEnvelopes () {

        lowerEnvelope =
            upperEnvelope =
                0d;

        for (Iterator cptit = parts.iterator(); cptit.hasNext();) {
            final ChordPlayerPart ct =
                (ChordPlayerPart)cptit.next();
            double momBl =
                (ct.state).value;
            lowerEnvelope +=
                momBl * (ct.trail).minPeak;
            upperEnvelope +=
                momBl * (ct.trail).maxPeak;
        }
    }

    private static void logDoingIt () {

        DebugUtil.log("doing it!");
    }

    /**
     * Replaces stepCycle with one built from the parts' arrays and trails plus base; startUntil
     * takes its boundaries from it.
     */
    @Override
    public final void resetStepper (StepCycle base) {

        new StringBuilder("TPolyPlayer.buildStepper, cptables.size. ").append(parts.size());
        List cl =
            toLongArrays( parts );
        List scal =
            collectPartTrails( parts );
        stepCycle = new StepCycle(cl, scal, base);
    }

    @Override
    public final List getParts () {

        return parts;
    }

    /**
     * Discards any previous parts by starting a new empty list.
     */
    @Override
    protected final void onConfigure () {

        parts = new ArrayList();
    }

    @Override
    public final PlayerType getOutput () {

        return PlayerType.Polyphonic;
    }

    /**
     * Releases the keyboard at the clock, the same call release makes.
     */
    public final void flushKeyboard () {

        kernel.playWithVelocity(clock);
    }

    /** Every key still down is released when the orchestra stops. */
    @Override
    public final void onStopPlay () {

        super.onStopPlay();
        flushKeyboard();
    }

    /**
     * After the parent's reset, every leg's weight is zeroed so no weight carries into the next
     * run.
     */
    @Override
    public final void resetClock () {

        super.resetClock();
        {
            Keyboard kernel =
                this.kernel;
            OptionLeg[] legs =
                kernel.keys;

            for (OptionLeg leg: legs) {

                leg.weight =
                    0;
            }
        }
    }

    public final RhythmPart getPolicy () {

        return this.policy;
    }

    /**
     * Returns false as soon as any struck pitch's category in the tonality at the clock ranks
     * below cg. It returns true when none does, including when nothing is struck.
     */
    @Override
    public final boolean canStrike (ConsonanceCategory cg) {

        Tick ti =
            clock;
        PitchOps pitchOps =
            tonalityProvider.getSpaceById(ti.ticks);

        for (Iterator scit = kernel.struckPitches.iterator();
                scit.hasNext();) {
            ScFunc f =
                (ScFunc)scit.next();

            if (!assertionsEnabled) {

                if (f == null)

                    throw new AssertionError("null scFunc!");
            }

            if ((pitchOps.categoryOf(f).compareLevel(cg)) < 0) {

                return false;
            }
        }
        return true;
    }

    public final boolean checkStruckSet () {

        SortedNodeSet set =
            kernel.soundingPitches;
        Tick ti =
            clock;
        PitchOps pitchOps =
            tonalityProvider.getSpaceById(ti.ticks);

        return false;
    }

    /**
     * Parts with positive state vote for their topNoteByMelodicAlgo option, weighted by
     * getStateWeight rather than the state value used to filter them. The enabled flag of the
     * heaviest option is returned, and with assertions on an empty vote throws.
     */
    public final boolean chooseToggle () {

        ToggleOptions co =
            ToggleOptions.getInstance();
        co.reset();

        for (Iterator cptit = parts.iterator();
                cptit.hasNext();) {
            final ChordPlayerPart ct =
                (ChordPlayerPart)cptit.next();

            {
                ChordPlayerPart st =
                    ct;
                StateVariable s =
                    ct.state;
                if (s.value > 0d) {
                    co.addWeight(
                            st.topNoteByMelodicAlgo ,
                            st.getStateWeight());
                }
            }
        }

        if (!assertionsEnabled) {

            if (!co.isWeightAdded())

                throw new AssertionError(new StringBuilder(
                            "Nothing added in ").append(
                                getName()).toString());
        }
        return ((ToggleOption)co.getHeaviest()).enabled;
    }

    public final boolean isUseStruck () {

        return useStruck;
    }

    /**
     * Adds use-struck and oob-scaling as text attributes after the parent's attributes.
     */
    @Override
    public final void writeXml (Document doc , Element ele) {

        super.writeXml(doc, ele);
        ele.setAttribute(
                USE_STRUCK_KEY,
                Boolean.toString(useStruck));
        ele.setAttribute(
                OOB_SCALING_KEY,
                Double.toString(oobScaling));
    }

    /**
     * Reads use-struck and oob-scaling after the parent's attributes. parseBoolean never throws,
     * so a missing or other value gives false. parseDouble throws on null or bad text, and the
     * catch returns, keeping oobScaling as it was.
     */
    @Override
    public final void readXml (Node n) {
        super.readXml(n);
        String co =
            XmlUtil.getAttribute(n, USE_STRUCK_KEY);
        boolean bolVal;
        try {
            bolVal =
                Boolean.parseBoolean(co);
        } catch (Exception ex) {
            return;
        }
        useStruck =
            bolVal;
        co =
            XmlUtil.getAttribute(n, OOB_SCALING_KEY);
        double valDo;
        try {
            valDo =
                Double.parseDouble(co);
        } catch (Exception ex) {
            return;
        }
        oobScaling =
            valDo;
    }

    /**
     * Also marks the session modified so the change is saved.
     */
    public final void setUseStruck (boolean b) {

        useStruck =
            b;
        getSession().setModified(true);
    }

    public final boolean isFlagV () {

        return flagV;
    }

    public final void setFlagV (boolean b) {

        flagV =
            b;
        getSession().setModified(true);
    }



    /**
     * Lowest getPitchMin over all parts, or 200 when there are none.
     */
    private double minLowerBound () {

        double minLowerBound =
            200d;

        for (Iterator pwsit = parts.iterator(); pwsit.hasNext();) {
            final ChordPlayerPart tPart =
                (ChordPlayerPart)pwsit.next();
            double itLow =
                tPart.getPitchMin();
            if (minLowerBound > itLow) minLowerBound = itLow;
        }
        return minLowerBound;
    }

    /**
     * Highest getPitchMax over all parts, or -200 when there are none.
     */
    private double maxUpperBound () {

        double maxUpperBound =
            -200d;

        for (Iterator pwsit = parts.iterator(); pwsit.hasNext();) {
            final ChordPlayerPart tPart =
                (ChordPlayerPart)pwsit.next();
            double itUp =
                tPart.getPitchMax();
            if (maxUpperBound < itUp) maxUpperBound = itUp;
        }
        return maxUpperBound;
    }

    public final void setOobScaling (double sc) {

        oobScaling = sc;

        getSession().setModified(
                true);
    }

    /**
     * Follows the context to its zendador and then to its settings, so each link must be non-null.
     */
    public Session getSession () {

        Context pc =
            getContext();
        Zendador mf =
            pc.zendador;
        Session ms =
            mf.settings;
        return ms;
    }

    public final double getOobScaling () {

        return oobScaling;
    }
}
