package unnamed;

/*
 * ChordScale trail space.
 * The state is made up of the dimensions tonality, scale, chord, harmonic and scale chord.
 * Each dimension can read and/or modify parts of the state.
 */
@SuppressWarnings("serial")
public class CSTrailSpace extends AbstractTrailSpace implements Scale2 {

	private final static int MAX_INDEX = 127; 
	private final static int ZERO = 0; 
	
	/** # of dimensions */
	private static final int LIMIT = 6;
	private static final int TONALITY_CELL = 0;
	private static final int SCALE_CELL = 1;
	private static final int HARMONIC_CELL = 2;
	private static final int CHORD_CELL = 3;
	private static final int SCALE_CHORD_CELL = 4;
	private static final int END_CELL = 5;
	private static int NO_INDEX = -1;

	public CSTrailSpace() {
		super(1);
		// LIMIT must equal the number of cell constants (0..5). Each segment is built with the
		// current counter and its own cell index before counter advances.
		cells[counter] = new Action2[LIMIT];	
		setCell(new TonalitySegment(counter, TONALITY_CELL));
		setCell(new ScaleSegment(counter, SCALE_CELL));
		setCell(new ChordSegment(counter, CHORD_CELL));
		setCell(new HarmonicSegment(counter, HARMONIC_CELL));
		setCell(new ScaleHolder(counter, SCALE_CHORD_CELL));
		setCell(new EndSegment(counter, END_CELL));
		counter++;
	}

	/**
	 * Cells are taken over through the superclass copy; no new segments are created here.
	 */
	private CSTrailSpace(CSTrailSpace other) {
		super(other);
	}

	@Override
	public final ActionList copy() {
		return new CSTrailSpace(this);
	}

	private void initCells() {
		cells[counter] = new Action2[LIMIT];	
		setCell(new TonalitySegment(counter, TONALITY_CELL));
		setCell(new ScaleSegment(counter, SCALE_CELL));
		setCell(new ChordSegment(counter, CHORD_CELL));
		setCell(new HarmonicSegment(counter, HARMONIC_CELL));
		setCell(new ScaleHolder(counter, SCALE_CHORD_CELL));
		setCell(new EndSegment(counter, END_CELL));
		counter++;
	}

	/**
	 * Two trail spaces are equal when their scale chords and their tonalities are equal.
	 * @param other
	 * @return
	 */
	@Override
	public boolean equals(Object other) {
		if( !( other instanceof CSTrailSpace )) {
			System.out.println("bad class");
			return false;
		}
		assert other instanceof CSTrailSpace;
		CSTrailSpace ts = ( CSTrailSpace )other;

		// Only the scale chord and the tonality key are compared; harmonic and chord segments do
		// not take part.
		ScaleChord thisChord = ScaleHolder.dimensionIn(this).chord;
		ScaleChord otherChord = ScaleHolder.dimensionIn(ts).chord;
		boolean sameChord = thisChord.equals(otherChord);

		Tonality3 thisRule = TonalitySegment.dimensionIn(this).key;
		Tonality3 otherRule = TonalitySegment.dimensionIn(ts).key;
		boolean sameRule = thisRule.equals(otherRule);

		if( sameChord && sameRule ) {
			return true;
		} else {		
			return false;
		}
	}

	/**
	 * Returns the category of the given scale function in the current scale chord.
	 */
	@Override
	public final Bound lookup(ScFunc scFunc) {
		assert(ScaleHolder.dimensionIn(this).chord != null);
		Bound ccl = ScaleHolder.dimensionIn(this).chord.degreeOf( scFunc );			
		// Returns null when the scale function is absent; callers must handle that.
		if (ccl == null) {
			System.out.println(("ScFunc not found: " + scFunc) );
		}
		return ccl;
	}

	@Override
	public final Bound categoryOfInterval(PitchNames interval) {	
		return categoryAt( interval.semitones );
	}

	/**
	 * Category of the given pitch, taken relative to the root of the tonality.
	 */
	@Override
	public final Bound categoryAt(int index) {			
		return ScaleHolder.dimensionIn(this).chord.getDegree( rootOffset( index ) );		
	}

	private int rootOffset(int i) {
		Tonality3 rule = TonalitySegment.dimensionIn(this).key;
		// Folds a pitch to its offset above the tonality root, in 0..11 whenever i + 12 - root is
		// not negative. Example: i = 14, root = 2 gives 24 % 12 = 0; i = 5, root = 2 gives 3.
		int n = ( ( ( i + 12 ) - rule.root ) % 12 );
		return n;
	}

	@Override
	public final Tonality3 getRule() {
		return TonalitySegment.dimensionIn(this).key;
	}

	@Override
	public final Staff staffAt(int offset) {
		ScaleChord sc = ScaleHolder.dimensionIn( this ).chord;
		// offset must be below 12; it is combined with the chord root to find the table entry.
		assert offset < 12 : "to big argument: " + offset;
		assert sc.pitches != null : "no scale";
		assert sc.chord != null : "no HF";
		ScaleChordTable table = sc.pitches;
		int pos = ScaleChord.entryIndex( offset, sc.chord.root );
		return table.entries[pos].staff;
	}

	public final ScaleChord getScaleChord() {
		return ScaleHolder.dimensionIn(this).chord;
	}

	@Override
	public final String getName() {
		return "CSTrailSpace";
	}

	@Override
	public final int distance(int from, int to) {
		if(from == to) { 
			return ZERO;
		}

		int coef = 1;
		if(to < from) {
			coef = -1;
		}
		int d = 0;
		// Both endpoints are excluded. From 60 to 64, only 61, 62 and 63 are tested.
		for(int i=from+coef; i!=to; i+=coef) {
			if(hasValidRcc(i)) {
				d++;
			}
		}
		return d;		
	}	

	@Override
	public final Position2 relation(int pitchSource, int pitchCurrent) {	
		// Only pitches at most two semitones apart can relate at all; equal pitches are always
		// STRONG.
		int distanceLimit = 2;
		int delta = Math.abs(pitchSource - pitchCurrent);
		if(delta > distanceLimit) {
			return Position2.NO_RES;
		}
		else if( delta == 0 ) { 
			return Position2.STRONG;
		}
		Bound localCategory = categoryAt(pitchCurrent);

		int limitStep = 1;
		if(pitchSource > pitchCurrent) {
			limitStep = -1;
		}	

		// A category at least as strong on the way to pitchCurrent gives NO_RES
		for(int i=pitchSource; i!=pitchCurrent; i+=limitStep) {
			Bound interlocalCategory = categoryAt(i);
			int com = interlocalCategory.compareLevel(localCategory);
			if(com >= 0) {					
				return Position2.NO_RES;
			}
		}

		// boundaryLimit is one step past the mirror of pitchCurrent around pitchSource, so the
		// loop below walks away from pitchCurrent down to that mirror, inclusive. Example: source
		// 60, current 62, step +1 gives mirror 58 and limit 57, so pitches 60, 59 and 58 are
		// checked.
		int boundaryLimit = (2 * pitchSource - pitchCurrent) - limitStep; 

		// Is localPosition weaker than supPosition all around?
		for( int i = pitchSource; i!= boundaryLimit; i-= limitStep ) {
			Bound interlocalCategory = categoryAt(i);
			int com = interlocalCategory.compareLevel(localCategory);
			if(		com> 0 
					|| 
					(com==0 
							&& 
							(Math.abs(i-pitchSource)<Math.abs(pitchSource-pitchCurrent)) ) ) {		
				return Position2.WEAK;
			} else if( com == 0 && i==(2*pitchSource-pitchCurrent)) {
				return Position2.EVEN;
			}
		} 
		return Position2.STRONG;
	}

	@Override
	public final int rccAt(int genericPitch) {				
		int tonePos = getRule().genericPitchOf(genericPitch);			
		ScaleEntry entry = getScaleChord().getPitch(tonePos);
		return entry.rccValue;		
	}

	@Override
	public final PitchClass getPitchClass() {
		Tonality3 rule = getRule();
		// Example: root 10 and scale chord index 5 give pitch class (10 + 5) % 12 = 3.
		return PitchClass.of( ( rule.root + getScaleChord().getIndex() ) % 12 );
	}

	@Override
	public int index() {
		assert false : "deprecated: should not be called";
		return IndexHolder.dimensionIn(this).index;
	}

	@Override
	public final PitchSet toPitchSet(int[] genericPitches) {
		int[] conv = getRule().toGenericPitches(genericPitches);
		ScaleChord sc = getScaleChord();
		PitchSet set = new PitchSetImpl();
		for( int e : conv ) {
			set.set( sc.pitches.entries[e].scaleFunction );
		}
		return set;
	}

	@Override
	public final PitchSet mapPitches(PitchSet source, PitchSet target) {
		// target is cleared and overwritten. Pitch classes are first converted to generic pitches,
		// then looked up in the scale chord table.
		target.clear();
		Tonality3 r = getRule();
		int[] pitches = new int[source.size()];
		int n = 0;
		for( PitchClass e : source ) {
			pitches[n++] = r.genericPitchOf(e.getValue());			
		}
		ScaleChord sc = getScaleChord();
		ScaleChordTable table = sc.pitches;
		for( int e : pitches ) {
			ScaleEntry entry = table.entries[e];			
			target.set( entry.scaleFunction );			
		}		
		return target;
	}

	@Override
	public final ScFunc getScaleFunctionAt(int offset) {
		int pos = getRule().genericPitchOf(offset);
		return getScaleChord().getPitch(pos).scaleFunction;
	}

	@Override
	public final boolean isInChord(int pitch) {
		int pos = getRule().genericPitchOf(pitch);
		return getScaleChord().getPitch(pos).inChord;
	}

	@Override
	public final boolean isInChord(PitchClass pitchClass) {
		return isInChord(pitchClass.getValue());
	}

	@Override
	public final boolean isInChord(PitchNames interval) {
		return isInChord(interval.semitones);
	}

	@Override
	public final boolean isInScale(int pitch) {
		ScaleChord sc = getScaleChord();
		int pos = getRule().genericPitchOf(pitch);
		return sc.pitches.entries[pos].inScale;
	}

	@Override
	public final boolean hasValidRcc(int pitch) {
		ScaleChord sc = getScaleChord();
		int x = rootOffset(pitch);
		return sc.pitches.entries[x].hasValidRcc();
	}

	@Override
	public final int nextChordTone(int pitch) {
		int n;
		for( n = pitch + 1; !isInChord(n); n++ ) {
			// Past 127 the search restarts at 116 (115 plus the loop increment), which is one
			// octave below 128, so the pitch class sequence continues unbroken.
			if( n > 127 ) {
				n = 115;
			}
		}
		return n;
	}

	@Override
	public final int previousChordTone(int pitch) {
		int n;
		for( n = pitch - 1; !isInChord(n); n-- ) {
			// Below 0 the search restarts at 11 (12 minus the loop decrement), which is one octave
			// above -1.
			if( n < 0 ) {
				n = 12;
			}
		}
		return n;
	}

	@Override
	public final String getSummary() {
		String s = "";
		BitReader reader = new BitReader(this);
		String text = Log.pad( s + SpaceLabels.labelOf(reader).toString(), 7 );
		text = text + ", Chord: ";
		int count = 0;
		for( int pitch = 0; pitch < 12; pitch++ ) {
			if( isInChord(pitch) ) {
				if( count++ > 0 ) {
					text = text + ", ";
				}
				text = text + PitchClass.nameOf(pitch);
			}
		}
		text = Log.pad( text + ";", 39 );
		text = text + "; Scale: ";
		count = 0;
		for( int pitch = 0; pitch < 12; pitch++ ) {
			if( isInScale(pitch) ) {
				if( count++ > 0 ) {
					text = text + ", ";
				}
				text = text + PitchClass.nameOf(pitch);
			}
		}
		return text;
	}

	@Override
	public final String getChordDescription() {
		ScaleChord sc = getScaleChord();
		getRule();
		return sc.toString();
	}

	@Override
	public final int nearest(int pitch) {
		return nearestAtLeast(pitch, Bound.DEFAULT);
	}

	/**
	 * Nearest pitch within 0..127 whose category is at least minCategory.
	 * Ties are broken by the stronger category, then at random.
	 */
	@Override
	public final int nearestAtLeast(int pitch, Bound minCategory) {
		assert (pitch >= 0) & (pitch <= 127) : "Out of bounds: " + pitch;
		Bound cat = categoryAt(pitch);
		if( cat.compareLevel(minCategory) >= 0 ) {
			return pitch;
		}
		int up = pitch;
		int upSteps = 0;
		Bound upCat = cat;
		boolean upInRange = true;
		// Each direction stops at the first pitch meeting minCategory, or when it leaves 0..127.
		// The step that leaves the range is counted too.
		while( upCat.compareLevel(minCategory) < 0 && upInRange ) {
			upSteps++;
			if( ++up <= 127 ) {
				upCat = categoryAt(up);
				continue;
			}
			upInRange = false;
		}
		int down = pitch;
		int downSteps = 0;
		Bound downCat = cat;
		boolean downInRange = true;
		while( downCat.compareLevel(minCategory) < 0 && downInRange ) {
			downSteps++;
			if( --down >= 0 ) {
				downCat = categoryAt(down);
				continue;
			}
			downInRange = false;
		}
		// A direction that ran out of range loses to one that found a pitch, whatever the step
		// counts.
		if( upInRange != downInRange ) {
			if( upInRange ) {
				return up;
			}
			return down;
		}
		if( upSteps < downSteps ) {
			return up;
		}
		if( downSteps < upSteps ) {
			return down;
		}
		int com = upCat.compareLevel(downCat);
		if( com < 0 ) {
			return down;
		}
		if( com > 0 ) {
			return up;
		}
		// Equal distance and equal category: the result is chosen at random, so repeated calls may
		// differ.
		if( Math.random() < 0.5 ) {
			return down;
		}
		return up;
	}

	/**
	 * Walks from start in the given step and returns the pitch where more than
	 * count pitches of at least minCategory have been passed.
	 */
	@Override
	public final int findNth(int start, int step, Bound minCategory, int count) {
		if( step != 1 && step != -1 ) {
			throw new RuntimeException("Invalid argument, step=" + step);
		}
		int iterations = 0;
		int found = 0;
		int result = 0;
		boolean done = false;
		int pitch = start;
		while( !done ) {
			// start itself is tested first. count = 0 returns the first qualifying pitch, and
			// count = 1 returns the second.
			if( categoryAt(pitch).compareLevel(minCategory) >= 0 && ++found > count ) {
				result = pitch;
				done = true;
			}
			if( ++iterations > 200 ) {
				Log.stop();
			}
			pitch += step;
		}
		return result;
	}

	private int nearestUnbounded(int pitch, Bound minCategory) {
		Bound cat = categoryAt(pitch);
		if( cat.compareLevel(minCategory) >= 0 ) {
			return pitch;
		}
		int upSteps = 0;
		Bound upCat;
		for( upCat = cat; upCat.compareLevel(minCategory) < 0; upCat = categoryAt(pitch + upSteps) ) {
			upSteps++;
		}
		int downSteps = 0;
		Bound downCat;
		for( downCat = cat; downCat.compareLevel(minCategory) < 0; downCat = categoryAt(pitch - downSteps) ) {
			downSteps++;
		}
		if( upSteps < downSteps ) {
			return pitch + upSteps;
		}
		if( downSteps < upSteps ) {
			return pitch - downSteps;
		}
		int com = upCat.compareLevel(downCat);
		if( com < 0 ) {
			return pitch - downSteps;
		}
		if( com > 0 ) {
			return pitch + upSteps;
		}
		if( Math.random() < 0.5 ) {
			return pitch - downSteps;
		}
		return pitch + upSteps;
	}

	/**
	 * Returns the stronger neighbour one or two steps above or below the pitch;
	 * on a tie the direction decides.
	 */
	@Override
	public final int neighbourOf(int pitch, int direction) {
		assert new Integer(1).compareTo(new Integer(2)) < 0 : "";
		Bound cat = categoryAt(pitch);
		int up = pitch + 1;
		Bound upCat = categoryAt(up);
		// A second step is considered only when the first neighbour is no stronger than the pitch
		// itself, and it is taken only if strictly stronger than the first.
		if( upCat.compareLevel(cat) <= 0 ) {
			int up2 = pitch + 2;
			Bound up2Cat = categoryAt(up2);
			if( upCat.compareLevel(up2Cat) < 0 ) {
				up = up2;
				upCat = up2Cat;
			}
		}
		int down = pitch - 1;
		Bound downCat = categoryAt(down);
		if( downCat.compareLevel(cat) <= 0 ) {
			int down2 = pitch - 2;
			Bound down2Cat = categoryAt(down2);
			if( downCat.compareLevel(down2Cat) < 0 ) {
				down = down2;
				downCat = down2Cat;
			}
		}
		int com = upCat.compareLevel(downCat);
		if( com < 0 ) {
			return down;
		}
		if( com > 0 ) {
			return up;
		}
		// Equal strength on both sides: a negative direction goes down, and zero or positive goes
		// up.
		if( direction < 0 ) {
			return down;
		}
		return up;
	}

	/**
	 * Nearest pitch within an octave carrying the given rcc value,
	 * falling back to a pitch that allows the transition.
	 */
	@Override
	public final int nearestWithRcc(double pitch, int rcc) {
		Tonality3 rule = getRule();
		int p = (int) Math.round(pitch);
		// Exact rcc matches within an octave each way are preferred; only if none exists is a
		// pitch allowing the transition accepted. Both searches throw unless p - 12 and p + 12 lie
		// in 0..127, so p must be in 12..115.
		int res = pickBetter( findExactRcc(rule, rcc, p, p + 12), p, findExactRcc(rule, rcc, p, p - 12), p );
		if( res == -1 ) {
			res = pickBetter( resolveTarget(rule, rcc, p, p + 12), p, resolveTarget(rule, rcc, p, p - 12), p );
		}
		if( res == -1 ) {
			throw new RuntimeException("Bad stuff!");
		}
		return res;
	}

	private int findExactRcc(Tonality3 rule, int rcc, int start, int end) {
		if( start >= 0 && end >= 0 && 127 >= start && 127 >= end ) {
			int coeff = 1;
			int to = end + 1;
			if( end < start ) {
				coeff = -1;
				to = end - 1;
			}
			ScaleChord sc = getScaleChord();
			for( int i = start; i != to; i += coeff ) {
				ScaleEntry entry = sc.getPitch(rule.genericPitchOf(i));
				if( entry.rccValue == rcc ) {
					return i;
				}
			}
			return -1;
		}
		throw new RuntimeException("Bad endings: start=" + start + ", end=" + end);
	}

	private int resolveTarget(Tonality3 rule, int rcc, int start, int end) {
		if( start >= 0 && end >= 0 && 127 >= start && 127 >= end ) {
			int coeff = 1;
			int to = end + 1;
			if( end < start ) {
				coeff = -1;
				to = end - 1;
			}
			ScaleChord sc = getScaleChord();
			for( int i = start; i != to; i += coeff ) {
				ScaleEntry entry = sc.getPitch(rule.genericPitchOf(i));
				if( ToneUtil.allowsTransition(entry.rccValue, rcc) ) {
					return i;
				}
			}
			return -1;
		}
		throw new RuntimeException("Bad endings: start=" + start + ", end=" + end);
	}

	private int resolvePitch(int prelPitch, int targetRcc, int min, int max) {
		ScaleChord sc = getScaleChord();
		getPitchClass();
		assert false : "not used??";
		// -99999 marks that no pitch was found
		int res;
		int trace;
		if( prelPitch > max ) {
			res = sc.findPitch(targetRcc, max, min);
			trace = 1;
			if( res == -99999 ) {
				res = sc.findPitch(targetRcc, max, 127);
			}
			if( res == -99999 ) {
				res = sc.findPitch(targetRcc, min, 0);
			}
		}
		else if( prelPitch < min ) {
			trace = 2;
			res = sc.findPitch(targetRcc, min, max);
			if( res == -99999 ) {
				res = sc.findPitch(targetRcc, min, 0);
			}
			if( res == -99999 ) {
				res = sc.findPitch(targetRcc, max, 127);
			}
		}
		else {
			trace = 3;
			int lookaheadUp = sc.findPitch(targetRcc, prelPitch, max);
			int lookaheadDown = sc.findPitch(targetRcc, prelPitch, min);
			if( lookaheadUp == -99999 && lookaheadDown == -99999 ) {
				trace = 4;
				int refUp = sc.findPitch(targetRcc, max, 127);
				int refDown = sc.findPitch(targetRcc, min, 0);
				assert refUp != -99999 || refDown != -99999 : "Should never happen if chords have root";
				if( refUp == -99999 ) {
					res = refDown;
				}
				else if( refDown == -99999 ) {
					res = refUp;
				}
				else {
					trace = 5;
					int rup = refUp - max;
					int rdown = min - refDown;
					// Equal distance beyond the range goes to the lower pitch.
					if( rup == rdown ) {
						res = refDown;
					}
					else if( rup < rdown ) {
						res = refUp;
					}
					else {
						res = refDown;
					}
				}
			}
			else if( lookaheadUp != -99999 ) {
				if( lookaheadDown == -99999 ) {
					res = lookaheadUp;
				}
				else {
					trace = 6;
					int rup = lookaheadUp - prelPitch;
					int rdown = prelPitch - lookaheadDown;
					if( rup == rdown ) {
						trace = 7;
						if( sc.rankOf(lookaheadUp) < sc.rankOf(lookaheadDown) ) {
							res = lookaheadUp;
						}
						else {
							res = lookaheadDown;
						}
					}
					else if( rup < rdown ) {
						res = lookaheadUp;
					}
					else {
						res = lookaheadDown;
					}
				}
			}
			else {
				res = lookaheadDown;
			}
		}
		assert res != -99999 : 
			"res == NOPITCH: min " + PitchNames.nameOf(min)
				+ ", max " + PitchNames.nameOf(max)
				+ ", res " + res
				+ ", targetRCC " + ToneUtil.toLabel(targetRcc)
				+ ", prelPitch " + PitchNames.nameOf(prelPitch)
				+ ", chord " + (String) null
				+ ", trace " + trace;
		return res;
	}

	@Override
	public final int computeFull(int lastPitch, int prelPitch, int minRcc,
			Bound maxCategory,
			int minimalPitch, 
			int maximalPitch, boolean is64OrShouldResolve) {
		Tonality3 rule = getRule();
		int pitch;
		if(prelPitch < minimalPitch) {				
			pitch = findCandidate(rule, lastPitch, prelPitch, minRcc, maxCategory,
					minimalPitch, maximalPitch, is64OrShouldResolve);
		}
		else if(prelPitch <= maximalPitch) {				
			// Inside the range both directions are searched from prelPitch. Below the range the
			// search runs upward from minimalPitch, and above it downward from maximalPitch.
			pitch = pickBetter(	
					findCandidate(rule, lastPitch, prelPitch, minRcc, maxCategory,
							prelPitch, maximalPitch, is64OrShouldResolve), prelPitch,
							findCandidate(rule, lastPitch, prelPitch, minRcc, maxCategory,
									prelPitch, minimalPitch, is64OrShouldResolve), prelPitch);
		}
		else {				
			pitch = findCandidate(rule, lastPitch, prelPitch, minRcc, maxCategory,
					maximalPitch, minimalPitch, is64OrShouldResolve);
		}
		if(pitch==-1) {
			// Fallback outside the range, with distances measured from the nearest range edge
			// rather than from prelPitch.
			pitch = pickBetter(	
					findCandidate(rule, lastPitch, prelPitch, minRcc, maxCategory,
							maximalPitch, 127, is64OrShouldResolve), maximalPitch,
							findCandidate(rule, lastPitch, prelPitch, minRcc, maxCategory,
									minimalPitch, 0, is64OrShouldResolve), minimalPitch);			
		}
		if(pitch==-1) {
			throw new RuntimeException("Bad algo!! last:"+lastPitch+", prel:"+prelPitch+", minRCC:"+minRcc+", cc:"+maxCategory+", min:"+minimalPitch+", max:"+maximalPitch);
		}
		return pitch;			
	}
	
	/* Return better pitch candidate. */
	public static int pickBetter(int pitchA, int ideal1, int pitchB, int ideal2) {			
		// -1 means no candidate. On equal distance pitchB wins. Example: pickBetter(10, 7, 5, 6)
		// has da = 3 and db = 1, so it returns 5.
		int A = -1;
		if(pitchA!=-1) {
			if(pitchB==-1) {
				A = pitchA;
			}
			else {		
				int da = Math.abs(pitchA-ideal1);
				int db = Math.abs(pitchB-ideal2);
				if(da < db) {
					A = pitchA;
				}
				else {
					A = pitchB;
				}
			}
		}
		else {
			if(pitchB != -1) {
				A = pitchB;
			}
		}
		return A;
	}

	/**
	 * Returns the first pitch from start to p2 (both inclusive) whose rcc value
	 * allows the transition from minRcc, whose maximal category is at least
	 * minCategory and which is not the anchor pitch unless that is allowed;
	 * -1 if there is none.
	 */
	public final int findCandidate(Tonality3 r, int anchor, int lastRCC, int minRcc,	Bound minCategory, int start, int p2, boolean is64OrShouldResolve) {
		// Both ends are inclusive and must lie in 0..127; the walk runs downward when p2 < start.
		if( !(start>=0 && p2>=0 && 127>=start && 127>=p2) ) {
			throw new RuntimeException("Bad endings: start="+start+", end="+p2);
		}
		int coeff = 1;
		int to = p2+1;
		if(p2 < start) {
			coeff = -1;
			to = p2-1;
		}				
		ScaleChord sc = getScaleChord();
		for(int i=start;i!=to;i+=coeff) {
			int pos = r.genericPitchOf(i);
			ScaleEntry en = sc.getPitch(pos);
			// The anchor pitch is skipped unless is64OrShouldResolve is set or anchor equals the
			// fourth argument. computeFull passes lastPitch and prelPitch there, so the last pitch
			// may be repeated when it is also the preliminary pitch.
			if(
					ToneUtil.allowsTransition(en.rccValue, minRcc)
					&& en.maxCC.compareLevel(minCategory)>=0
					&& ( is64OrShouldResolve || anchor==lastRCC || i != anchor )
					) { // not same pitch				
				return i;
			}
		}
		return -1;						
	}

	private static int pickOffset(int c, int n1, int n2) {
		int n = -1;
		if(n1 != -1) {
			if(n2 != -1) {
				// The smaller offset wins; on a tie the upward offset n2 is used.
				if(n1 < n2) {
					n = c - n1;
				}
				else {
					n = c + n2;
				}
			}
		}
		else if(n2 != -1) {
			return c + n2;
		}
		return n;			
	}

	/**
	 * Steps alternately up and down from the given pitch until a scale tone is found.
	 */
	private int stepToChordTone(int from, boolean pref) {
		Log.stop();
		int i = from;
		int n = i;
		int m = i;
		boolean cond = Math.random() < 0.5;
		// With pref set, from itself is tested first. Otherwise the first candidate is from + 1 or
		// from - 1 at random, and the search then alternates sides while testing scale membership.
		if( !pref && cond ) {
			n++;
			m = n;
		}
		else if( !pref && !cond ) {
			i--;
			m = i;
		}
		while(!isInScale(m)) {
			if(cond) {				
				n++;
				m = n;
			}
			else {
				i--;
				m = i;
			}
			cond = !cond;
		}
		return m;
	}

	/**
	 * An unsafe property copier: copies tonality and scale chord from ts1 to ts2.
	 * @param ts1
	 * @param ts2
	 */
	public static void copyState(BitReader ts1, BitReader ts2) {
		TonalitySegment.dimensionIn(ts2).copyFrom(
				TonalitySegment.dimensionIn(ts1));
		// Both readers must hold a CSTrailSpace, or the casts fail.
		CSTrailSpace one = ((CSTrailSpace)ts1.getSpace());
		CSTrailSpace two = ((CSTrailSpace)ts2.getSpace());
		two.setScaleChord( one.getScaleChord() );

		assert( one.isValidState()  ) : "oriTs not valid";
		assert( two.isValidState() ) : "destTs not valid";
	}

	@Override
	public final String getDescription() {
		return getSummary();
	}

	@Override
	public final double noteCount() {
		return getScaleChord().chord.noteCount;
	}

	@Override
	public final double countInScale() {
		double count = 0;
		for( ScaleEntry e : getScaleChord().pitches ) {
			if( e.inScale ) {
				count += 1;
			}
		}
		return count;
	}

	/**
	 * Set state explicitly into new chord.
	 *
	 */
	public final void setScaleChord(ScaleChord sc) {
		assert(sc != null);
		assert( HarmonicSegment.dimensionIn(this) != null );
		// The harmonic and chord segments are updated together with the holder so that all three
		// describe the same scale chord.
		ScaleHolder.dimensionIn(this).setChord(sc);
		HarmonicSegment.dimensionIn(this).value = sc.chord.id;
		ChordSegment.dimensionIn(this).index = sc.getScaleIndex();
	}

	public final boolean isValidState() {
		ScaleChord sc = getScaleChord();
		if( !sc.isComplete() ) {			
			System.out.println("unvalid hfScaleChord: ");
		}
		Tonality3 r = TonalitySegment.dimensionIn(this).key;
		if(r == null) {
			System.out.println("no tonality in segment");
		}

		if( sc.isComplete() && r != null && ScaleHolder.dimensionIn(this).chord != null) {			
			return true;
		}
		else {
			return false;
		}
	}

	@Override
	public final int getHarmonicValue() {
		return HarmonicSegment.dimensionIn(this).value;
	}

	@Override
	public final int getScaleIndexValue() {
		return ChordSegment.dimensionIn(this).index;
	}

	@Override
	public final Chord getChord() {
		return getScaleChord().chord;
	}

	@Override
	public final boolean isValid() {
		return isValidState();
	}

	public final void setRule(Tonality3 rule) {
		// Stores a new Tonality3 built from the argument, not the argument itself.
		TonalitySegment.dimensionIn(this).key = new Tonality3(rule);
	}

	private static void demo() {
		int som = pickBetter(10,7,5,6);
		System.out.println("BBBB n: "+som);

		Tonality3 testRule = new Tonality3(new PitchClass(2), Mode.MAJOR);
		int inters[] = { 0, 2, 4, 5, 7, 9, 11 };
		int ottointers[] = { 0, 4, 7 };
		int pitches[] = { 1, 2, 4, 6, 7, 9, 11 }; 
		int chordPitches[] = { 2, 6, 9 };

		CSTrailSpace ts = new CSTrailSpace();
		
		ts.setScaleChord( new ScaleChord(testRule, chordPitches, pitches));
		ts.setRule(testRule);		
		System.out.println(ts.toString());
		System.out.println(ts.copy().toString());
		System.err.println("Equals="+ts.equals(ts.copy()));
	}

	@Override
	public final int nearestWithin(int pitch, int range) {		
		return pickBetter( resolveTarget(getRule(), range, pitch, MAX_INDEX), pitch, 
				resolveTarget(getRule(), range, pitch, ZERO), pitch );
	}

	@Override
	public String toString() {
		Tonality3 r = TonalitySegment.dimensionIn(this).key;
		assert(r != null);
		ScaleHolder h = ScaleHolder.dimensionIn(this);
		assert(h != null);
		return h.chord.describe(r);
	}

	@Override
	public final int countInScaleBetween(int pitch1, int pitch2) {
		if( pitch1 == pitch2 ) {
			return 0;
		}
		int sum = 0;
		int coeff = (pitch1 < pitch2) ? +1 : -1;
		// Endpoints are excluded, as in distance.
		for( int pitch = pitch1+coeff; pitch != pitch2; pitch += coeff) {
			if(isInScale(pitch)) {
				sum++;
			}
		}
		return sum;
	}

	@Override
	public final boolean isFlaggedAt(int offset) {
		ScaleChord sc = getScaleChord();
		int x = rootOffset(offset);
		return sc.pitches.entries[x].flagged;
	}

	@Override
	public final int getScaleChordIndex() {
		return ScaleHolder.dimensionIn(this).chord.index;
	}

}
