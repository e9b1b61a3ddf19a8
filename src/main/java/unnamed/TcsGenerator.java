/*
 * Generates a trail of chord points, one per onset, from the votes of a set of chord-sequence
 * parts. loadTracks gathers the non-faulted parts, registers the selected ones through
 * runGenerator, and setupCycle builds one StepCycle from their trails so every part's timeline
 * steps in lockstep with the generator clock. startTracks seeds the trail head from the heaviest
 * part and takes the first step; advanceTo then repeats: pickOption draws whether the current
 * point is a strike, a strike picks a new scale chord (modulating when enough ticks and chords
 * have passed), a non-strike prolongs the previous chord, and syncToNextOnset plus stepGenPoint
 * move to the next point. Listeners receive the tonality and chord each time a chord is applied,
 * and the two voting flags are saved to and restored from XML.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class TcsGenerator extends Editor {
	private static final int NO_INDEX = -1;
	private static final String MODULATE_ATTR = "modulate-by-heaviest-only";
	/**
	 * Parts that vote on chords; runGenerator adds a part and its state to stateGroup together,
	 * and removePart and deselectPart take both out again.
	 */
	public List parts = new ArrayList();
	/**
	 * Non-faulted parts found by the last loadTracks, selected or not; setupCycle synchronizes all
	 * of them, while only parts takes part in voting.
	 */
	private List validParts = new ArrayList();
	private static final String SAME_BAR_ATTR = "same-bar-group-exclusive-strike";
	private int counter;
	/**
	 * Clock tick of the last applied modulation chord; advanceTo measures the modulation interval
	 * from here.
	 */
	private long lastStrikeTick;
	private String pathLog;
	/**
	 * Chords applied since the last modulation: applyChord increments it, and a modulation sets it
	 * to 0 just before applyChord, so it reads 1 right after a modulation.
	 */
	private int strikeCount;
	public ArrayList listeners = new ArrayList();
	private boolean hasPending;
	public boolean modulateByHeaviestOnly;
	/**
	 * Both flags are written by writeXml and keep these defaults when readXml finds no attribute.
	 */
	public boolean sameBarGroupExclusiveStrike = true;
	private PitchOps currentChord;

	public TcsGenerator(final Context context, StreamPlayer gp) {
		super(context);
		trail = new GeneratorTrail(new CSTrailSpace(), 100);
		stateGroup = new StateGroup();
	}

	@Override
	public final void loadTracks(SessionController player) {
		ThemeManager partList = getPartList();
		// validParts is rebuilt from scratch on each load.
		validParts.clear();
		List tcsInParts = new ArrayList();
		for (Tune tune : (Iterable<Tune>) partList) {
			ChordSequencePart csPart = tune.csPart;
			// Every part is bound to this generator, including faulted ones that are then skipped.
			csPart.setStrikeGenerator(this);
			if (csPart.isNotFaulted()) {
				validParts.add(csPart);
				// tonalityIndex is the position among valid parts only, so with parts A (faulted),
				// B and C, B gets 0 and C gets 1.
				csPart.tonalityIndex = tcsInParts.size();
				tcsInParts.add(csPart);
				// This is the same condition runGenerator asserts, so only selected parts of
				// selected tunes are registered here.
				if (csPart.isSelected() && csPart.getTune().selected) {
					runGenerator(csPart);
				}
			}
		}
		// Runs after the loop so the cycle covers every valid part, and before the MIDI tracks
		// load.
		setupCycle(validParts);
		partList.loadMidiTracks(player);
	}

	private ThemeManager getPartList() {
		return getSimulation().themes;
	}

	private void setupCycle(List tcsInParts) {
		// With no valid parts the existing stepCycle and trails are left untouched.
		if (tcsInParts.size() == 0) {
			return;
		}
		ScaleChordTrack[] otrs = new ScaleChordTrack[tcsInParts.size()];
		{
			int i = 0;
			for (Object o : tcsInParts) {
				ChordSequencePart part = (ChordSequencePart) o;
				otrs[i++] = part.oTrail;
			}
		}
		// The generator keeps this cycle and advances it in syncToNextOnset.
		stepCycle = new StepCycle(collectOTrails(tcsInParts));

		for (Object o : tcsInParts) {
			ChordSequencePart part = (ChordSequencePart) o;
			assert ScaleChordTrack.validateTrack(part.oTrail);
			// Each trail is synchronized to its own copy of the cycle rather than to the instance
			// this generator steps.
			part.oTrail.synchronize(stepCycle.copy());
			assert part.oTrail.isValid();
		}

		// A separate loop so that every trail is synchronized before any part rebuilds its trees,
		// which receive the full list of valid parts.
		for (Object o : tcsInParts) {
			ChordSequencePart part = (ChordSequencePart) o;
			part.reinitTrees(tcsInParts);
		}
	}

	private static List collectOTrails(List tcsInParts) {
		List otrs = new ArrayList();
		for (Object o : tcsInParts) {
			RhythmPart part = (RhythmPart) o;
			PartOTrail otr = part.getPartOTrail();
			// A part without a trail fails here only when assertions are enabled.
			assert otr != null : "no otr in " + part.getLabel();
			otrs.add(otr);
		}
		return otrs;
	}

	@Override
	public final void addPart(ChordSequencePart partToMakeCsInPart) {
		runGenerator(partToMakeCsInPart);
	}

	/**
	 * Add an instrument to make it a "part" of TCS.
	 */
	public void runGenerator(ChordSequencePart part) {
		// A part already present is ignored, which keeps its state from being added to stateGroup
		// a second time.
		if (parts.contains(part)) {
			return;
		}
		assert part.isSelected() && part.getTune().selected
				&& part.isNotFaulted() : "csInpart selected: " + part.isSelected()
				+ ", valid: " + part.isNotFaulted();
		parts.add(part);
		stateGroup.addState(part.state);
	}

	private boolean containsPart(RhythmPart part) {
		return parts.contains(part);
	}

	@Override
	public final PitchOps getSpaceFor(Tick now) {
		// Uses the tick count of now, so this behaves exactly like getSpaceById.
		return getSpaceById(now.ticks);
	}

	private void dumpTrail() {
		System.out.println("Before retreiving first scaleChord. CS GTail_\n" + trail);
		assert false;
	}

	/**
	 * Retrieves the scaleChord at the given tick, generating up to it first
	 * if that has not been done yet.
	 */
	@Override
	public final PitchOps getSpaceById(long t) {
		// advanceTo loops until the clock is past t, so after this the trail holds a point at t.
		if (clock.ticks <= t) {
			advanceTo(t);
			System.out.println("Call this from producer loop");
		}
		PitchOps ret =	(PitchOps)
				trail.getPoint(t).getSpace();
		// pathLog, built during advanceTo, names the path that produced the point.
		assert ((CSTrailSpace) ret).isValidState()
		: "Unvalid scaleChord at " + t
		+ pathLog
		;
		return ret;
	}

	@Override
	public final List getParts() {
		// Returns the live list, so changes by the caller change the voting parts.
		return parts;
	}

	@Override
	public final void printStatistics() {
		DebugUtil.log("Statistics: TCSG:");
	}

	@Override
	public final void writeXml(Document doc, Element out) {
		// Superclass attributes first, then each flag as the text true or false.
		super.writeXml(doc, out);
		out.setAttribute(MODULATE_ATTR, Boolean.toString(modulateByHeaviestOnly));
		out.setAttribute(SAME_BAR_ATTR, Boolean.toString(sameBarGroupExclusiveStrike));
	}

	@Override
	public final void readXml(Node node) {
		super.readXml(node);
		String vlue = XmlUtil.getAttribute(node, MODULATE_ATTR);
		// A missing attribute keeps the current value; Boolean.parseBoolean yields true only for
		// the text true in any case, so any other text sets false.
		if (vlue != null) {
			modulateByHeaviestOnly = Boolean.parseBoolean(vlue);
		}
		vlue = XmlUtil.getAttribute(node, SAME_BAR_ATTR);
		if (vlue != null) {
			sameBarGroupExclusiveStrike = Boolean.parseBoolean(vlue);
		}
	}

	/**
	 * The clock moves one step before the point's offset tick is stamped from it, and every part's
	 * timeline advances by the same step.
	 */
	private void syncToNextOnset() {
		// nextStep returns the length of the step, which is added to the clock; with clock at 480
		// and a step of 240 the clock reads 720.
		Tick nextOnsetTick = stepCycle.nextStep();
		clock.addTicks(nextOnsetTick);
		// The closing point's offset is stamped with the advanced clock, and stepGenPoint then
		// stamps the next point's onset with the same value, so one point ends where the next
		// begins.
		OffsetPosition.fromSegment(current).add(clock);
		for (Object o : parts) {
			ChordSequencePart ip = ((ChordSequencePart) o);
			assert ip != null : "ip is null";
			assert ip.tableSpace
					!= null : "now is null in part " + ip.getTune().getName() + ". buildTableCount: " + ip.revision;
			// Every voting part receives the same step length as the clock.
			ip.tableSpace.setFromTicks(nextOnsetTick);
		}
	}

	/**
	 * previous keeps the point just generated, which the voting methods read as the chord
	 * history.
	 */
	private void stepGenPoint() {
		previous = current;
		// Must run after syncToNextOnset, since the new point's onset is read from the clock it
		// advanced.
		current = current.getNextPoint();
		OnsetPosition.fromSegment(current).add(clock);
	}

	@Override
	public final void startTracks() {
		// States are updated before the heaviest part is chosen, because that choice reads their
		// weights.
		stateGroup.update(false);
		assert stateGroup.verifyStates();
		ChordSequencePart currentPart = getHeaviestPart();
		TrailPoint oldChordTp = currentPart.oTrail.getHead();
		assert ((CSTrailSpace) oldChordTp.getSpace()).isValidState();

		current = trail.getHead();
		// The first chord is copied from the head of the heaviest part's own trail.
		CSTrailSpace.copyState(oldChordTp, current);

		assert ((CSTrailSpace) current
				.getSpace()).isValidState();
		OnsetPosition null0pos = OnsetPosition.fromSegment(current);
		null0pos.add(getClock());
		// The head is always a strike and becomes the origin.
		Strike.strikeAt(current).value
				= true;
		setOrigin(current);

		final ToggleOption updateNeededOption = ToggleOptions.getInstance()
				.getOption(true)
		;
		// The true option of the shared toggle list points at the heaviest part before any voting
		// takes place.
		updateNeededOption.chord = currentPart;

		SyncTimeline masterSyncInfo = currentPart.tableSpace;
		// The heaviest part's timeline is the master for the first step, marked as already having
		// chord and rhythm.
		SyncTimeline.setInstance(masterSyncInfo);
		masterSyncInfo.state = Progress.CHORD_RHY;
		syncToNextOnset();
		stepGenPoint();

		// The first step has moved current on, so the new point is classified while listeners
		// still get the chord copied into the head.
		classifyAll(masterSyncInfo, current);
		{
			ModalTonality mode = getHeaviestPart().tonality;
			assert mode != null : "no tonality";
			notifyListeners(mode
					, ScaleChordValue.fromParam(oldChordTp).chord
			);
		}
	}

	private void notifyListeners(ModalTonality mode, ScaleChord scaleChord) {
		// The mode passed in is overwritten with the heaviest part's mode before any listener sees
		// it; a null mode throws before the overwrite.
		Mode relation = getHeaviestPart().tonality.mode;
		if (relation == null) {
			throw new NullPointerException();
		}
		mode.mode = relation;
		// Listeners are called in the order they were added.
		for (Object o2 : listeners) {
			BallHandler gs = (BallHandler) o2;
			gs.handle(mode, scaleChord);
		}
	}

	/**
	 * @return the part with the highest state weight.
	 */
	public final ChordSequencePart getHeaviestPart() {
		assert parts.size() > 0
				: parts.size();
		ChordSequencePart currentHeaviestPart = null;
		// Starting at 0.0 with a strict comparison means a part needs positive weight and the
		// first of equal weights wins: weights 0.3, 0.5, 0.5 pick the second part.
		double weightToBeat = 0.0;
		for (Object o : parts) {
			ChordSequencePart part = (ChordSequencePart) o;
			double vote = part.state.value;
			if (vote > weightToBeat) {
				currentHeaviestPart = part;
				weightToBeat = vote;
			}
		}
		assert currentHeaviestPart != null : "stateGroup: " + stateGroup;

		return currentHeaviestPart;
	}

	@Override
	public final void advanceTo(long t) {
		assert stateGroup.verifyStates();
		// pathLog restarts on each call and grows with each pass, feeding assertion messages only.
		this.pathLog
		= new StringBuilder(", lastPath: t=").append(t).toString()
		;
		GrowableOptionsList modulationOptions = GrowableOptionsList.getList();
		final ToggleOptions updateNeededList = ToggleOptions.getInstance();
		// Runs until the clock has passed t, so the tick t itself is always generated. Each pass
		// fills current, then moves to the next onset.
		while (clock.ticks <= t) {
			this.pathLog
			= new StringBuilder(String.valueOf(this.pathLog)).append(", while top 0")
					.append(", now=")
					.append(this.clock.ticks)
					.toString()
			;
			SyncTimeline masterSyncInfo
			= SyncTimeline.currentCycleLength();
			// Modulation is due only when both limits are exceeded: with average ticks 1920 and
			// average chords 4, clock 2400, lastStrikeTick 0 and strikeCount 5 give true, and
			// strikeCount 4 gives false.
			boolean modulateNow = clock.ticks - lastStrikeTick
							> averageModulationTicks()
				&&
							strikeCount
								> averageModulationChords()
				;
			boolean modeDiffers = false;
			int modToGet = 0;
			ModalTonality mode = Tonality.fromTune(this.previous).key;
			if (modulateNow) {
				ChordSequencePart part = this.getHeaviestPart();
				int currentMode = part.tonality.mode.semitones;
				// The target is the previous point's key mode; modeDiffers is true when it differs
				// from the heaviest part's mode.
				modToGet = Tonality.fromTune(this.previous).key.mode.semitones;
				modeDiffers = currentMode != modToGet;
			}
			TrailPoint strikePoint
					= this.current
			;
			assert strikePoint
				!= null
			: "No current";
			assert Tonality.fromTune(strikePoint)
			!= null
		: "No tonDim in current";
			assert Tonality.fromTune(strikePoint).key != null
					: "No tonality in dim";
			boolean aStrike = false;
			ToggleOption tOp = pickOption(updateNeededList
					, masterSyncInfo, modulateNow, mode);
			assert tOp != null
					: "No option, since 2016 01 17";
			assert tOp.chord != null
			: "no part in " + tOp + " opList:" + updateNeededList;
			if (tOp != null) {
				// The drawn option decides the strike, and the part it names supplies the master
				// timeline for this step.
				aStrike = tOp.enabled;
				Strike.strikeAt(this.current).value
				= aStrike;
				masterSyncInfo = tOp.chord.tableSpace;
				SyncTimeline.setInstance(masterSyncInfo);
			}

			// Other parts are synchronized only after the master for this step is known.
			syncParts(masterSyncInfo, this.current);

			if (aStrike) {
				setOrigin(this.current);
				this.pathLog
				= new StringBuilder(String.valueOf(this.pathLog))
						.append(" isStrike")
						.toString()
				;
				ScaleChord ret = null;
				int modulation;
				// chooseModulation receives the target mode, and a result of 0 means no
				// modulation.
				if (modulateNow && modeDiffers
						&& (modulation = chooseModulation(modulationOptions, modToGet)) != 0) {
					ModalTonality mode1 = modulate(modulation);
					ret = chooseModulationChord(modulation, modulationOptions);
					if (ret != null) {
						// Only a modulation chord resets the count and restarts the tick interval.
						strikeCount = 0;
						applyChord(ret, mode1);
						lastStrikeTick = clock.ticks;
					}
				}
				// Reached when no modulation was attempted or no modulation chord had weight;
				// modulate(0) copies the previous tonality again, replacing any transposition just
				// made.
				if (ret == null) {
					ModalTonality mode1 = modulate(0);
					applyChord(calculateScaleChord(modulationOptions, mode1), mode1);
				}
			} else {
				// Non-strikes keep the previous chord and leave strikeCount unchanged.
				prolongChord(this.previous, this.current);
				this.pathLog
				= new StringBuilder(String.valueOf(this.pathLog))
						.append(", prolong")
						.toString()
				;
			}
			assert ((CSTrailSpace) this.current
					.getSpace()).isValidState();
			// Each pass ends by moving to the next onset, so the loop condition sees the advanced
			// clock.
			syncToNextOnset();
			stepGenPoint();
			classifyAll(masterSyncInfo, this.current);
		}
		assert clock.ticks > t
		: "TCS.genUntil.end   ";
		getHeaviestPart();
	}

	private void classifyAll(SyncTimeline masterSyncInfo, TrailPoint forPoint) {
		// The master is classified first, and every other part is classified against it; the check
		// below keeps the master from being classified twice.
		masterSyncInfo.classifyChordNote(forPoint, this, masterSyncInfo);
		for (Object o : this.parts) {
			ChordSequencePart ip = (ChordSequencePart) o;
			SyncTimeline osi = ip.tableSpace;
			if (osi != masterSyncInfo) {
				osi.classifyChordNote(forPoint, this, masterSyncInfo);
			}
		}
	}

	private void printPositions() {
		for (Object o : validParts) {
			ChordSequencePart part = (ChordSequencePart) o;
			if (part.isSelected()) {
				System.out.println(part.getTune().getName() + " pos="
						+ part.tableSpace.getPosition());
			}
		}
	}

	/**
	 * Brings every part other than the master up to date with the master.
	 */
	private void syncParts(SyncTimeline masterSyncInfo, TrailPoint forPoint) {
		// The master is raised to at least RHY and never lowered here.
		if (!masterSyncInfo.hasStateAtLeast(Progress.RHY)) {
			masterSyncInfo.state = Progress.RHY;
		}

		for (Object o : this.parts) {
			ChordSequencePart ip = (ChordSequencePart) o;
			// The master part is identified by comparing each part with the track of the master
			// timeline.
			if (ip != masterSyncInfo.track) {
				SyncTimeline osi = ip.tableSpace;
				SyncTimeline nextInstrSyncInfo = osi;
				nextInstrSyncInfo.getPosition();
				// Each follower starts from NOT, is accumulated through its chord tree towards
				// CHORD_RHY, and uses its note tree towards RHY only if that did not reach
				// CHORD_RHY.
				nextInstrSyncInfo.state = Progress.NOT;

				nextInstrSyncInfo.chordTree.accumulate(forPoint, masterSyncInfo, nextInstrSyncInfo, this,
						Progress.CHORD_RHY);
				if (!nextInstrSyncInfo
						.hasStateAtLeast(Progress.CHORD_RHY)) {
					nextInstrSyncInfo.noteTree.accumulate(forPoint,
							masterSyncInfo, nextInstrSyncInfo, this, Progress.RHY);
				}
				nextInstrSyncInfo.getPosition();
			}
		}
	}

	private boolean checkPosition(ChordSequencePart part, long posPrevious, long loop, SyncTimeline master
			) {
		long mdtici = part.tableSpace.gcdWith(master);
		assert posPrevious % mdtici == loop % mdtici
				: "This should hold when playing Faster and Slow. Part="
					+ part.getTune()
					+ " master=" + master.track.getTune()
					+ ", oldPos=" + posPrevious + "(" +  posPrevious % mdtici
					+ "), newPos=" + loop + "(" + loop % mdtici
					+ "), isStrike=" + Strike.strikeAt(current).value
					+ ", now=" + clock;
		return true;
	}

	/**
	 * Asks the parts for options, widening the request step by step until
	 * some weight has been collected, then picks one.
	 */
	private ToggleOption pickOption(ToggleOptions updateNeededList,
			SyncTimeline syncInfo, boolean mod, ModalTonality tonality) {
		// The shared list is cleared so weights from an earlier step cannot be drawn.
		updateNeededList.reset();
		// The same bn value is passed to every playWithOptions call in this pass.
		long bn = clock.ticks
		- getElapsedTicks();
		// With sameBarGroupExclusiveStrike false, a part votes even when its timeline is not
		// compatible with the master.
		boolean synchronizedOnBarOnly = !sameBarGroupExclusiveStrike;
		boolean wantsToBoost
				= acceptsStrike(previous, current);
		updateNeededList.reset();
		// First stage: every compatible part that accepts RHY votes with the seventh and ninth
		// arguments both false.
		for (Object o : parts) {
			ChordSequencePart part = (ChordSequencePart) o;
			if (part.accepts(Progress.RHY)
					&& (part.tableSpace.isCompatibleWith(syncInfo)
							|| synchronizedOnBarOnly)) {
				part.playWithOptions(this, current, bn
						, updateNeededList, null
						, wantsToBoost
						, false, tonality
						, false, true);
			}
		}
		final ChordSequencePart heaviestPart = getHeaviestPart();
		// Only if the first stage added no weight, the heaviest part alone tries (false, true),
		// then (true, false), then (true, true); the other parts then vote with (false, true)
		// whether or not the heaviest part added weight.
		if (!updateNeededList.hasWeight()) {
			heaviestPart.playWithOptions(this, current, bn
					, updateNeededList, null
					, wantsToBoost
					, false, tonality
					, true
					, true);
			if (!updateNeededList.hasWeight()) {
				heaviestPart.playWithOptions(this, current, bn
						, updateNeededList, null
						, wantsToBoost
						, true, tonality
						, false
						, true);
				if (!updateNeededList.hasWeight()) {
					heaviestPart.playWithOptions(this, current, bn
							, updateNeededList, null
							, wantsToBoost
							, true, tonality
							, true
							, true);
				}
			}
			for (Object o : parts) {
				ChordSequencePart part = (ChordSequencePart) o;
				if (part != heaviestPart && part.accepts(Progress.RHY)
						&& (part.tableSpace.isCompatibleWith(syncInfo)
								|| synchronizedOnBarOnly)) {
					part.playWithOptions(this, current, bn
							, updateNeededList, null
							, wantsToBoost
							, false, tonality
							, true
							, true);
				}
			}
		}
		// Each later stage runs only while the list still has no weight, first with (true, false),
		// then (true, true).
		if (!updateNeededList.hasWeight()) {
			for (Object o : parts) {
				ChordSequencePart part = (ChordSequencePart) o;
				if (part.accepts(Progress.RHY)
						&& (part.tableSpace.isCompatibleWith(syncInfo)
								|| synchronizedOnBarOnly)) {
					part.playWithOptions(this, current, bn
							, updateNeededList, null
							, wantsToBoost
							, true, tonality
							, false
							, true);
				}
			}
		}
		if (!updateNeededList.hasWeight()) {
			for (Object o : parts) {
				ChordSequencePart part = (ChordSequencePart) o;
				if (part.accepts(
						Progress.RHY) && (part.tableSpace.isCompatibleWith(syncInfo)
								|| synchronizedOnBarOnly)) {
					part.playWithOptions(this, current, bn
							, updateNeededList, null
							, wantsToBoost
							, true, tonality
							, true
							, true);
				}
			}
		}
		// Last stage: the accepts(RHY) condition is dropped, so any compatible part may vote.
		if (!updateNeededList.hasWeight()) {
			for (Object o : parts) {
				ChordSequencePart part = (ChordSequencePart) o;
				if (part.tableSpace.isCompatibleWith(syncInfo)
						|| synchronizedOnBarOnly) {
					part.playWithOptions(this, current, bn
							, updateNeededList, null
							, wantsToBoost
							, true, tonality
							, true
							, true);
				}
			}
		}
		assert updateNeededList.hasWeight()
				: "no weight";
		assert updateNeededList.getOption(true).chord != null
		|| updateNeededList.getOption(false).chord != null
						;
		ToggleOption picked = null;
		try {
			// A draw without weight leaves picked null, and advanceTo then skips setting the
			// strike and the master.
			picked = (ToggleOption) updateNeededList.draw(false);
		} catch (NoWeightException ex) {
			assert false;
		}
		return picked;
	}

	private void updatePart(ToggleOptions updateNeededList, ModalTonality mode, long bn,
			boolean wantsToBoost, ChordSequencePart part,
			boolean boostedLastTick) {
			part.playWithOptions(this, current, bn, updateNeededList, null,
					wantsToBoost, false, mode
					, true, true);
			if (!updateNeededList.hasWeight()) {
				part.playWithOptions(this, current, bn, updateNeededList, null,
						wantsToBoost, true, mode
						, false, true)
							;
				if (!updateNeededList.hasWeight()) {
					part.playWithOptions(this, current, bn, updateNeededList, null,
							wantsToBoost, true, mode
							, true, true);
				}
			}
		}

	private ScaleChord chooseModulationChord(int modToGet,
			GrowableOptionsList
			updateNeededList
			) {
		assert modToGet
			!= 0
		: "Should not be called when modulation == 0";
	updateNeededList
				.reset()
	;
	// Step weights are taken relative to the chord index of the previous point.
	int index = ChordIndex.readFrom(this.previous)
		.index
				;
	for (Object o : this.parts) {
		ChordSequencePart part = (ChordSequencePart) o;
		part.addStepWeights(modToGet,
				index
				, updateNeededList
				);
	}
	IndexedOption option;
	try {
		option = (IndexedOption) updateNeededList.draw(
		 false
		 );
	} catch (NoWeightException e) {
		// No weight yields null, which makes advanceTo fall back to an unmodulated chord.
		return null;
	}
	int key = option.index;
	ScaleChord scaleChord
			= ChordScaleLibrary
			.findScaleChord(key);
	return scaleChord;
	}

	/**
	 * @return the modulation voted for by the parts, or 0 if none was voted.
	 */
	private int chooseModulation(
			GrowableOptionsList updateNeededList
			,int maxMode
			) {
		updateNeededList
				.reset();

		int index = ChordIndex.readFrom(this.
				previous)
				.index;
		// Either every part votes on the next modulation step or, with modulateByHeaviestOnly,
		// only the heaviest part does.
		if (!this.modulateByHeaviestOnly) {
			for (Object o : this.parts) {
				ChordSequencePart part = (ChordSequencePart) o;
				part.addNextModStep(updateNeededList, index, maxMode);
			}
		} else {
			this.getHeaviestPart().addNextModStep(updateNeededList, index, maxMode);
		}
		IndexedOption option;
		try {
			option = (IndexedOption) updateNeededList.draw(
					false
					);
		} catch (NoWeightException e) {
			// No weight returns 0, which advanceTo treats the same as a vote for no modulation.
			return 0;
		}
		return option.index;
	}

	public final boolean isModulateByHeaviestOnly() {
		return this.modulateByHeaviestOnly;
	}

	/**
	 * Checks whether both the weighted average tick interval and the weighted
	 * average chord count for a modulation have been exceeded.
	 */
	private boolean isModulationDue() {
		long sinceLastStrike = clock.ticks - this.lastStrikeTick;
		AverageAccumulator ticksAverage = AverageAccumulator.getList();
		ticksAverage.reset();
		for (Object o : this.parts) {
			ChordSequencePart part = (ChordSequencePart) o;
			ticksAverage.add(part.state.value, part.getModMap().requiredTicksBetweenMods);
		}
		boolean minTicksExceeded
		= sinceLastStrike > (long) ticksAverage.describeAll()
				;
		if (minTicksExceeded) {
			int count = this.strikeCount;
			AverageAccumulator chordsAverage = AverageAccumulator.getList();
			chordsAverage.reset();
			for (Object o : this.parts) {
				ChordSequencePart part = (ChordSequencePart) o;
				chordsAverage.add(part.state.value, part.getModMap().requiredChordsBetweenMods);
			}
			int avg = (int) chordsAverage.describeAll();
			if (count > avg) {
				return true;
			}
			return false;
		}
		return false;
	}
	private int averageModulationChords() {
		// Each part's required chord count is weighted by its state value, and the result is cast
		// to int.
		AverageAccumulator average = AverageAccumulator.getList();
		average.reset();
		for (Object o : parts) {
			ChordSequencePart part = (ChordSequencePart) o;
			average.add(part.state.value, part.getModMap().requiredChordsBetweenMods);
		}
		return (int) average.describeAll();
	}
	private long averageModulationTicks() {
		AverageAccumulator average = AverageAccumulator.getList();
		average.reset();
		// Same weighting as averageModulationChords, applied to the required ticks between
		// modulations and cast to long.
		for (Object o : parts) {
			ChordSequencePart part = (ChordSequencePart) o;
			average.add(part.state.value, part.getModMap().requiredTicksBetweenMods);
		}
		return (long) average.describeAll();
	}

	private void applyChord(ScaleChord scaleChord, ModalTonality mode) {
		((CSTrailSpace) this.current.getSpace()).setScaleChord(scaleChord);
		++strikeCount;
		notifyListeners(mode, scaleChord);
	}
	private ModalTonality modulate(int newTonality) {
		// The shift is recorded on the current point, the previous tonality is copied in, and its
		// key is transposed by the shift; the returned key is what applyChord gives to listeners.
		Tonality tonality = Tonality.fromTune(this.current);
		Tonality pTonality = Tonality.fromTune(this.previous);
		Modulation mod = Modulation.fromTune(this.current);
		mod.shift = newTonality;
		tonality.copyFrom(pTonality);
		tonality.key.transpose(
		newTonality);
		return tonality.key;
	}
	private static void checkGenPoint(TrailPoint genPoint2) {
		assert genPoint2
				!= null
		: "No current";
		assert Tonality.fromTune(genPoint2)
			!= null
		: "No tonDim in current";
	assert Tonality.fromTune(genPoint2).key != null
					: "No tonality in dim";
	}
	private static String describeTonality(TrailPoint now) {
		CSTrailSpace space = (CSTrailSpace) now.getSpace();
		Tonality tonDat = Tonality.dimensionIn(space);
		ModalTonality mode = tonDat.key;
		return "Tonality: "
				+ mode.getName() + ":" +
				ScaleChordValue
				.dimensionIn(space)
				.chord
		.chord.toSymbol(mode)
		;
	}

	/*
	 * Carries the chord and tonality of the previous point over to the current
	 * point.
	 */
	private void prolongChord(TrailPoint prevPoint, TrailPoint nowPoint) {
			// Non-strike points are filled here, so their strike flag must already be false.
			assert !Strike.strikeAt(nowPoint).value
			: "should have been set in handleStrike!";
		CSTrailSpace prevSpace = (CSTrailSpace) prevPoint.getSpace();
		ScaleChord scaleChord = ScaleChordValue.dimensionIn(prevSpace)
			.chord;
		ModalTonality prevMode = Tonality.dimensionIn(prevSpace)
				.key
		;
		CSTrailSpace ts = (CSTrailSpace) nowPoint.getSpace();
		ts.setScaleChord(scaleChord);

		ModalTonality nowMode
		= Tonality.dimensionIn(ts)
			.key;
		// Only root and mode of the key are copied, not the rest of the tonality.
		nowMode.root = prevMode.root;
		nowMode.mode = prevMode.mode;
		assert Tonality.dimensionIn(ts).key
				!= null;
		assert ScaleChordValue.dimensionIn(ts).chord
				!= null;
		assert ScaleChordValue.dimensionIn(ts).chord.isComplete()
				;
		assert ts.isValidState()
				: this.pathLog;
	}

	private int currentMode() {
		return getHeaviestPart().tonality.mode.semitones;
	}

	private ScaleChord calculateScaleChord(GrowableOptionsList updateNeededList, ModalTonality mode) {
		// stats is enabled only during the vamp pass below.
		this.stats
			.enabled = false;
				updateNeededList
				.reset();
		int index = ChordIndex.readFrom(this.previous)
				.index;

		for (Object o : this.parts) {
			ChordSequencePart part = (ChordSequencePart) o;
			// Every part adds weights for the next chord from the previous chord's index.
			part.addWeightScaleChord(this, current, updateNeededList, index
			);
		}

		if (!updateNeededList.hasWeight()) {
			System.out.println("Nothing added in calculateScaleChord. Doing freeload "
					+ ScaleChordValue.fromParam(previous).chord.toString());
			this.stats
				.enabled = true;
			for (Object o : this.parts) {
				ChordSequencePart part = (ChordSequencePart) o;
				// Fallback when the normal pass added no weight: the parts add vamp weights
				// instead.
				part.addWeightScaleChordVamp(this, current, updateNeededList, index
				);
			}
		}

		IndexedOption rcl = null;
		try {
			rcl = (IndexedOption) updateNeededList.draw(false);
		} catch (NoWeightException e) {
		}
		// With no weight at all the previous chord is returned, and applyChord still counts it as
		// a new chord.
		if (rcl == null) {
			{
				CSTrailSpace prevSpace = (CSTrailSpace) previous.getSpace();
				System.out.println("No weight, prolongs old chord");
				ScaleChord ret = ScaleChordValue.dimensionIn(
						prevSpace).chord;
				return ret;
			}
		}
		final int key = rcl.index;
		this.stats
			.enabled = false;
		return
				ChordScaleLibrary.findScaleChord(key);
	}

	public final boolean isSameBarGroupExclusiveStrike() {
		return sameBarGroupExclusiveStrike;
	}

	@Override
	public final void resetClock() {
		super.resetClock();
		// Step cycle, part timelines, trail, counters and origin are all reset, so the first
		// modulation again needs a full interval and chord count.
		stepCycle.reset();
		for (Object o : parts) {
			ChordSequencePart ip = (ChordSequencePart) o;
			ip.tableSpace.reset();
		}
		trail.refresh();
		this.lastStrikeTick = 0;
		this.strikeCount = 0;
		setOrigin((TrailPoint) null);
	}

	@Override
	public final void removePart(RhythmPart part) {
	// Unlike deselectPart, the part stays in validParts, which describeAt and checkSelection still
	// visit.
	parts.remove(part);
	this.stateGroup.removeState(part.state);
	System.out.println("TCSGenerator.remove end, removed " + part.getLabel()
	+ " of " + part.getTune().name);
	}

	@Override
	public final void playEvent(SessionController player) {
		loadTracks(player);
	}

	@Override
	public final boolean handles(Tune tune) {
		// Returns true for every tune; the part checks run only when assertions are enabled.
		assert checkParts(this.validParts, tune);
		assert checkParts(this.parts, tune);
		return true;
	}

	private static boolean checkParts(List parts2, Tune tune) {
		for (Object o : parts2) {
			ChordSequencePart p2 = ((ChordSequencePart) o);
			assert p2.attachTo(tune);
		}
		return true;
	}

	@Override
	public final void deselectPart(RhythmPart part) {
		validParts.remove(part);
		parts.remove(part);
		this.stateGroup.removeState(part.state);
	}

	@Override
	public final void checkSelection() {
		// Checks run only with assertions enabled: valid parts must not be faulted and voting
		// parts must be selected.
		for (Object o : this.validParts) {
			RhythmPart rp = (RhythmPart) o;
			assert rp.isNotFaulted()
				: "not valid " + rp;
		}
		for (Object o : this.parts) {
			RhythmPart rp = (RhythmPart) o;
			assert rp.isSelected()
			: "not selected: " + rp.getTune().getName();
		}
	}

	public static void setListSize(int lFWI) {
		// Grows the shared option list that advanceTo obtains through GrowableOptionsList.getList.
		GrowableOptionsList.grow(lFWI);
	}

	public final void addListener(BallHandler subscriber) {
		// A listener already present is not added again, so it is notified once per chord.
		if (!listeners.contains(subscriber)) {
			listeners.add(subscriber);
		}
	}

	public final boolean removeListener(BallHandler subscriber) {
		// Returns whether the listener was present.
		return listeners.remove(subscriber);
	}

	public final void setModulateByHeaviestOnly(boolean out) {
		this.modulateByHeaviestOnly = out;
	}

	public final void setSameBarGroupExclusiveStrike(boolean b3) {
		this.sameBarGroupExclusiveStrike = b3;
	}

	@Override
	public final String describeAt(long ticks) {
		// An empty validParts gives an empty string; otherwise each part adds a segment starting
		// with a comma.
		String weights = "";
		for (Object o : validParts) {
			ChordSequencePart part = (ChordSequencePart) o;
			SyncTimeline sync = part.tableSpace;
			weights += ", " + (sync.track.getTune().toString()
								+ " at "
										+ (sync.getPosition()
																% ticks)
						+ ", posStat: " + (String) null
						+ ", s: " + sync.track.state.value)
			;
		}
		return weights;
	}

	@Override
	public final ModalTonality ruleAt(long pos) {
		// Generates up to pos first when needed, then returns that point's span.
		return getSpaceById(pos).getSpan();
	}

	@Override
	public final boolean supports(Tick tick) {
		assert false;
		PitchOps scaleChord = getSpaceById(tick.ticks);
		ModalTonality currentTonality = scaleChord.getSpan();
		Mode relation = currentTonality.mode
				;
		return false;
	}
}
