/*
 * Generates one melody voice by merging a list of MelodyPart generators into a single stream of
 * notes on score3. The constructor collects the parts, builds a StepCycle over their trails and
 * aligns each generator's index maps to a shared total, which it records in maxValues. startUntil
 * waits for the step cycle's progress point, then initStatics strikes the first note from a drawn
 * consonance category and the parts' averaged levels. endStrike may send noteOff for the sounding
 * note, picks the next pitch through nextTime or applyStandardPass and sends noteOn. playNote
 * moves the current and previous trail points forward and carries their state over. elapsed is 1
 * while a note sounds and 0 between a noteOff and the next noteOn.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class TMelGenerator extends TsnGenerator implements BassPartListener
{
	/**
	 * Parts of this voice, held as MelodyPart objects; onConfigure replaces it with a new empty
	 * list, and getParts returns this same list.
	 */
	private List generators;

	/**
	 * Chooses endStrike's pitch path: true uses nextTime, false uses applyStandardPass;
	 * getMaxLevel sets it.
	 */
	private boolean useNewPitchAlgo = false;

	/**
	 * For each generator index, the largest total count across all parts, filled by
	 * alignIndexMaps; nextTime reads entry 0 as the bound of its search.
	 */
	private int[] maxValues;

	/* @@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@ */
	public TMelGenerator(Context acxt, ThemeManager mr, Editor ped, String aLab, StreamPlayer aPlayer)
	{
		super(acxt, ped, aLab, new CopyableState(), mr);

		int count = generators.size();
		BassPart[] bps = new BassPart[count];

		for(int i = 0; i < count; i++)
		{
			MelodyPart mg = (MelodyPart)generators.get(i);
			generators.add(mg);
			bps[i] = mg.state;
			// Each part is given this generator through setStrikeGenerator before any stepping is
			// set up.
			mg.setStrikeGenerator(this);
		}
		// Without a selected part (as for a deselected melody part) there is nothing to align.
		if (count == 0) return;

		// The step cycle merges the parts' trails with the simulation's filter cycle; resetStepper
		// then rebuilds it from the same two inputs.
		StepCycle filterCycle = getSimulation().tcs.getStepCycle();
		stepCycle = new StepCycle(collectPartTrails(generators), filterCycle);

		resetStepper(filterCycle);

		// Reached only with at least one part, which alignIndexMaps needs because it reads the
		// first part's generator count.
		alignIndexMaps();

		// getMaxLevel fixes the pitch path; countParts only checks, through its assertion, that
		// the superclass count matches the list size.
		getMaxLevel();
		countParts();
	}

	/* @@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@ */
	/** Recomputes the index maps of the parts, as their rules give them, for this player. */
	final void alignIndexMaps()
	{
		int count = generators.size();
		CoupledIndexMap[][] ogens = new CoupledIndexMap[count][];

		for(int i = 0; i < count; i++)
		{
			MelodyPart mg = (MelodyPart)generators.get(i);
			ogens[i] = mg.generators;
		}

		// Every part must have at least tc index maps, since ogens[k][j] is read for each j below
		// tc.
		int tc = ((MelodyPart)generators.get(0)).generators.length;

		maxValues = new int[tc];

		// align the index maps of all parts to the largest total count per generator
		for(int j = 0; j < tc; j++)
		{
			int maxIts = 0;

			for(int k = 0; k < count; k++)
			{
				int total = ogens[k][j].getTotalCount();
				if (total > maxIts)
					maxIts = total;
			}

			// Example: if two parts report totals 3 and 5 for generator j, both recompute their
			// indexes with 5, and maxValues[j] becomes 5.
			for(int k = 0; k < count; k++)
				ogens[k][j].computeIndexes(maxIts);

			maxValues[j] = maxIts;
		}
	}

	/* @@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@ */
	@Override
	public final void printStatistics()
	{
		DebugUtil.log("TMelGenerator: Print statistics: ");
	}

	/* @@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@ */
	private void initStatics()
	{
		// The first note is a strike whose onset is the current clock.
		Strike.setStrikeTo(current, Strike.TRUE);

		OnsetPosition.fromSegment(current).add(clock);

            /* take all strike options of period: 1 */

            CategoryOptions consOpts = CategoryOptions.getInstance();
            // The shared CategoryOptions instance is reset before each part adds its period-1
            // options, so no options from earlier draws remain.
            consOpts.reset();
            for(int i = 0; i < generators.size(); i++)
		((MelodyPart)generators.get(i)).addStrikeNotes(
                	this, current, 1, consOpts);

            /* Draw strike ConsOption for period 1 */

		CategoryOption rCatOpt = null;
		ConsonanceCategory rCatVal;
            try
            {
                // draw picks an option by weight; when nothing has weight, the category falls back
                // to CHORD.
                rCatOpt = (CategoryOption)consOpts.draw(false);
                rCatVal = rCatOpt.category;
		}
                catch (NoWeightException x)
                {
                rCatVal = ConsonanceCategory.CHORD;
		}

		assert(rCatOpt != null) : "TMG: statusStartingGenerate, ConsOptionsList empty";

            OnCcDimension.setDataOf(current, rCatVal);

            // convert categ to pitch:

            // Measure original pitch levels

            AverageAccumulator gl = AverageAccumulator.getList();
            // Each part adds its level for current into the shared accumulator, and describeAll
            // turns the collection into the fraction used below.
            gl.reset();
            for(MelodyPart g : (List<MelodyPart>)generators)
            {
                g.generateNotes(this, current, gl);
		}

           double frac;

            // Any failure of describeAll falls back to 0.5, the middle of the pitch range; it is
            // logged only when Zendador.enabled is false.
            try { frac = gl.describeAll(); }
            catch(Exception x)
            {
            if (Zendador.enabled == false)
            {
                    DebugUtil.log(getLabel() + ", Mystery: Nothing added for reg!");
                    frac = 0.5;
		} else frac = 0.5;
		}

            // The bounds are refreshed before lerp combines them with frac; the rounded result and
            // the drawn category then go through applyCategory of the PitchOps for the current
            // time.
            updatePitchBounds();
            int pitch = (int)Math.round(Interpolation.lerp(getPitchMin(), getPitchMax(), frac));
            PitchOps tt = score.getSpaceFor(getNow());

            int containedPitch = tt.applyCategory(pitch, rCatVal);

		assert(containedPitch != 0) : "inf: " + getPitchMin() + ", sup: " + getPitchMax();

            // The final pitch is stored on current before the dimensions read it and before
            // noteOn.
            AccentPosition.assignStrikeValue(current, containedPitch);
		HprDimension.updateOf(current, this);

            OnCcDimension.setValueAt(current, containedPitch, tt);

		finishStrike();

		// longAV is the rounded midpoint of getStart and getEnd; for example, 100 and 105 give
		// 102.5, which Math.round makes 103. It serves both as the note's value and as the noteOn
		// argument.
		int longAV = (int)Math.round((getStart() + getEnd()) / 2.0);
		ValueGene.setForNote(current, longAV);

            // The timbre shift for the current time is applied to score3 before the note starts.
            timbreShifter.shiftScore(score3, getNow());

            score3.noteOn(clock, containedPitch, longAV);

            // elapsed must be 0 on entry, as the assertion below checks, and it becomes 1 while
            // this note sounds.
            elapsed++;

            // The counter starts at 0, the value that endStrike treats as needing a noteOff first.
            IndexCounter.fromSegment(current).setValue(0);

            assert(elapsed == 1) : "";

            // The note's segment starts at clock, and current becomes the origin for later
            // strikes.
            LongSegment.fromSegment(current).setFromTicks(clock);
            setOrigin(current);
        }

	/* @@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@ */
	private int nextTime(TrailPoint tp)
	{
		updatePitchBounds();

		ProgramOptionsList rList = ProgramOptionsList.getList();
		rList.reset();
		// maxValues comes from alignIndexMaps, so this must not run before that method; entry 0
		// bounds the index positions searched.
		int maxCount = maxValues[0];

		for(int j = 0; j < maxCount; j++)
		{
			// Index positions are tried in increasing order, and the search stops once the list
			// holds weight. Only parts with positive state weight contribute, each through its
			// first index map.
			if (rList.hasWeight()) break;
			for(MelodyPart part: (List<MelodyPart>)generators)
			{
				MelodyPart mg = part;
				if (mg.getStateWeightHolder().value > 0)
				{
					MetricPosition partList = part.getClock();
					mg.generators[0].updateAt(
						this, part, partList, tp, rList, j);
				}
			}
		}


		IntOption iOption = null;

		
		try {
			// With no weight, iOption stays null, and the pitch then comes from computeArtRatio on
			// previous.
			iOption = (IntOption)rList.draw(false);
		} catch (NoWeightException x) {}
		
		
		int value;
		if (iOption != null) value = iOption.i;
            else value =  computeArtRatio(previous);

            // The chosen pitch is written to tp and also returned to endStrike.
            AccentPosition.assignStrikeValue(tp, value);
		return value;
	}

	/* 0000000000000000000000000000000000000000000000000000000000000000000000000000 */
	private int applyStandardPass(TrailPoint tp)
	{
		updatePitchBounds();

		int j;

		ProgramOptionsList rList = ProgramOptionsList.getList();
		rList.reset();
		IntOption iOption = null;
		int nextOdsOD = -1;

		// Passes 4 down to 1 all run for every part with no early stop, so the list gathers
		// whatever each part adds in each pass before the single draw.
		for (int pass = 4; pass > 0; pass--)
		{
			for (j = 0; j < generators.size(); j++)
				((MelodyPart)generators.get(j)).addNotes(
					this, tp, pass, rList);
		}


		try {
			iOption = (IntOption)rList.draw(false);
		} catch (NoWeightException x) {}
		

		if (iOption != null)
			nextOdsOD = iOption.i;
		if (iOption == null)
		{
			// The fallback uses the point two steps back, unlike nextTime, which uses
			// previous.
			nextOdsOD = computeArtRatio(tp.getPrevPoint());
		}

		AccentPosition.assignStrikeValue(tp, nextOdsOD);
		return nextOdsOD;
	}

	/* @@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@ */
	private void getMaxLevel()
	{
		// triOn is fixed to "yes", so this always sets useNewPitchAlgo to true, and endStrike then
		// uses nextTime.
		String triOn = "yes";
		if (triOn.equals("yes"))
			useNewPitchAlgo = true;
		else if (triOn.equals("no"))
			useNewPitchAlgo = false;
		else assert(false) :
			"Bad system configuration value PITCH_ALGO_NEW: : " + triOn
				+ ", should be 'yes' or 'no'";
	}

	/* @@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@ */
	@Override
	protected final int countParts()
	{
		int ret0 = super.countParts();
		int retV = generators.size();
		// Only a consistency check: when assertions are on, the list size must equal the
		// superclass count.
		assert(ret0 == retV);
		return retV;
	}

	/* @@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@ */
	@Override
	protected final void endStrike(Tick tm)
	{
		// The point is marked as a strike and becomes the origin before its pitch is chosen.
		Strike.strikeAt(current).value = true;
		setOrigin(current);
		int sonOC = 0;
		
		// A counter of 0 or less means the previous note gets its note-off before the new pitch
		// is chosen.
		if (IndexCounter.fromSegment(current).value <= 0)
		{
            	assert(elapsed == 1) : "sonCardinal: " + elapsed
                + ", prevPointLiftCount: " + IndexCounter.fromSegment(
                	previous).value + ", genPointLiftCount: "
                + IndexCounter.fromSegment(current).value;

            	elapsed = 0;
            	// The previous point's counter is raised, and its stored pitch gets noteOff at tm,
            	// with 100 as the last argument.
            	IndexCounter.fromSegment(previous).incrementValue();
            	sonOC = AccentPosition.forBeat(previous).strike.semitones;
            	score3.noteOff(tm, sonOC, 100);
		}

		int newPitch;

		// The chosen pitch is already stored on current, so the dimension updates below read
		// it.
		if (useNewPitchAlgo) newPitch = nextTime(current);
		else newPitch = applyStandardPass(current);

		// A note sounds again from here on, which the assertion at the end requires.
		elapsed = 1;

		OnCcDimension.read(current).update(current, this);
		OffsetDimension.read(current).update(current, this);
		HprDimension.read(current).update(current, this);

		// sonOC is reused here to hold the velocity passed to noteOn.
		sonOC = computeVelocity(current);
		score3.noteOn(tm, newPitch, sonOC);

		// The new note's segment starts at tm, and the counter is reset to 0 for the next strike.
		LongSegment.fromSegment(current).setFromTicks(tm);

		Direction.forBeat(current).update(current, this);
		IndexCounter.fromSegment(current).setValue(0);
		assert(elapsed == 1) : "sonCardinal: " + elapsed;
	}

	/* @@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@ */
	@Override
	protected final int computeArtRatio(TrailPoint tp)
	{
		PitchOps ops = score.getSpaceFor(getNow());
		int pitch = AccentPosition.forBeat(tp).strike.semitones;
		ConsonanceCategory sonc = OnCcDimension.read(tp).data;
		ConsonanceCategory pConsState = OffCcValue.forBeat(tp).value;
		
		double ivProb = HprDimension.read(tp).value;
		
		// The pitch stored on tp is reworked from its onset and offset consonance categories and
		// its HprDimension value. The choice is random only when both categories are CHORD:
		// Math.random is uniform in [0,1), so ivProb < random picks transpose with probability 1 -
		// ivProb; for example, ivProb 0.3 inverts about 30% of the time. Any other pair of
		// categories uses complement.
		int newPitch;

            // Test pitch divergence
            if (pConsState.equals(ConsonanceCategory.CHORD) && sonc.equals(ConsonanceCategory.CHORD))
            {
                	if (ivProb < Math.random()) newPitch = ops.transpose(pitch);
                	else newPitch = ops.invert(pitch);
            } else newPitch = ops.complement(pitch); 
		
		assert(newPitch != -1) : "";
		return newPitch;
	}

	/* @@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@ */
	@Override
	protected final boolean acceptsStrike(TrailPoint origin, TrailPoint tp)
	{
            // The checks run in order, and the first that holds accepts: first the superclass
            // rule, then a stored pitch that DebugUtil.isInBounds rejects against getLoPB and
            // getHiPB.
            if (super.acceptsStrike(origin, tp)) return true;

            int strike = AccentPosition.forBeat(tp).strike.semitones;

            if (!DebugUtil.isInBounds(
                strike, getLoPB(), getHiPB()))
            	return true;

            AverageAccumulator avg =
                AverageAccumulator.getList();
                avg.reset();
                for(MelodyPart g : (List<MelodyPart>)generators)
                	g.generateNotes(this, tp, avg);

                // freq starts at 1 and keeps that value if describeAll throws. A rounded average
                // above elapsed accepts; for example, freq 2 against elapsed 1.
                int freq = 1;

                try
                {
                	freq = (int)Math.round(avg.describeAll());
            }
            catch (Exception x)
            {
            if (Zendador.enabled == false)
            {
                    DebugUtil.log("TMel.isInBound, zero div, " +
                    	getLabel() + ", states: \n" + describeStates());
		}
		}

            if (freq > elapsed) return true;

            // Only after these checks is the offset category analyzed at tp and a new category
            // drawn from the parts' period-1 options, with CHORD used when nothing has weight.
            OffCcValue.forBeat(tp).analyzeWith(tp, this, clock);


            CategoryOptions consOpts =
                CategoryOptions.getInstance();

            consOpts.reset();
            for(MelodyPart g : (List<MelodyPart>)generators)
            	g.addStrikeNotes(this, tp, 1, consOpts);

            ConsonanceCategory sonState;

            try
            {
                              CategoryOption rChoice =(CategoryOption)consOpts.draw(false);
                              sonState = rChoice.category;
            }
            catch (NoWeightException x)
            {
                              sonState = ConsonanceCategory.CHORD;
            }

            // Accepts when the drawn category compares above the offset category by compareLevel.
            if (sonState.compareLevel(
            	OffCcValue.forBeat(tp).value) > 0)
            {
            		return true;
            }

            return false;
        }

	/* @@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@ */
	@Override
	protected final void playNoteWith(Tick tm, PitchOps tt, TrailPoint tp)
	{
        	// Records tm as the offset of tp, then refreshes its offset category.
        	OffsetPosition.fromSegment(tp).add(tm) ;
        	// Set PConsState
        	OffCcValue.forBeat(tp).update(tp, this);
	}


	/* @@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@ */
	@Override
	protected final void playNote(Tick tm, PitchOps tt, boolean fromWarm)
	{
        	// Closes current at tm and builds its duration and offset category. It then shifts
        	// previous and current one point along the trail and opens the new current at tm.
        	OffsetPosition.fromSegment(current).add(tm);
            	Duration.from(current).buildTrailPoint(current);
            OffCcValue.forBeat(current).update(current, this);
            previous = current;
            current = current.getNextPoint();
            OnsetPosition.fromSegment(current).add(tm) ;

		// The new point inherits previous's counter; unless fromWarm is set, it also takes
		// previous's strike, HprDimension data, segment and direction.
		IndexCounter.fromSegment(current).copyFrom(previous);
		if (fromWarm == false)
		{
            	OnCcDimension.read(current).setData(
            		OffCcValue.forBeat(previous).value);
            	AccentPosition.forBeat(current).setStrike(
                	AccentPosition.forBeat(previous).strike);
            	HprDimension.read(current).readTrailPoint(previous);
            	LongSegment.fromSegment(current).copyFrom(previous);
            	Direction.forBeat(current).copyFrom(previous);
		}

            // Runs for both fromWarm values, so the new onset category always equals previous's
            // offset category.
            OnCcDimension.read(current).setData(
            	OffCcValue.forBeat(previous).value);
	}

	/* @@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@ */
	@Override
	protected final void startUntil(Tick tm)
	{
            // Before progress, only the clock moves; advanceTo receives a difference in ticks in
            // both branches.
            if (tm.ticks < progress)
            {
		advanceTo(tm.ticks - clock.ticks);
		return;
            }

            long duration = progress - clock.ticks;
            assert(duration >= 0) : "";
            advanceTo(duration);
            // Reaching progress starts play. The next progress comes from stepCycle, and parts
            // with positive weight add their strike test at current to a toggle list. One option
            // is taken and reset before initStatics strikes the first note and the status becomes
            // Playing.
            progress = stepCycle.advance();

            // Post-new-state advance
            List gens = generators;
            ToggleOptions stateProbs = ToggleOptions.getInstance();
            stateProbs.reset();

            MelodyPart mg;
            for (Object g : gens)
            {
                	mg = (MelodyPart)g;
                if (mg.getStateWeightHolder().value > 0)
                {
                	stateProbs.addWeight(mg.isStrike(mg.getClock(), current),
                    	mg.getStateWeightHolder().value);
                }
            }

            ToggleOption rOption = stateProbs.getOption(true);

            rOption.reset();
            initStatics();
            setStatus(PlayerStatus.Playing);
        }

	/* @@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@ */
	public static void buildStateList()
	{
            System.out.println("TMelGenerator.add NI");
        }

	/* @@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@ */
	@Override
	public final void resetStepper(StepCycle filterCycle)
	{
		// Same construction as in the constructor, using the current parts.
		stepCycle = new StepCycle(collectPartTrails(generators), filterCycle);
	}

	/* @@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@ */
	@Override
	public final List getParts() { return generators; }

	/* @@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@ */
	@Override
	public final boolean sumPartDurations()
	{
		assert(false);
		return false;
	}

	/* @@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@ */
	@Override
	protected final void onConfigure() { generators = new ArrayList<>(); }

	/* @@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@ */
	@Override
	public final PlayerType getOutput() { return null; }

	/* @@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@ */
	@Override
	public final boolean isPitchInChord()
	{
		assert(false);
		return false;
	}

	/* @@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@ */
	@Override
	public final void onStopPlay()
	{
		// The note struck at the origin sounds while elapsed is 1.
		cardinal = elapsed;
		super.onStopPlay();
	}

	/* @@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@ */
	@Override
	protected final DurationFilter getTopPartValue() { return null; }

	/* @@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@ */
	@Override
	public final boolean canStrike(ConsonanceCategory sCon) { return false; }

}
