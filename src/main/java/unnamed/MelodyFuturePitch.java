/*
 * A melody trail node that learns a three-level tree at each strike point and later turns it into
 * weighted pitch options. The levels are move offset, consonance category and an averaged hpr
 * value. buildFuture descends a move branch and a cc branch and keeps a running hpr average in the
 * single leaf. addWeights visits every move/cc leaf and calls updateAt, which makes a concrete
 * pitch from the previous strike's pitch. Moves larger than two search for a pitch of the wanted
 * category, and smaller moves try fixed step tables through leapPitch. The pitch is then pulled
 * back into range when chord tones are wanted, penalized for being out of range or repeated, and
 * scaled by how close it lies to the learned hpr.
 */
package unnamed;

/*
 * A third step in melody generation.
 */ 
public class MelodyFuturePitch extends AbstractTrailNode {

	private static String label = "MFP";
	
	/**
	 * findPitch returns this when no pitch in the span reaches the category. It lies below
	 * MIN_PITCH, so it never collides with a searched pitch.
	 */
	private static final int NO_PITCH = -99;
	/**
	 * The far ends of the searches that are only bounded by prev on one side.
	 */
	private static final int MAX_PITCH = 127;
	private static final int MIN_PITCH = 0;
	/**
	 * Index of the step that leapPitch always tries first.
	 */
	private static final int ROOT_INDEX = 0;
	
	private static final int STEP_ONE = 1;
	private static final int STEP_TWO = 2;
	private static final int STEP_THREE = 3;
	private static final int STEP_FOUR = 4;
	private static final int STEP_FIVE = 5;
	
	// candidate steps, tried in order, for the moves -2, -1, 0 (two variants), 1 and 2
	private static final int[][] LEAP_TABLES = new int[][] {
			new int[] {-STEP_TWO, -STEP_ONE, STEP_ONE, STEP_TWO, 0},
			new int[] {-STEP_ONE, -STEP_TWO, STEP_ONE, STEP_TWO, 0},
			new int[] {0, STEP_ONE, -STEP_ONE, STEP_TWO, -STEP_TWO},
			new int[] {0, -STEP_ONE, STEP_ONE, -STEP_TWO, STEP_TWO},
			new int[] {STEP_ONE, STEP_TWO, -STEP_ONE, -STEP_TWO, 0},
			new int[] {STEP_TWO, STEP_ONE, -STEP_ONE, -STEP_TWO, 0},
	};
	/**
	 * Static, so it counts leapPitch calls across all instances; only the very first call logs.
	 */
	private static int leapCalls = 0;
	
	@Override
	public boolean accepts(final TrailPoint nextPoint) {
		return Strike.strikeAt(nextPoint).value;
	}
	@Override
	public String describe() {
		return label;
	}
	@Override
	public void addWeights(Player player, RhythmPart rp, MetricPosition mp,
			TrailPoint wPoint, TreeNode wTreeify, int nThStrike,
			boolean noExtraWeight, OptionsList rng, long time) {
		// The previous point's strike interval gives the pitch that every move is measured from.
		TrailPoint curr = (TrailPoint) wPoint.prev;
		Interval last = AccentPosition.forBeat(curr).strike;
		double optionWeight = rp.state.value; 
		SoundingMusician musician = (SoundingMusician) player;

		SortedNodeSet moveSet = wTreeify.getKey();
		// The levels match buildFuture: move branches, then cc branches, then one hpr leaf under
		// each.
		for (ListBranch mos : (Iterable<ListBranch>) moveSet){
			OffsetDimension move = (OffsetDimension) mos.reader;
			SortedNodeSet ccSet = mos.children;
			for (ListBranch ccs : (Iterable<ListBranch>) ccSet) { 
				OnCcDimension cc = (OnCcDimension) ccs.reader;
				SortedNodeSet weightSet = ccs.children;
				DoubleLeaf wsData = (DoubleLeaf) weightSet.first();
				HprDimension hpr = (HprDimension) wsData.reader;
				TrailPoint previous = wPoint.getPrevPoint();
				
				// The leaf weight is the visit count that buildFuture increments, scaled by the
				// part's state weight.
				double weight = wsData.weight * optionWeight;
				updateAt(musician, previous, last, move, cc, hpr, rng, weight);
			}
		}
	}
	private void updateAt(SoundingMusician musician, TrailPoint wPoint, Interval last, OffsetDimension move,
			OnCcDimension cc, HprDimension hpr, OptionsList rng, double weight) {
		final double ERROR_REDUCTION= 100;

		boolean advancing = musician.isAdvancing();
		Tick m = ((TsnGenerator) musician).getNow();
		TsnGenerator player = (TsnGenerator) musician;
		PitchOps target = player.tonalityProvider.getSpaceFor(m);

		final int lo = player.getLoPB();
		final int hi = player.getHiPB();

		// For example, prev 60 with move +5 gives 65 before the category is applied.
		int prev = last.semitones;
		int move1 = move.offset;
		int pitch = prev + move1;
		ConsonanceCategory ccr = cc.data;

		// Large upward moves snap to the category and then search for a pitch strictly above prev.
		// If the result overshoots hi, the search pulls it back under hi.
		if (move1 > 2) {
			pitch = target.applyCategory(pitch, ccr);
			if (pitch < lo){
				int a = findPitch( target, lo, hi, ccr, advancing, musician);
				if (a != NO_PITCH) pitch = a;
			} 
			if (pitch <= prev) {
				// This searches upward, giving the lowest pitch above prev that reaches the
				// category.
				pitch = findPitch( target, prev + 1, MAX_PITCH, ccr, advancing, musician);
				assert pitch != NO_PITCH;
			} else if (pitch > hi) {
				// start is above end, so the search runs downward. For example, hi 72 with prev 60
				// checks 72, 71 … 61, and only if none fits does it search above hi.
				pitch = findPitch( target, hi, prev + 1, ccr, advancing, musician);
				if (pitch == NO_PITCH) 
					pitch = findPitch( target, hi + 1, MAX_PITCH, ccr, advancing, musician);
			}
			assert pitch != NO_PITCH;
		} else if (move1 < -2) {
			// If snapping throws, the state is logged and the unsnapped prev + move is kept.
			try {
				pitch = target.applyCategory(pitch, ccr);
			} catch(Exception e) {
				TrailPoint g = musician.getCurrent();
				DebugUtil.log(e.toString()+", "+ "lastP: " + prev + ", " + musician.describeStates() + ", genPoint: " + g + ", prevPoint: " + g.getPrevPoint());
			}
			if (pitch > hi) {
				// This searches downward from hi, so it gives the highest fitting pitch within
				// range.
				int a = findPitch( target, hi, lo, ccr, advancing, musician);
				if (a != NO_PITCH) pitch = a;
			}  
			if (pitch >= prev) {
				pitch = findPitch( target, prev - 1, MIN_PITCH, ccr, advancing, musician);
				assert pitch != NO_PITCH;
			} else if (pitch < lo) {
				pitch = findPitch(target, lo, prev - 1, ccr, advancing, musician);
				if (pitch == NO_PITCH)
					pitch = findPitch( target, lo - 1, MIN_PITCH, ccr, advancing, musician);
			}
			assert pitch != NO_PITCH;
		} else switch (move1) {
			case -2: 
				pitch = leapPitch(target, prev, LEAP_TABLES[0], ccr, advancing, musician, rng);
				break;
			case -1:
				pitch = leapPitch(target, prev, LEAP_TABLES[1], ccr, advancing, musician, rng);
				break;
			case 0:
				if (Math.random() < .5) {
					pitch = leapPitch(target, prev, LEAP_TABLES[2], 
							ccr, advancing, musician, rng);
					break;
				}
				pitch = leapPitch(target, prev, LEAP_TABLES[3], 
						ccr, advancing, musician, rng);
				break; 
			case 1: 
				pitch = leapPitch(target, prev, LEAP_TABLES[4], ccr, advancing, musician, rng);
				break;
			case 2: 
				pitch = leapPitch(target, prev, LEAP_TABLES[5], ccr, advancing, musician, rng);
				break;
			default: 
				DebugUtil.log("shit!");
				break;
		} 
		assert pitch != NO_PITCH;
		// These flags are set before any correction; they decide whether the out-of-range search
		// below runs.
		boolean devs = pitch < lo, devh = hi < pitch;
		int from = prev;
		
		// tryto needs both the on-beat and off-beat consonance at the prior point to be at least
		// chord level.
		boolean tryto = OnCcDimension.read(wPoint).data.compareLevel(ConsonanceCategory.CHORD) >= 0
				&& OffCcValue.forBeat(wPoint).value.compareLevel(ConsonanceCategory.CHORD) >= 0;
		ConsonanceCategory thep = target.categoryAt(pitch);
		// A weaker category only gets logged; the pitch is not changed here.
		if (tryto && thep.compareLevel(ccr) < 0) DebugUtil.log("MelFuPitch.add.... " +
				"not good enough");
		
		// out of range while chord tones are wanted: search again from the range boundary
		if (devs && tryto) {
			int up = lo;
			// If the previous pitch sat on lo, the search starts one higher so it does not just
			// land on it again.
			if (from == lo) up++;
			pitch = findPitch( target, up, MAX_PITCH, ccr, advancing, musician);
		} 
		if (devh && tryto) { 
			int up = hi;
			if (from == hi) up--;
			// This searches downward from hi (or hi - 1) to 0.
			pitch = findPitch( target, up, MIN_PITCH, ccr, advancing, musician);
		} 
		// The flags are recomputed, so penalties reflect the corrected pitch.
		devs = pitch < lo;
		devh = hi < pitch;
		// A non-zero move that lands back on the previous pitch counts as a repeat.
		boolean posDupl = move1 != 0 && pitch == from;
		
		// penalize out-of-range and repeated pitches
		if (devs) {	weight /= ERROR_REDUCTION * (lo - pitch); } 
		else if (devh) { weight /= ERROR_REDUCTION * (pitch - hi); }
		// For example, a pitch 3 below lo divides the weight by 300 above. A repeat divides it by
		// a further 100, and both penalties can apply together.
		if (posDupl) { weight /= ERROR_REDUCTION; }
		
		// The factor is 1 when the pitch's inverse-lerp position between the player's pitch bounds
		// equals the learned hpr. A gap of 0.2 gives 1/1.2 ≈ 0.833, and the tenth power makes that
		// ≈ 0.16.
		double pitchFac = 1. / (1. + Math.abs(hpr.value - 
				Interpolation.inverseLerp(player.getPitchMin(), player.getPitchMax(), pitch))) ;
		assert 0.0 < pitchFac : "regFac: " + pitchFac;
		rng.addWeight(pitch, weight * Math.pow(pitchFac, 10));
	}
	/**
	 * Searches from start towards end for the first pitch reaching the consonance category.
	 * 
	 * @return		NO_PITCH if none found
	 */
	private static int findPitch(PitchOps in, int start, int end, ConsonanceCategory ccr,
			boolean advance, SoundingMusician toSound) {
		// Both ends are inclusive, and start == end checks one pitch on the downward path. The
		// first match is returned; when advance is true, advance() is called before returning.
		if (start < end) { 
			// For example, start 61 and end 72 checks 61 through 72 and returns the lowest match.
			for (int a = start; a <= end; a++) {
				if (in.categoryAt(a).compareLevel(ccr) >= 0) {
					if (advance) toSound.advance();
					return a;
				}
			}
			return NO_PITCH;
		}
		for (int a = start; a >= end; a--) {
			if (in.categoryAt(a).compareLevel(ccr) >= 0) {
				if (advance) toSound.advance();
				return a;
			}
		}
		return NO_PITCH;
	}
	/**
	 * Tries the steps in order until one reaches the consonance level.
	 * 
	 * @return			the new pitch. not necessarily reaching level
	 */
	private static int leapPitch(PitchOps consonance, int curr, int[] steps, ConsonanceCategory level,
			boolean advance, SoundingMusician toSound, OptionsList rng) {
		if (leapCalls++ <= 0) DebugUtil.log("When stepping and not reaching minCC, and standing on enough cc, take a leap! Put that in here?");
		// The first step is always applied; curr 60 with the table {-2,-1,1,2,0} starts at 58.
		int newPitch = curr + steps[ROOT_INDEX];
		ConsonanceCategory min = consonance.categoryAt(newPitch);
		int farPitch = newPitch;
		ConsonanceCategory atFar = min;
		int at;
		// The loop stops at the first candidate whose category reaches level. farPitch keeps the
		// most consonant candidate seen, and the earlier one wins on ties.
		for (at = 1; at < steps.length && level.compareLevel(min) > 0; at++) {
			// advance is called once for each extra candidate tried.
			if (advance) toSound.advance();
			newPitch = curr + steps[at];
			min = consonance.categoryAt(newPitch);
			if (min.compareLevel(atFar) > 0) {
				atFar = min;
				farPitch = newPitch;
			}
		}
		// When only the last candidate reaches level, at equals the length. farPitch is then that
		// same candidate, because every earlier one fell short.
		if (at < steps.length) return newPitch;
		// could not reach level: take the most consonant candidate
		ProgramOptionsList options = (ProgramOptionsList) rng;
		return farPitch;
	}
	
	@Override
	public void buildFuture(TreeNode node, TrailPoint pos, Tune tune) {
		SortedNodeSet ml = node.getKey();
		OffsetDimension timesType = OffsetDimension.read(pos);
		// The branch returned by add is the one the next level is built under.
		ListBranch moveBranch = (ListBranch) ml.add(new ListBranch(node, timesType));
		SortedNodeSet ccClass = moveBranch.children;
		
		OnCcDimension treeCC = OnCcDimension.read(pos);
		ListBranch ccBranch = (ListBranch) ccClass.add(new ListBranch(moveBranch, treeCC));
		SortedNodeSet weights = ccBranch.children;

		HprDimension current = HprDimension.read(pos);
		DoubleLeaf hprType;
		// create with current hpr value
		if (weights.size() == 0) {
			hprType = (DoubleLeaf) weights.add(new DoubleLeaf(ccBranch, new HprDimension(HprDimension.read(pos))));
		// running average, weighted by the leaf's weight
		} else {
			hprType = (DoubleLeaf) weights.first();
			HprDimension attrValues = (HprDimension) hprType.reader;
			// The leaf weight serves as the averaging count. Weight 3 with average 0.4 and a new
			// value 0.8 gives (1.2 + 0.8) / 4 = 0.5.
			double count = hprType.weight;
			double wocs = attrValues.value * count;
			attrValues.value = (wocs + current.value) / (count + 1);
		}		
		// The increment comes after the average, so the next average counts this visit.
		hprType.increment();
	}
}
