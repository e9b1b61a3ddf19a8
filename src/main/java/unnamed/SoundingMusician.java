/*
 * Drives one rhythm player through time: its parts come from subclasses via getParts, and each
 * part's StateVariable is collected into a stateGroup that must match that list. The constructor
 * calls onConfigure and then onInit, adds matching theme parts, builds the stateGroup and resets
 * the stepper. stepTo then loops on the player status, handing each slice of time to startUntil,
 * playUntil, stepUntil or finishUntil until the clock reaches the target. Strike decisions and
 * durations pool per-part values in the shared AverageAccumulator.getList() and
 * ToggleOptions.getInstance() objects, so each use resets them first. addPart, removePart and
 * removeMatchingParts change the list and the group together, and verifyParts checks that both
 * still hold the same parts.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A player whose parts come from getParts(). The stateGroup holds one StateVariable per part and must
 * be rebuilt or edited whenever that list changes; verifyParts checks the two match.
 */
public abstract class SoundingMusician extends TempoComponent {

	/**
	 * Shared by every instance. In generateStrike, RANDOM draws an option with options.draw, and
	 * any other mode takes the heaviest option.
	 */
	private static StrikeMode strikeMode = StrikeMode.RANDOM;

	public static StrikeMode getStrikeMode() {
		return strikeMode;
	}

	/**
	 * These defaults hold until computeWeightRange replaces both with sums weighted by state;
	 * getStart and getEnd return them.
	 */
	protected double minWeight = -1, maxWeight = 500;
	public Editor score;
	/**
	 * Starts Tacet. stepTo dispatches on this value, and finishUntil sets it back to Tacet.
	 */
	private PlayerStatus status = PlayerStatus.Tacet;
	/**
	 * drawPartVote compares this value against the pitch count of each part's current segment.
	 */
	public double elapsed = 0;
	private double spare;
	/**
	 * Tick reached by the step cycle. stepUntil keeps advancing the cycle until this reaches the
	 * target tick, and resetClock sets it back to 0.
	 */
	protected long progress = 0;

	boolean active;
	public boolean muted;
	public boolean soloed;
	double weight = 0;

	private int count;

	public SoundingMusician(Context context, Editor score,
			String name, EventTypeTable eventTypes, ThemeManager themes) {
		super(context, name);
		this.score = score;

		// current and previous are taken from the trail head, so the trail must exist before
		// onConfigure and onInit run.
		trail = new GeneratorTrail(eventTypes, 10);
		current = trail.getHead();
		previous = current.getPrevPoint();
		onConfigure();
		onInit();

		// The list returned by getParts must already exist and accept additions, because
		// addMatchingParts adds theme parts to it directly.
		if (themes != null) {
			addMatchingParts(themes, getParts());
		}

		getParts();
		List<StateVariable> theStates = buildStateList();
		stateGroup = new StateGroup(theStates);

		StepCycle cycle;
		cycle = getContext().tcs.getStepCycle();
		// A musician without parts gets no stepper reset here; addPart does that later, when the
		// first part arrives.
		if (countPartsTotal() > 0) {
			resetStepper(cycle);
		}
	}

	private int countPartsTotal() {
		return getPartCount();
	}

	/**
	 * Takes the ending policy of the part with the largest state weight (see getTopPart). With no
	 * parts, getTopPart's get(0) throws.
	 */
	protected DurationFilter getTopPartValue() {
		return getTopPart().getEndingPolicy();
	}

	private AbstractTrailSpace getTimeMap() {
		return trail.getHead().getSpace();
	}

	protected abstract void onInit();

	public final List getPartList() {
		return getParts();
	}

	protected abstract void onConfigure();

	/**
	 * Keeps getParts order, so the stateGroup holds the states in the same order as the parts.
	 */
	private List<StateVariable> buildStateList() {
		List<StateVariable> theStates = new ArrayList<StateVariable>();

		for (RhythmPart rpart : (List<RhythmPart>) getParts())
			theStates.add(rpart.state);

		new StringBuilder("init.before stateGroup, cardinal: ").append(getParts().size());
		return theStates;
	}

	/**
	 * In each theme, takes the first part whose player name equals this musician's name. That part
	 * is bound to this musician as strike generator even when it is not added. For example, if two
	 * themes each have a part for this name and one theme is unselected, both parts are bound but
	 * only one is added. A theme with no such part is skipped.
	 */
	private void addMatchingParts(ThemeManager themes, List<RhythmPart> tempParts) {
		List<Tune> themeTunes = themes.themes;

		String label2 = getName();

		for (Tune theme : themeTunes) {
			assert label2 != null : "no playerName argument";
			assert theme.parts != null : "no allsonparts";
			List<SonPart> themeParts = theme.parts;
			SonPart sip = null;
			for (SonPart part : themeParts) {
				assert part != null : "no sip";
				assert part.getPlayerName() != null : "no player name";
				if (part.getPlayerName().equals(label2)) {
					sip = part;
					break;
				}
			} // sip is the part of this theme for the current player
			if (sip != null) {
				sip.setStrikeGenerator(this);

				// A part is added only when its theme and the part itself are selected and the
				// part is not faulted.
				if (theme.selected
					&& sip.isSelected()
					&& sip.isNotFaulted()) {
						tempParts.add(sip);
					}
			}
		}
	}

	protected int countParts() {
		return getParts().size();
	}

	public final Editor getScore() {
		return score;
	}

	public final TcsGenerator getEgScore() {return (TcsGenerator)score;}
	public final TrailSpaceSource getSpaceSource() {return score;}

	public final double getStart() {
		return minWeight;
	}

	public final double getEnd() {
		return maxWeight;
	}

	public final double getWeight() {
		return weight;
	}

	public final PlayerStatus getStatus() {
		return status;
	}

	/**
	 * addPart, removePart and removeMatchingParts change the returned list in place, so
	 * implementations must return the same list object on every call.
	 */
	@Override
	public abstract List getParts();

	public final double getStateTotal() {
		return stateGroup.getRawSum();
	}

	public final boolean isActive() {
		return active;
	}

	public abstract boolean isReady();

	public final boolean isOutdated() {
		DebugUtil.log("This code is outdated, replaced by inChordWeight and OOB register doenscale. Needs to be here so that old MelFuPitch can see it!" + getClass().getName() + " Multinote gens should implement this method.");
		return false;
	}

	/**
	 * Gives one line per part, in list order, with tune name, label and current state value.
	 */
	@Override
	public final String describeStates() {
		String buf = getName() + ", states:\n";
		for (RhythmPart part2 : (List<RhythmPart>) getParts()) {
			buf += part2.getTune().name + ", " + part2.getLabel() + ", state: " + part2.state.value + "\n";
		}
		return buf;
	}

	@Override
	public void stepTo(Tick until) {
		String buf = "top. now: " + clock + ", until: " + until + ", status: " + status;
		assert clock.compareTo(until) <= 0 : "now: " + clock + ", until: " + until + " in " + getName();

		stateGroup.update(false);

		int looper = 0;
		while (clock.compareTo(until) < 0) {
			assert looper < 1000 : "looping in " + getName() + " " + status;

			if (looper++ > 1000) {DebugUtil.stop();}

			switch (status) {
			case Starting:
				startUntil(until);
				break;
			case Playing:
				playUntil(until);
				break;
			case Tacet:
				stepUntil(until);
				break;
			// Ending shares playUntil with Playing; the two differ only in what the subclass does
			// with the status.
			case Ending:
				playUntil(until);
				break;
			case ZendadorStop:
				finishUntil(until);
				break;
			default:
				assert false : "unknown status: " + status;
				break;
			}
		}
		assert clock.compareTo(until) == 0 : getName() + ", now: " + clock + ", until: " + until;
	}

	@Override
	public void resetClock() {
		super.resetClock();
		elapsed = 0;
		this.progress = 0;

		if (stepCycle != null) stepCycle.reset();
		else assert getContext().registerGenerator((Generator)this);

		for (RhythmPart part : (List<RhythmPart>) getParts()) {
			part.getClock().reset();
		}

		// Zeroes the onset and duration counters of every segment. The trail is then refreshed and
		// current/previous re-fetched so they point into the refreshed trail.
		Iterator i = trail.iterator();
		while (i.hasNext()) {
			TrailPoint seg = (TrailPoint) i.next();
			// This local named status hides the status field until the end of the loop.
			OnsetPosition status = OnsetPosition.fromSegment(seg);
			status.ticks.ticks = 0;
			Duration dur = Duration.from(seg);
			dur.counter.ticks = 0;
		}

		// The refresh must come after the counters are zeroed, and current and previous are read
		// again afterwards so they do not point into the old trail state.
		trail.refresh();
		current = trail.getHead();
		previous = current.getPrevPoint();
		// Clears the origin, so getOriginTicks-based offsets start again from the next origin set.
		setOrigin((TrailPoint) null);
	}

	public final void setActive (boolean bool) {
		active = bool;
	}

	public final void setStatus(PlayerStatus s) {
		status = s;
	}

	/**
	 * True while the musician moves on without playing (Tacet), the way stepUntil does. A pitch
	 * search made then steps the cycle with advance instead of choosing a pitch.
	 */
	public final boolean isAdvancing() {
		return status == PlayerStatus.Tacet;
	}

	/** Moves the step cycle on by one step, as stepUntil does while the musician is tacet. */
	public final void advance() {
		progress = stepCycle.advance();
	}

	/**
	 * advanceTo takes a difference, not an absolute tick. With clock at 480 and newTime at 960,
	 * the clock and every part advance by 480. Without parts, only the clock moves. Otherwise the
	 * step cycle is advanced until progress reaches newTime.ticks; if each advance returned the
	 * next multiple of 480, going from 0 to 960 would take two calls.
	 */
	protected final void stepUntil(Tick newTime) {
		advanceTo(newTime.ticks - clock.ticks);

		if (getPartCount() == 0) // Tacet
			return;

		assert stepCycle != null : "no stepCycle in player " + getName();

		while (progress < newTime.ticks) {
			progress = stepCycle.advance();
		}
	}

	protected abstract void startUntil(Tick nextTime);

	protected abstract void playUntil(Tick newTime);

	/**
	 * Sets the clock directly instead of advancing it, so parts do not seek here. getTimbreShifter
	 * returns null in this class, so the shifter step runs only in subclasses that override it.
	 * The player map restarts at newTime after the status returns to Tacet.
	 */
	protected final void finishUntil(Tick newTime) {
		clock.ticks = newTime.ticks;
		TimbreShifter spec = getTimbreShifter();
		if (spec != null) spec.advance(newTime);

		onStopPlay();
		status = PlayerStatus.Tacet;

		getPlayerMap().startAt(newTime.ticks);
	}

	/**
	 * Makes two passes over the parts. The first runs with flags.active false and
	 * applyAmplitude(…, false). Only if that adds no weight does a second pass run, with
	 * flags.active true and applyAmplitude(…, true); flags.active stays true afterwards. If
	 * neither pass adds weight, the result is 1. Otherwise the accumulated value is rounded, so
	 * 2.6 gives 3.
	 */
	final int computeStrikeCount() {
		AverageAccumulator acc = AverageAccumulator.getList();
		acc.reset();
		flags.active = false;

		for (SonPart part2 : (List<SonPart>) getParts()) {
			part2.applyAmplitude(acc, false);
		}

		if (!acc.hasWeight()) {
			flags.active = true;

			for (SonPart part2 : (List<SonPart>) getParts()) {
				part2.applyAmplitude(acc, true);
			}
		}

		if (!acc.hasWeight()) {
			if (!Zendador.enabled)
				new StringBuilder("TSounding.addInterStrikeCount, nothing added, returning 1\n ").append(current).toString();
			return 1;
		} else {
			return (int) Math.round(acc.describeAll());
		}
	}

	/**
	 * remTicks counts from the origin to until. computeStrikeLength and computeArtRatio both write
	 * into current, in that order. The result is never below partsum. Example: origin 1000, until
	 * 1480 gives remTicks 480. A strike length of 240 and a ratio of 0.5 give 360, which is raised
	 * to a partsum of 400, so the method returns 1400.
	 */
	protected final long computeStrikeDuration(Tick until) {
		long partsum = sumPartDurations();

		long result;
		long offset = getOriginTicks();
		long remTicks = until.ticks - offset;

		double strikeLength = computeStrikeLength(current, remTicks);

		double b;

		result = (long) ((b = computeArtRatio(this.current)) * (remTicks + (long) strikeLength));

		if (result < partsum) result = partsum;

		return offset + result;
	}

	/**
	 * Feeds each part's state weight and loop tick into the shared accumulator and truncates the
	 * combined value to long.
	 */
	private long sumPartDurations() {
		AverageAccumulator acc = AverageAccumulator.getList();
		acc.reset();
		for (SonPart part : (List<SonPart>) getParts()) {
			acc.add(part.getStateWeightValue(),
					part.getPartOTrail().getLoopTick());
		}

		return (long)acc.describeAll();
	}

	/**
	 * offset is stored in flags.position for the parts to read. downtied is the clock's distance
	 * from the origin. A first pass runs with flags.active false. If it adds nothing, the
	 * accumulator is cleared and a second pass runs with flags.active true. If that also adds
	 * nothing, a fixed 480 is used. The chosen length, truncated to long, is stored as the
	 * segment's offset.
	 */
	private double computeStrikeLength(TrailPoint seg, long offset) {
		flags.position = offset;
		flags.active = false;

		AverageAccumulator acc;
		acc = AverageAccumulator.getList();
		acc.reset();

		long downtied = clock.ticks - getOriginTicks();
		double remainingLen;

		for (SonPart part2 : (List<SonPart>) getParts()) {
			part2.playFrom(this, seg, downtied, acc);
		}

		if (!acc.hasWeight()) {
			if (!Zendador.enabled)
				new StringBuilder("nothing added natural at " + clock).toString();

			flags.active = true;

			acc.reset();
			for (SonPart part2 : (List<SonPart>) getParts()) {
				part2.playFrom(this, seg, downtied, acc);
			}
		}
		if (!acc.hasWeight()) {
			if (!Zendador.enabled)
				System.out.println("Nothing added in TSoundMus.setRemStrikeDur after freeload " + getName() + ":\n" + describeStates());

			remainingLen = 480;
		} else {
			remainingLen = acc.describeAll();
		}

		TickValue.setOffset(seg, (long) remainingLen);
		return remainingLen;
	}

	/**
	 * With no weight from any part, the ratio falls back to 2. A combined value of exactly 0
	 * becomes 1.0, so a zero articulation is never written to the chord and never passed back to
	 * computeStrikeDuration.
	 */
	private double computeArtRatio(TrailPoint seg2) {
		double ratio;
		AverageAccumulator acc = AverageAccumulator.getList();
		acc.reset();
		for (SonPart part : (List<SonPart>) getParts()) {
			part.applyTimbre(this, seg2, acc);
		}

		if (acc.hasWeight())
			ratio = acc.describeAll();
		else {
			ratio = 2;
			if (!Zendador.enabled)
				DebugUtil.log("TSNGen setArtRatio nothing added, " + getClass().getName()
							+ ", states: " + describeStates());
		}

		if (ratio == 0) {
			ratio = 1.0;
			if (!Zendador.enabled)
				DebugUtil.log("TSN.setArtRatio, ratio: 1.0" + ", for " + getName() + ", states: " + describeStates());
		}

		MChord.parse(seg2).articulation = ratio;
		return ratio;
	}

	/**
	 * to is a tick difference that is applied to the clock and to every part, so they stay in
	 * step. Returns whether any time passed.
	 */
	protected final boolean advanceTo(long to) {
		clock.advance(to);

		List parts = getParts();
		assert parts != null : "no tables";
		for (SonPart part : (List<SonPart>) getParts()) {
			assert part != null : "no table";

			part.seek(to);
		}

		return to > 0;
	}

	/**
	 * Adds now to the segment's offset position, and prepareAt then adds the musician clock as
	 * well. inTime measures now from the origin. drawPartVote resets and fills the same
	 * ToggleOptions singleton, so options is reset again before the first pass. Each later pass
	 * runs only if the earlier ones left no weight. If weight appears, a bypassed filter decides
	 * through isSignificant with threshold 0.1, and otherwise strikeMode decides. If no pass adds
	 * weight, the result is false.
	 */
	protected final boolean generateStrike(Tick now, TrailPoint segToLoop) {
		new StringBuilder("TOP gen ").append(getName()).append(", now=").append(now).toString();

		ToggleOptions options = ToggleOptions.getInstance();
		options.reset();
		OffsetPosition.fromSegment(segToLoop).add(now);
		long inTime = now.ticks - getOriginTicks();
		prepareAt(segToLoop);

		PitchOps tune = score.getSpaceFor(now);

		boolean PlayerBasicFilter = acceptsStrike(previous, segToLoop);
		boolean optionsFlag = drawPartVote(previous, segToLoop, inTime);
		// The freeload flag given to every pass is the opposite of the part vote.
		boolean PlayerFreeload2 = !optionsFlag;
		boolean dbgBypassEnabled = PlayerBasicFilter | optionsFlag;

		new StringBuilder("1, ").append(getName()).append(" BP-filter-bypass=false, freeload=false, GFS=").append(dbgBypassEnabled).append(", scaleChord=").append(tune.getLabel()).toString();
		options.reset();
		for (RhythmPart part2 : (List<RhythmPart>) getParts())
			part2.playWithOptions(this, segToLoop, inTime, options, tune, dbgBypassEnabled, false, null, false, PlayerFreeload2);

		// second pass: freeload, the top part first
		if (options.hasWeight() == false) {
			new StringBuilder("2, ").append(getName()).append("BP-filter-bypass=false, freeload=true, GFS=").append(dbgBypassEnabled).toString();
			RhythmPart force = getTopPart();
			playFreeload(segToLoop, inTime, options, tune, dbgBypassEnabled, force, PlayerFreeload2);

			for (RhythmPart part2 : (List<RhythmPart>) getParts())
				part2.playWithOptions(this, segToLoop, inTime, options, tune, dbgBypassEnabled, false, null, true, PlayerFreeload2);
		}

		// third pass: bypass the filter
		if (options.hasWeight() == false) {
			new StringBuilder("3, ").append(getName()).append("BP-filter-bypass=true, freeload=false").toString();
			// Pass three onward runs with flags.active cleared.
			flags.active = false;

			for (RhythmPart part2 : (List<RhythmPart>) getParts())
				part2.playWithOptions(this, segToLoop, inTime, options, tune, dbgBypassEnabled, true, null, false, PlayerFreeload2);
		}

		// last pass: bypass the filter and freeload
		if (options.hasWeight() == false) {
			new StringBuilder("4, ").append(getName()).append("BP-filter-bypass=true, freeload=true").toString();

			for (RhythmPart part2 : (List<RhythmPart>) getParts())
				part2.playWithOptions(this, segToLoop, inTime, options, tune, dbgBypassEnabled, true, null, true, PlayerFreeload2);
		}

		boolean strike = false;
		if (options.hasWeight()) {
			if (dbgBypassEnabled) {
				strike = options.isSignificant(true, 0.1, false);
			} else if (strikeMode.equals(StrikeMode.RANDOM)) {
				try {
					ToggleOption touse = (ToggleOption) options.draw(false);
					strike = touse.enabled;
				} catch (NoWeightException e) {
					assert false : "Should not happen";
				}
			} else {
				ToggleOption touse = (ToggleOption) options.getHeaviest();
				strike = touse.enabled;
			}
		}

		for (RhythmPart part2 : (List<RhythmPart>) getParts()) {
			new StringBuilder(String.valueOf(part2.getClock().getPosition())).append(".").append(strike);
		}

		flags.active = false;
		new StringBuilder("END gen ").append(getName()).append(", now=").append(now).append(", strike=").append(strike).toString();
		return strike;
	}

	/**
	 * Parts with a state weight of zero or less do not vote. A part votes true if elapsed is below
	 * the pitch count of the trail segment at its track position, or if its end tick is at or
	 * before inTime. Otherwise it votes false. Each vote carries the part's state weight. If no
	 * part voted, draw throws NoWeightException, touse stays null, and the result is true.
	 */
	private boolean drawPartVote(TrailPoint seg, TrailPoint segToLoop, long inTime) {
		ToggleOptions options = ToggleOptions.getInstance();
		options.reset();
		for (SonPart part : (List<SonPart>) getParts()) {
			double cellarDur = elapsed;
			double tieInfluence = part.getStateWeightValue();

			if (tieInfluence <= 0) {
				continue;
			}

			TrailPoint partHead = part.getPartOTrail().locateSegment(part.getTrack().getPosition());

			PitchList list = PitchList.fromSegment(partHead);
			if (cellarDur < list.pitches.size()) {
					options.addWeight(true, tieInfluence);
					continue;
			}
				else if (part.getEndTick() <= inTime) {
					options.addWeight(true, tieInfluence);
					continue;
			} else {
				options.addWeight(false, tieInfluence);
				}
		}

		boolean flag = true;
		ToggleOption touse = null;
		try {
			touse = (ToggleOption) options.draw(false);
		} catch (NoWeightException e) {
		}
		if (touse != null)
			flag = touse.enabled;

		return flag;
	}

	/**
	 * Tries only the top part, moving from freeload to filter bypass to both. It stops as soon as
	 * the options hold weight.
	 */
	private void playFreeload(TrailPoint segToLoop, long inTime, ToggleOptions options,
			PitchOps gen,
			boolean dbgPlayerBasicFilter, RhythmPart force, boolean dbgForceGen) {
		new StringBuilder("2, ").append(getName()).append("BP-filter-bypass=false, freeload=true, GFS=").append(dbgPlayerBasicFilter).toString();
		force.playWithOptions(this, segToLoop, inTime, options, gen, dbgPlayerBasicFilter, false, null, true, dbgForceGen);

		if (options.hasWeight() == false) {
			new StringBuilder("3, ").append(getName()).append("BP-filter-bypass=true, freeload=false").toString();
			force.playWithOptions(this, segToLoop, inTime, options, gen, dbgPlayerBasicFilter, true, null, false, dbgForceGen);

			if (options.hasWeight() == false) {
				new StringBuilder("4, ").append(getName()).append("BP-filter-bypass=true, freeload=true").toString();
				force.playWithOptions(this, segToLoop, inTime, options, gen, dbgPlayerBasicFilter, true, null, true, dbgForceGen);
			}
		}
	}

	protected void prepareAt(TrailPoint segToLoop) {
		OffsetPosition now = OffsetPosition.fromSegment(segToLoop);
		now.add(this.clock);
	}

	public static void setStrikeMode(StrikeMode mode) {
		strikeMode = mode;
	}

	protected abstract void advanceUntil(Tick until);

	/**
	 * Only parts with positive state count, weighted by part.rank. If none do, weight keeps its
	 * previous value.
	 */
	public final void computeWeight() {
		AverageAccumulator acc = AverageAccumulator.getList();
		acc.reset();

		for (SonPart part : (List<SonPart>) getParts()) {
			if (part.state.value <= 0)
				continue;
			acc.add(part.state.value,
							part.rank);
		}

		if (acc.hasWeight())
			weight = acc.describeAll();
	}

	/**
	 * Sums state times start and state times end over all parts. With states 2 and 1, starts 10
	 * and 5, and ends 20 and 30, this gives min 25 and max 70. With no parts, both are 0.
	 */
	protected void computeWeightRange() {
		maxWeight = 0;
		minWeight = 0;

		for (SonPart part : (List<SonPart>) getParts()) {
			double num = part.state.value;
			minWeight += num * part.getStart();
			maxWeight += num * part.getEnd();
		}
	}

	private static void initStatics() {
	}

	public final int getPartCount() {
		return getParts().size();
	}

	/**
	 * Returns the group's hasChanged flag.
	 */
	public final boolean isStateReady() {
		return stateGroup.hasChanged;
	}

	private static Object[] getMaxLevel() {
		return null;
	}

	public abstract void resetStepper(StepCycle cycle);

	public final void resetStepperFromScore() {
		this.resetStepper(getContext().tcs.getStepCycle());
	}

	/**
	 * While holding the parts list's lock, removes the part from the list, removes its state from
	 * the group in place, and detaches the state and the part's active target. The generator is
	 * removed from the context once no parts remain.
	 */
	public void removePart(SonPart part) {
		System.out.println("TSoundingMusician.remove");
		List localParts = getParts();
		synchronized(localParts) {
			localParts.remove(part);
			StateGroup stateGroup2 = stateGroup;
			StateVariable state = part.state;
			stateGroup2.removeState(state);
			state.group = null;

			assert stateGroup2 != null : "no stategroup in player " + getName();

			part.getTimbreSpec().getActiveTarget().remove();
			System.out.println("TSoundingMusician.remove (part) " + getName() + " removing " + part.getTune());
		}

		if (localParts.size() == 0) {
			getContext().removeGenerator(this);
		}
	}

	/**
	 * A part already in the list is not added twice. Unlike removePart, this rebuilds the whole
	 * stateGroup from the list, then resets the stepper, connects the part's target and registers
	 * this generator.
	 */
	public void addPart(SonPart part) {
		assert part.isNotFaulted() : "non-valid part=" + part;

		new StringBuilder("Adding ").append(part.toString()).append(" to ").append(this).append("\nAdding to stateGroup, building stepper").toString();

		List localParts = getParts();

		if (!localParts.contains(part))
			localParts.add(part);

		getParts();
		List <StateVariable> theStates = buildStateList();

		stateGroup = new StateGroup(theStates);

		resetStepper(getContext().tcs.getStepCycle());
		// the part's active target joins this player's score, as at construction (TsnGenerator)
		part.getTimbreSpec().getActiveTarget().updateConnection(true);
		getContext().registerGenerator(this);
	}

	public abstract Score getPlayerMap();

	/**
	 * Returns one cycle-signature array per part, in list order.
	 */
	public static List toLongArrays(List inParts) {
		List cycleSignatures = new ArrayList();
		for (int n = 0; n < inParts.size(); n++) {
			RhythmPart part = (RhythmPart) inParts.get(n);
			long[] sig = part.getCycleSignatures();
			assert sig != null;
			cycleSignatures.add(sig);
		}
		return cycleSignatures;
	}

	/**
	 * Returns one track entry per part, in order. A null entry is allowed only for a faulted part
	 * and is still added, so indexes match the part list.
	 */
	protected static List collectPartTrails(List parts2) {
		List sotr2 = new ArrayList();
		TrackPart sotr;
		for (Object stateful : parts2) {
			SonPart part = (SonPart)stateful;
			sotr = part.getPartInfo();
			assert sotr != null || !part.isNotFaulted() : "sotr is null: " + sotr + " in " + part.getLabel() + ", isSelected: " + part.isSelected()
				+ " in " + part.getTune().name
				+ " isSelected " + part.getTune().selected;
			sotr2.add(sotr);
		}
		return sotr2;
	}

	/**
	 * Rebuilds the stepper from the score's step cycle while holding the lock of the current
	 * stepper, so anything synchronised on it does not see the rebuild halfway done.
	 */
	public final void addPlayerEvent(Tick event) {
		// Must not run while the zendador is active. The stepper is rebuilt under its own lock.
		assert !getContext().zendador.isActive() : "zendador is running!";
		StepCycle cycle = score.getStepCycle();
		StepCycle stepper = getStepCycle();
		assert stepper != null : "no stepper in player " + getName();

		synchronized(stepper) {
			resetStepper(cycle);
		}
	}

	/**
	 * Compares tunes by identity and returns the first part that matches, or null.
	 */
	public final RhythmPart findPartFor(Tune tuning) {
		Iterator i = getParts().iterator();
		RhythmPart part;
		while (i.hasNext()) {
			part = (RhythmPart) i.next();
			if (part.getTune() == tuning) return part;
		}
		return null;
	}

	/**
	 * Does nothing without parts; otherwise rebuilds the stateGroup and stepper the same way
	 * addPart does.
	 */
	private void buildInpartDeps() {
		if (getParts().size() == 0)
			return;

		new StringBuilder("TSoundingMusician.buildinpartDeps: top, ").append(getName()).append(", size: ").append(getParts().size()).toString();
		getParts();
		List inStates = buildStateList();
		stateGroup = new StateGroup(inStates);

		resetStepper(getContext().tcs.getStepCycle());
	}

	@Override
	public void printStatistics() {
		super.printStatistics();

		System.out.println("Parts: ");
		for (RhythmPart part : (List<RhythmPart>) getParts()) {
			System.out.println(part.toString() + ", ");
		}
		System.out.println("Status: " + status);
		System.out.println("Stepper: " + getStepCycle().toString());
	}

	public abstract PlayerType getOutput();

	/**
	 * All three checks run only when assertions are enabled, and the method returns true either
	 * way.
	 */
	public final boolean verifyState() {
		assert checkPartTargets();

		assert verifyParts();

		assert checkAllPartsReady();

		return true;
	}

	/**
	 * Checks containment in both directions. It does not compare counts; checkAllPartsReady
	 * compares the group size with the part count.
	 */
	public boolean verifyParts() {
		StateGroup stateGroup2 = stateGroup;
		assert stateGroup2 != null || getParts().size() == 0
			: "stateGroup is null in " + getName() + ", " + getParts().size() + " parts";

		if (getPartCount() > 0) {
			List sgParts = getStatePartList(stateGroup2);
			List inParts = getParts();

			for (Object part : sgParts) {
				assert inParts.contains(part) : "not in inParts: " + part;
			}

			for (Object part : inParts) {
				assert sgParts.contains(part) : "not in sgParts: " + part;
			}
		}

		return true;
	}

	/**
	 * Maps each state in the group back to its owning part through setVar.
	 */
	private static List getStatePartList(StateGroup stateGroup2) {
		List ret = new ArrayList();
		for (StateVariable entry : (Iterable<StateVariable>) stateGroup2.states) {
			RhythmPart obj = entry.setVar;
			assert obj != null;
			ret.add((SonPart) obj);
		}
		return ret;
	}

	private boolean checkAllPartsReady() {
		return stateGroup.size() == getParts().size();
	}

	/**
	 * Prints a warning when a part has no target or not exactly one, but always returns true, so
	 * the assertion in verifyState never fails because of it.
	 */
	private boolean checkPartTargets() {
		for (RhythmPart part : (List<RhythmPart>) getParts()) {
			if (getPlayerMap().findTargetFor(part) == null)
				System.out.println("WARNING: Score of " + getName() + " has no midiTarget for " + part.getQualifiedName());
			int size = getPlayerMap().findTargets(part).size();
			if (getPlayerMap().findTargets(part).size() != 1)
				System.out.println("WARNING: Wrong number of targets for " + part
											 + ": " + size);
		}
		return true;
	}

	public TimbreShifter getTimbreShifter() {
		return null;
	}

	@Override
	public final void stop() {
		super.stop();
		assert status == PlayerStatus.Tacet;
	}

	@Override
	public final boolean handles(Tune tune) {
		for (RhythmPart part : (List<RhythmPart>) getParts()) {
			assert part.getTune() != tune : "Not absent: " + tune.getLabel() + " still in player " + getName();
		}

		// the parameter is applied only when assertions are enabled
		boolean assertionsEnabled = false;
		// The assignment inside assert runs only when assertions are enabled, which is how the
		// flag becomes true.
		assert assertionsEnabled = true;
		if (assertionsEnabled)
			getPlayerMap().applyParameter(tune);
		return true;
	}

	/**
	 * Removed parts are collected first and removed after the loop, because removing them while
	 * iterating the list would throw ConcurrentModificationException.
	 */
	private void removeMatchingParts(Tune tune) {
		List removers = new ArrayList();

		for (SonPart part : (List<SonPart>) getParts()) {
			if (part.getTune() == tune) {
				removers.add(part);
				stateGroup.removeState(part.state);
			}
		}

		getParts().removeAll(removers);
	}

	public abstract void onStopPlay();

	/**
	 * Because the comparison is strict, the earliest part wins a tie for the largest state weight.
	 */
	protected final SonPart getTopPart() {
		List theParts = getParts();
		SonPart topPart = (SonPart) theParts.get(0);
		for (SonPart part : (List<SonPart>) getParts())
			if (part.getStateWeightValue() > topPart.getStateWeightValue())
				topPart = part;
		return topPart;
	}

	public static double defaultEpsilon() {return 0.1;}

	final public double getElapsed() {
		return elapsed;
	}

	public final void setElapsed(double elapsed) {
		this.elapsed = elapsed;
	}

	/**
	 * Returns Long.MAX_VALUE when there are no parts.
	 */
	@Override
	protected final long shortestStrike() {
		long min = Long.MAX_VALUE;
		for (SonPart part : (List<SonPart>) getParts()) {
			long tick = part.getShortestStrike();

			if (tick < min)
				min = tick;
		}
		return min;
	}

	@Override
	protected final long longestStrike() {
		long max = 0;
		for (SonPart part : (List<SonPart>) getParts()) {
			long tick = part.getEndTick();
			if (max < tick) {
				max = tick;
			}
		}
		return max;
	}

	public final List findTargets(RhythmPart rd) {
		return getPlayerMap().findTargets(rd);
	}
}
