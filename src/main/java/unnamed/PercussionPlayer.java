/*
 * Drives a group of percussion parts along a chain of trail points, deciding when strikes happen
 * and at what level. stepTo dispatches on the player status until the clock reaches a tick.
 * Starting waits for step boundaries until the parts' declared option weight is high enough, then
 * begins playback. Playing and Ending interleave lift strikes between step boundaries, switching
 * trail points and adjusting one shared rounded level for all of strikeGroup. Trail points carry
 * per-point counters (onset, offset, index, long, strike flag), and these are copied forward on
 * each switch.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Percussion player: steps its parts through trail points and strikes all of strikeGroup at one rounded
 * level derived from the parts' weights.
 */
public class PercussionPlayer extends SoundingMusician implements Trailed {

    /**
     * The superclass count must match the local list, and the local list size is returned.
     */
    @Override
    protected final int countParts() {
        int supCard = super.countParts();
        int card = parts.size();

        assert supCard == card;

        return card;
    }

    private List<PercussionInPart> parts;

    /**
     * Running strike level: set to the midpoint of getStart and getEnd when playback begins, then
     * moved by computeArtRatio and clamped to the weight range at each switching step.
     */
    private double currentLevel = 0;

    private static void buildStateList() {
        DebugUtil.stop();
        assert false;
    }

    @Override
    public final boolean isReady() {
        DebugUtil.stop();
        return false;
    }

    @Override
    protected final boolean acceptsStrike(final TrailPoint x,
            final TrailPoint y) {
        return false;
    }

    // moves on to the next trail point, carrying the counters over
    private void switchState(final Tick t,
            final boolean shouldAttack) {
        // Closes the current point before leaving it: the tick goes into its offset and its
        // duration is built from it.
        final TrailPoint curPoint = this.current;
        OffsetPosition.fromSegment(curPoint).add(t);
        Duration.from(curPoint).buildTrailPoint(curPoint);
        // previous is set before current moves on, because the counter copies below read
        // from it.
        this.previous = this.current;
        this.current = this.current.getNextPoint();

        // The new point gets its onset and strike flag, and copies the index and long counters
        // from the point just left so counting carries across the switch.
        OnsetPosition.fromSegment(this.current).add(t);
        final Strike isStriking = Strike.strikeAt(this.current);
        isStriking.value = shouldAttack;
        IndexCounter.fromSegment(this.current).copyFrom(this.previous);
        LongSegment.fromSegment(this.current).copyFrom(previous);
    }

    @Override
    public final void stepTo(final Tick until) {
        assert parts.size() > 0 : "no parts. This player should be on the bench: "
                + this.getLabel();
        assert this.clock.compareTicks(until) <= 0 : "";

        this.score.getSpaceFor(this.clock);

        this.stateGroup.update(false);
        // Each pass hands control to the handler for the current status. Handlers advance the
        // clock and may change the status, so it is re-read until the clock reaches until.
        while (this.clock.isBefore(until)) {

            final PlayerStatus status = this.getStatus();
            switch (status) {

                case Tacet:
                    this.stepUntil(until);

                    continue;
                case Starting:
                    this.startUntil(until);

                    continue;
                case Playing:
                    this.playUntil(until);

                    continue;

                case Ending:
                    this.playUntil(until);

                    continue;
                case ZendadorStop:
                    this.finishUntil(until);

                    continue;
                default:
                    assert false : "unknown status=" + status;
            }

        }

        assert (this.clock.compareTicks(until) >= 0) : "PercTGenerator "
                + this.getLabel() + " now: " + this.clock + " until: " + until;

    }

    @Override
    protected final void startUntil(final Tick until) {
        // If the next step lies beyond until, the clock only moves to until and the start is tried
        // again later. advanceTo takes a tick count relative to the clock, not an absolute tick.
        if (until.ticks < this.progress) {

            this.advanceTo(until.ticks - this.clock.ticks);
            return;
        }

        // Otherwise the clock moves exactly to the step boundary, and the step cycle advances to
        // give the next boundary.
        final long myUntil = (this.progress - this.clock.ticks);
        assert (myUntil >= 0) : "";

        this.advanceTo(myUntil);

        assert stepCycle != null : "stepCycle == null";

        this.progress = stepCycle.advance();

        final List<PercussionInPart> partList = this.parts;
        final ToggleOptions collector = ToggleOptions.getInstance();
        // Reset before any part adds its options, so only this boundary's options are weighed.
        collector.reset();
        final Segment curseg = Segment.segmentAt(this.current);
        curseg.length = -1;

        final PitchOps tonality = this.score
                .getSpaceFor(this.clock);

        for (final PercussionInPart element : partList) {
            element.playWithOptions(this, this.current,
                    999999L, collector, tonality, false, false, null, false, true);
        }

        try {
            final ToggleOption declared = collector.getOption(true);

            final double w = declared.getWeight();

            // Playback begins only when the declared option's weight exceeds 0.1; otherwise the
            // status stays Starting and the next boundary tries again. An exception from the
            // lookup or the commit is caught, which leaves the status unchanged.
            if (w > 0.1) {
                final Tick absTime = this.clock;
                this.commitPlayback(absTime);

                this.setStatus(PlayerStatus.Playing);
            }

        } catch (final Exception e) {
            // ignored
        }

        collector.getOption(true).getWeight();
    }

    /**
     * The first level is the midpoint of getStart and getEnd: 3 and 8 give 5.5, which Math.round
     * makes 6. Every strike in the group is hit at that level. The current point is then marked as
     * striking, made the origin, and its long and index counters restart at absTime and 0.
     */
    private void commitPlayback(final Tick absTime) {
            this.computeWeightRange();
            this.currentLevel = (this.getStart() + this.getEnd())
                    / 2.0;
            final int newLevel2 = (int) Math.round(this.currentLevel);

            this.strikeGroup.strikeAll(absTime, newLevel2);

            final Strike newStriking2 = Strike
                    .strikeAt(this.current);
            newStriking2.value = true;

            assert Strike.strikeAt(this.current).value;

            this.setOrigin(this.current);
            LongSegment.fromSegment(this.current)
            .setFromTicks(absTime);
            IndexCounter.fromSegment(this.current)
            .setValue(0);
    }

    @Override
    protected final void computeWeightRange() {
        // Each bound sums state value times the part's start or end: values 1 and 0.5, starts 2
        // and 4, ends 6 and 8 give min 4 and max 10. With no parts both stay 0.
        this.maxWeight = 0;
        this.minWeight = 0;

        for (final PercussionInPart p : this.parts) {
            this.minWeight += p.state.value
                    * p.getStart();
            this.maxWeight += p.state.value
                    * p.getEnd();
        }

    }

    private void sumPartDurations() {
        // Writes every strike at the clock with the fixed value 120; called after lift steps, when
        // an Ending player stops, and on stop.
        this.strikeGroup.writeAll(this.clock, 120);
    }

    private void adjustLevel(final Tick t) {

        this.setOrigin(this.current);

        // Runs after setOrigin, so the bounds used below reflect the point just applied.
        this.computeWeightRange();

        // The delta is added to the running level, which is then clamped into [minWeight,
        // maxWeight]: level 5, delta 3, max 6 gives 6. Only the value sent to the strikes is
        // rounded, so currentLevel keeps its fraction for the next step.
        final double sturm = this.computeArtRatio(this.current);

        this.currentLevel += sturm;

        if (this.currentLevel < this.minWeight) {
            this.currentLevel = this.minWeight;
        } else if (this.currentLevel > this.maxWeight) {
            this.currentLevel = this.maxWeight;
        }

        final int newLevel3 = (int) Math.round(this.currentLevel);
        this.strikeGroup.strikeAll(t, newLevel3);
        LongSegment.fromSegment(this.current).setFromTicks(t);
        IndexCounter.fromSegment(this.current).setValue(0);
    }

    /**
     * Each part renders into the accumulator, and describeAll yields the level change. If it
     * throws, 0 is returned and the level stays unchanged. The message is logged only while
     * Zendador.enabled is false.
     */
    private double computeArtRatio(final TrailPoint prev) {

        final AverageAccumulator acc = AverageAccumulator.getList();

        for (final PercussionInPart p : this.parts) {

            p.renderTo(this, prev, acc);

        }

        double velAdjust = 0;

        try {

            velAdjust = acc.describeAll();
        } catch (final Exception e) {

            if (!Zendador.enabled) {

                DebugUtil.log("PercTGen.getVelDelta: zero div states: \n"
                        + this.describeStates());
            }
        }

        return velAdjust;

    }

    @Override
    protected final void playUntil(final Tick until) {
        // Counts outer passes; the assertion trips once a single call reaches 50 passes.
        int tacetCardinal = 0;

        while (this.clock.isBefore(until)) {

            tacetCardinal++;
            assert tacetCardinal < 50 : "looping now " + this.clock + ", until: "
                    + until + ", nextK: " + this.progress;

            // Each outer pass works up to the nearer of the next step boundary and until.
            final long localUntil = Math.min(this.progress, until.ticks);
            final long startTicks = this.clock.ticks;
            long nextLift = startTicks;

            int intStrLiCount = this.computeStrikeCount();

            // Lifts already made at this point; the inner loop stops once this reaches
            // computeStrikeCount.
            int liftCount = IndexCounter
                    .fromSegment(this.current).value;

            // lift strikes while there is room before the local limit
            while (nextLift < localUntil && liftCount < intStrLiCount
                    && this.elapsed > 0) {

                // computeStrikeDuration gives the absolute tick of the next lift. It is raised to
                // the clock so the clock never moves backward, and the point switches only if the
                // clock has left the current onset.
                nextLift = this.computeStrikeDuration(this.clock);

                if (nextLift < localUntil) {
                    assert this.progress != this.clock.ticks : "";

                    nextLift = Math.max(nextLift, this.clock.ticks);

                    this.advanceTo(nextLift - this.clock.ticks);

                    if (!this.clock.equalsTicks(OnsetPosition.fromSegment(this.current).ticks)) {
                        this.switchState(this.clock, false);
                    }
                    this.sumPartDurations();

                    // Re-read because switchState may have moved current to a point with copied
                    // counters.
                    liftCount = IndexCounter
                            .fromSegment(this.current).value;

                }

            }

            // Moves the clock the rest of the way to the local limit, whether or not any lift
            // happened.
            this.advanceTo(localUntil - this.clock.ticks);

            if (localUntil == this.progress) {

                assert this.progress == this.clock.ticks : "";

                // At a boundary, generateStrike decides whether a new strike starts. updates holds
                // when the last lift computed in this pass fell exactly on this boundary. The
                // point then switches without a strike, and the strikes are written instead of
                // re-levelled.
                final boolean switches = this.generateStrike(this.clock, this.current);

                final boolean updates = (nextLift == localUntil && nextLift != startTicks);

                if (switches || updates) {
                    this.switchState(this.clock, switches);

                }

                if (switches) {
                    this.adjustLevel(this.clock);

                } else if (updates) {
                    this.sumPartDurations();
                }

                // The next boundary is fetched only after this one is reached, giving the next
                // outer pass a fresh limit.
                this.progress = this.stepCycle.advance();

            }
        }

        // Once the clock reaches until, an Ending player goes Tacet if the top part's filter is
        // absent or accepts this player. Before that, the strikes are written and a tick at until
        // is sent to the group.
        final DurationFilter l = this.getTopPartValue();

        if (l == null) {
            System.out.println("No endingPolicy in " + this.getLabel());
        }

        final PlayerStatus statusNow = this.getStatus();

        assert statusNow.equals(PlayerStatus.ZendadorStop) == false : "ooups!";

        if (statusNow.equals(PlayerStatus.Ending) == true && (l == null
                || this.getTopPartValue().accepts(this) == true)) {

            final long myUntil = until.ticks;
            this.sumPartDurations();
            this.strikeGroup.sendTick(until.ticks);
            this.setStatus(PlayerStatus.Tacet);

            assert this.elapsed == 0 : getClass() + ".statusEndingGen, sonCard: "
                    + this.elapsed;

            System.out.println("");

        }

    }

    @Override
    protected final void advanceUntil(final Tick until) {
        assert false;
        final long myUntil = until.ticks;
        this.sumPartDurations();
        this.strikeGroup.sendTick(until.ticks);
        this.setStatus(PlayerStatus.Tacet);

        assert this.elapsed == 0 : getClass() + ".statusEndingGen, sonCard: "
                + this.elapsed;

    }

    public StrikeGroup strikeGroup;

    /**
     * Each part's mapper must have an active target when it is deactivated and attached. The
     * stepCycle is built only when parts exist, since resetStepper derives it from the part lists.
     */
    public PercussionPlayer(final Context ctx,
            final ThemeManager curTheme, final TcsGenerator tonalityProvider,
            final String label2) {
        super(ctx, tonalityProvider, label2,
                new SoundingTrailSpace(), curTheme);

        // Each part is deactivated and given this player as its strike generator before the step
        // cycle is built.
        for (int i = 0; i < this.parts.size(); i++) {
            final PercussionInPart part = this.parts
                    .get(i);

            assert part != null;
            assert part.mapper != null;
            assert part.mapper.getActiveTarget() != null : "NO TARGET SELECTED";
            part.mapper.deactivate();
            part.setStrikeGenerator(this);


        }

        // A copy of the simulation's step cycle serves as the base that resetStepper combines with
        // the parts.
        final StepCycle curStep = this.getSimulation().tcs.copyStepCycle();

        if (this.parts.size() > 0) {
            this.resetStepper(curStep);
        }

    }

    private void buildDependencies(final RhythmPart part) {

        if (this.strikeGroup == null) {

            this.strikeGroup = new StrikeGroup(this.getSimulation().sequencer, this);
            assert false : "Will never happen, score is built by calling buildScore from TSoundingMusician.init";

        } else {
            System.out.println("buildEpendencies, pscore already built");

        }

        if (part != null) {
            final PercussionInPart percPart = (PercussionInPart) part;

            percPart.mapper.deactivate();

        }

    }

    @Override
    public final void resetStepper(final StepCycle seq) {
        // The cycle is rebuilt from each part's long arrays and trails together with the given
        // base cycle.
        final List<long[]> seqList = SoundingMusician
                .toLongArrays(this.parts);

        final List<TrackPart> stateList = SoundingMusician
                .collectPartTrails(this.parts);

        this.stepCycle = new StepCycle(seqList, stateList, seq);

    }

    public final StrikeGroup getStrikeGroup() {
        return this.strikeGroup;
    }

    @Override
    public final List getParts() {
        return this.parts;
    }

    @Override
    protected final void onConfigure() {

        this.parts = new ArrayList<>();
    }

    @Override
    public final void printStatistics() {
        super.printStatistics();
    }

    @Override
    public final void removePart(final SonPart part) {
        // After the superclass removal, the part's active mapper target is removed too, so the
        // part must be a PercussionInPart with an active target.
        super.removePart(part);

        ((PercussionInPart) part).mapper.getActiveTarget().remove();

    }

    @Override
    public final PlayerType getOutput() {
        return PlayerType.Percussion;
    }

    @Override
    protected final void onInit() {

        // Created with the simulation's sequencer; every strike, write and tick in this class goes
        // through it.
        this.strikeGroup = new StrikeGroup(this.getSimulation().sequencer, this);
    }

    @Override
    public final void onStopPlay() {
        this.strikeGroup.writeAll(this.clock, 120);
    }

    /** A part has been set up to play afresh: the stepper is rebuilt from the parts. */
    @Override
    public final void playEvent(final SessionController controller) {
        if (this.parts.size() > 0) {
            this.resetStepper(this.getSimulation().tcs.copyStepCycle());
        }
    }

    /** Refreshes the weight range from the parts' states and bounds. */
    @Override
    public final void update() {
        this.computeWeightRange();
    }

    @Override
    public final Score getPlayerMap() {
        // The strike group also serves as this player's Score.
        return this.strikeGroup;
    }

}
