package unnamed;

import java.util.Iterator;

/** A configuration controlling which chord placements are considered valid */
public final class ChordPlacementRule {
	/** Whether to only place if number of possible positions > 0  */
	public boolean countCheck;

	/** Whether to check for repeated chords within the metrical cycles */
	public boolean repeatCheck;

	/** Whether to check for allowed modulation distances */
	public boolean modCheck;

	/**
	 * All three checks start enabled. Callers switch individual checks off through the public
	 * fields.
	 */
	public ChordPlacementRule() {
		this.countCheck = true;
		this.repeatCheck = true;
		this.modCheck = true;
	}	
	
	private boolean getCountCheck() {
		return countCheck;
	}

	private boolean getRepeatCheck() {
		return repeatCheck;
	}

	private boolean getModCheck() {
		return modCheck;
	}
	
	private void setCountCheck(boolean value) {
		this.countCheck = value;
	}

	private void setRepeatCheck(boolean value) {
		this.repeatCheck = value;
	}

	private void setModCheck(boolean value) {
		this.modCheck = value;
	}	

	/**
	 * Evaluates whether chord placement rules endorse placing a chord. 
	 * 
	 * @param mInt          modulation interval from defining scalechord
	 * @param chord         chord to be placed
	 * @param chordScale    defining scale for modulatary context
	 * @param container     project context to be applied
	 * @return              true if the chord can be placed, false otherwise
	 */
	public final boolean canPlaceChord(ModulationInterval mInt, Chord chord, ScaleChord chordScale,
			ProjectContext container) {
		// Checks run in a fixed order: modulation, then count, then repeat. The first one that
		// rejects ends the evaluation.
		if (modCheck) {
			if (!ChordPlacementRule.isModInRange(mInt, chord, chordScale))
				return false;
		}

		// Rejects when the container offers no positions for this chord within the given scale.
		if (countCheck && container.findPlacements(chord, chordScale).size() == 0) {
			return false;
		}
		
		// With repeatCheck on, the result is decided here, so line 75 is reached only when it is
		// off.
		if (repeatCheck) {
			if (ChordPlacementRule.hasRepeatedChord(chord, chordScale, container)) {
				return true;
			}
			else
				return false;
		}
		
		return true;
	}
	
	/**
	 * For every trail point carrying this chord's id, rescans the whole trail for onsets in the
	 * same scale chord. The cost is quadratic in trail length.
	 */
	private static boolean hasRepeatedChord(Chord stamp, ScaleChord scale,
			ProjectContext container) {
		Tune tune = container.tune;
		ChordSequencePart csPart = tune.csPart;
		ScaleChordTrack oTrail = csPart.oTrail;
		final CycleSignature meterMap = csPart.getCycleSignature();
		final long[] barTicks = meterMap.cycles;
		final Iterator outerIterator = oTrail.iterator();
		while (outerIterator.hasNext()) {
			final TrailPoint param = (TrailPoint) outerIterator.next();
			final ChordIndex chIndex = ChordIndex.readFrom(param);
			if (chIndex.index == stamp.id) {
				// A second iterator is needed because the outer one is still mid-walk.
				final Iterator innerIterator = oTrail.iterator(); // new innerIterator!
				boolean omit = false;
				while (innerIterator.hasNext()) {
					final TrailPoint innerParam = (TrailPoint) innerIterator
							.next();
					ScaleChordValue csValue = ScaleChordValue
							.fromParam(innerParam);
					// Compares scale chords by reference, not by equals.
					if (csValue.chord == scale) {
						Strike strike = Strike.strikeAt(innerParam);
						if (strike.value == true) { // for an onset
							OnsetPosition onset = OnsetPosition
									.fromSegment(innerParam);
							long start = onset.ticks.ticks;
							OffsetPosition offset = OffsetPosition
									.fromSegment(param);
							long end = offset.ticks.ticks;
							// check all metrical alignments for a repetition
							for (long cycle : barTicks) {
								// Every cycle length must be non-zero, since long % 0 throws
								// ArithmeticException. E.g. cycle 1920, start 3840, end 1920: both
								// give 0 and end < start, so a repetition is found. An empty
								// cycles array never finds one.
								if (start % cycle == end % cycle
										&& end < start) {
									omit = true;
									break;
								}
							}
						}
					}
				}
				if (omit) {
					// repetition found
					return true;
				}
			}
		}
		return false;
	}
	
	private static boolean isModInRange(ModulationInterval mInt, Chord stamp,
			ScaleChord scale) {
		Chord refRoot = scale.chord;
		// E.g. roots 7 and 0 with interval 0: (24+7-0-0)%12 = 7, which is in range. Adding 24
		// keeps the sum non-negative only down to a difference of -24. Below that, % yields a
		// negative value and the check fails.
		int range = (24 + stamp.root - refRoot.root - mInt.interval) % 12;
		if (5 <= range && range <= 7) {
			return true;
		}
		else
			return false;
	}
}
