/*
 * Holds, for each segment, a row of nine dimension objects in the inherited cells table, and
 * answers pitch, scale and chord queries by combining the tonality key from the Tonality dimension
 * with the scale chord from the ScaleChordValue dimension. Most queries turn a pitch into a table
 * position, with rootOffset or with the key's genericPitchOf, and then read a CsNote flag, an rcc
 * value or a consonance category from the scale chord. The search methods walk pitches one
 * semitone at a time inside 0..127 and choose between an upward and a downward result with
 * pickBetter. setScaleChord and setRule write the state: setScaleChord keeps the harmonic,
 * scale-index and chord-index dimensions in step with the stored scale chord. Equality looks only
 * at the scale chord and the key.
 */
package unnamed;

/*
 * ChordScale trail space.
 * The state is made up of the dimensions tonality, scale, chord, harmonic and scale chord.
 * Each dimension can read and/or modify parts of the state.
 */
@SuppressWarnings("serial")
public class CSTrailSpace extends EventTypeTable implements ScaleSpace {

	/**
	 * Upper and lower pitch bounds that shift passes to resolveTarget as the ends of its upward
	 * and downward searches.
	 */
	private final static int MAX_INDEX = 127; 
	private final static int ZERO = 0; 
	
	/** # of dimensions */
	private static final int LIMIT = 9;
	/**
	 * Slot of each dimension within a segment's row of LIMIT cells; every value must stay below
	 * LIMIT.
	 */
	private static final int TONALITY_CELL = 0;
	private static final int SCALE_CELL = 1;
	private static final int HARMONIC_CELL = 2;
	private static final int CHORD_CELL = 3;
	private static final int SCALE_CHORD_CELL = 4;
	private static final int END_CELL = 5;
	private static final int CHORD_INDEX_CELL = 6;
	private static final int ROOT_CELL = 7;
	private static final int RELATION_CELL = 8;
	private static int NO_INDEX = -1;

	/**
	 * Builds one segment whose row holds all nine dimensions, so the dimensionIn lookups used by
	 * every query can find them.
	 */
	public CSTrailSpace() {
		super(1);
		// LIMIT must equal the number of cell constants (0..8). Each segment is built with the
		// current counter and its own cell index before counter advances.
		cells[counter] = new ScoreDimension[LIMIT];	
		setCell(new Tonality(counter, TONALITY_CELL));
		setCell(new Modulation(counter, SCALE_CELL));
		setCell(new ScaleIndex(counter, CHORD_CELL));
		setCell(new HarmonicSegment(counter, HARMONIC_CELL));
		setCell(new ScaleChordValue(counter, SCALE_CHORD_CELL));
		setCell(new EndSegment(counter, END_CELL));
		setCell(new ChordIndex(counter, CHORD_INDEX_CELL));
		setCell(new RootPitchSet(counter, ROOT_CELL));
		setCell(new PitchSetRelation(counter, RELATION_CELL));
		counter++;
	}

	/**
	 * Delegates the whole copy to the superclass constructor; copy() is the only caller shown.
	 */
	private CSTrailSpace(CSTrailSpace other) {
		super(other);
	}

	@Override
	public final AbstractTrailSpace copy() {
		return new CSTrailSpace(this);
	}

	private void initCells() {
		cells[counter] = new ScoreDimension[LIMIT];	
		setCell(new Tonality(counter, TONALITY_CELL));
		setCell(new Modulation(counter, SCALE_CELL));
		setCell(new ScaleIndex(counter, CHORD_CELL));
		setCell(new HarmonicSegment(counter, HARMONIC_CELL));
		setCell(new ScaleChordValue(counter, SCALE_CHORD_CELL));
		setCell(new EndSegment(counter, END_CELL));
		setCell(new ChordIndex(counter, CHORD_INDEX_CELL));
		setCell(new RootPitchSet(counter, ROOT_CELL));
		setCell(new PitchSetRelation(counter, RELATION_CELL));
		counter++;
	}

	/**
	 * Two trail spaces are equal when their scale chords and their tonalities are equal.
	 * @param other
	 * @return
	 */
	@Override
	public boolean equals(Object other) {
		// A null argument also fails instanceof, so it prints the message and returns false.
		if( !( other instanceof CSTrailSpace )) {
			System.out.println("bad class");
			return false;
		}
		assert other instanceof CSTrailSpace;
		CSTrailSpace ts = ( CSTrailSpace )other;

		// The scale chord of this space must be non-null, or the equals call below throws a
		// NullPointerException.
		ScaleChord thisChord = ScaleChordValue.dimensionIn(this).chord;
		ScaleChord otherChord = ScaleChordValue.dimensionIn(ts).chord;
		boolean sameChord = thisChord.equals(otherChord);

		ModalTonality thisRule = Tonality.dimensionIn(this).key;
		ModalTonality otherRule = Tonality.dimensionIn(ts).key;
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
	public final ConsonanceCategory categoryOf(ScFunc scFunc) {
		assert(ScaleChordValue.dimensionIn(this).chord != null);
		ConsonanceCategory ccl = ScaleChordValue.dimensionIn(this).chord.degreeOf( scFunc );			
		// When the degree is missing, the message is printed and null is still returned, so
		// callers must handle a null category.
		if (ccl == null) {
			System.out.println(("ScFunc not found: " + scFunc) );
		}
		return ccl;
	}

	/**
	 * The interval's semitone count is treated as a pitch, so it is measured from the tonality
	 * root like any pitch passed to categoryAt.
	 */
	@Override
	public final ConsonanceCategory categoryOfInterval(Interval interval) {	
		return categoryAt( interval.semitones );
	}

	/**
	 * Category of the given pitch, taken relative to the root of the tonality.
	 */
	@Override
	public final ConsonanceCategory categoryAt(int index) {			
		return ScaleChordValue.dimensionIn(this).chord.getDegree( rootOffset( index ) );		
	}

	/**
	 * Maps a pitch to its distance above the tonality root, reduced to one octave; categoryAt,
	 * isValid and matches index the scale chord with it.
	 */
	private int rootOffset(int i) {
		ModalTonality rule = Tonality.dimensionIn(this).key;
		// Adding 12 keeps the dividend positive for pitches just below the root, since Java's %
		// keeps the sign of the dividend. Example: i = 3 and root 10 give (15 - 10) % 12 = 5; i =
		// 62 and root 2 give 72 % 12 = 0.
		int n = ( ( ( i + 12 ) - rule.root ) % 12 );
		return n;
	}

	@Override
	public final ModalTonality getSpan() {
		return Tonality.dimensionIn(this).key;
	}

	/**
	 * Looks up the chord function at the table position that ScaleChord.transpose derives from the
	 * offset and the chord root; offset must be below 12.
	 */
	@Override
	public final ScaleChordPair chordAt(int offset) {
		ScaleChord sc = ScaleChordValue.dimensionIn( this ).chord;
		assert offset < 12 : "to big argument: " + offset;
		assert sc.pitches != null : "no scale";
		assert sc.chord != null : "no HF";
		HfScale table = sc.pitches;
		int pos = ScaleChord.transpose( offset, sc.chord.root );
		return table.degrees[pos].chordFunction;
	}

	public final ScaleChord getScaleChord() {
		return ScaleChordValue.dimensionIn(this).chord;
	}

	@Override
	public final String getTypeName() {
		return "CSTrailSpace";
	}

	/**
	 * Counts the pitches strictly between from and to that isValid accepts, walking in either
	 * direction. Example: from 60 to 64 tests 61, 62 and 63; equal arguments give 0.
	 */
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
		for(int i=from+coef; i!=to; i+=coef) {
			if(isValid(i)) {
				d++;
			}
		}
		return d;		
	}	

	@Override
	public final Range rangeOf(int pitchSource, int pitchCurrent) {	
		// Pitches more than two semitones apart never resolve, and a pitch resolves strongly onto
		// itself.
		int distanceLimit = 2;
		int delta = Math.abs(pitchSource - pitchCurrent);
		if(delta > distanceLimit) {
			return Range.NO_RES;
		}
		else if( delta == 0 ) { 
			return Range.STRONG;
		}
		// The loop below tests pitchSource itself and each pitch before pitchCurrent; a category
		// at least as strong anywhere on that path gives NO_RES.
		ConsonanceCategory localCategory = categoryAt(pitchCurrent);

		int limitStep = 1;
		if(pitchSource > pitchCurrent) {
			limitStep = -1;
		}	

		// A category at least as strong on the way to pitchCurrent gives NO_RES
		for(int i=pitchSource; i!=pitchCurrent; i+=limitStep) {
			ConsonanceCategory interlocalCategory = categoryAt(i);
			int com = interlocalCategory.compareLevel(localCategory);
			if(com >= 0) {					
				return Range.NO_RES;
			}
		}

		// Mirror of pitchCurrent around pitchSource, one step further on, so the next loop
		// includes the mirror point itself. Example: source 60 and current 62 give (120 - 62) - 1
		// = 57, so the loop visits 60, 59 and 58.
		int boundaryLimit = (2 * pitchSource - pitchCurrent) - limitStep; 

		// Is localPosition weaker than supPosition all around?
		for( int i = pitchSource; i!= boundaryLimit; i-= limitStep ) {
			ConsonanceCategory interlocalCategory = categoryAt(i);
			int com = interlocalCategory.compareLevel(localCategory);
			// Going away from pitchCurrent, a stronger category, or an equal one closer than
			// pitchCurrent, makes the resolution WEAK; an equal one exactly at the mirror makes it
			// EVEN; if neither is found it stays STRONG. With source 60 and current 62: an equal
			// category at 59 gives WEAK, at 58 gives EVEN.
			if(		com> 0 
					|| 
					(com==0 
							&& 
							(Math.abs(i-pitchSource)<Math.abs(pitchSource-pitchCurrent)) ) ) {		
				return Range.WEAK;
			} else if( com == 0 && i==(2*pitchSource-pitchCurrent)) {
				return Range.EVEN;
			}
		} 
		return Range.STRONG;
	}

	/**
	 * Converts the pitch with the key's genericPitchOf and returns the rcc value of the scale
	 * chord entry at that position.
	 */
	@Override
	public final int pitchAt(int genericPitch) {				
		int tonePos = getSpan().genericPitchOf(genericPitch);			
		CsNote entry = getScaleChord().getPitch(tonePos);
		return entry.rccValue;		
	}

	@Override
	public final PitchClass getPitchClass() {
		ModalTonality rule = getSpan();
		// Example: root 10 and chord root 5 give pitch class (10 + 5) % 12 = 3.
		return PitchClass.of( ( rule.root + getScaleChord().getChordKey() ) % 12 );
	}

	@Override
	public int trailToStringUnsupported() {
		assert false : "deprecated: should not be called";
		return ScaleIndex.dimensionIn(this).index;
	}

	@Override
	public final SortedNodeSet fromArray(int[] genericPitches) {
		int[] conv = getSpan().toGenericPitches(genericPitches);
		ScaleChord sc = getScaleChord();
		SortedNodeSet set = new TreeNodeSet();
		for( int e : conv ) {
			set.add( sc.pitches.degrees[e].scaleFunction );
		}
		return set;
	}

	/**
	 * Fills target with the scale function of each source pitch class, placed by the key's
	 * genericPitchOf.
	 */
	@Override
	public final SortedNodeSet combine(SortedNodeSet source, SortedNodeSet target) {
		// Target is emptied before source is read, so the two must be different sets or source
		// would be read as empty.
		target.clear();
		ModalTonality r = getSpan();
		int[] pitches = new int[source.size()];
		int n = 0;
		for( PitchClass e : (Iterable<PitchClass>) source ) {
			pitches[n++] = r.genericPitchOf(e.getValue());			
		}
		ScaleChord sc = getScaleChord();
		HfScale table = sc.pitches;
		for( int e : pitches ) {
			CsNote entry = table.degrees[e];			
			target.add( entry.scaleFunction );			
		}		
		return target;
	}

	@Override
	public final ScFunc elementAt(int offset) {
		int pos = getSpan().genericPitchOf(offset);
		return getScaleChord().getPitch(pos).scaleFunction;
	}

	/**
	 * Uses the key's genericPitchOf and the entry's inChord flag, while hasFlag reads inScale at
	 * the same position.
	 */
	@Override
	public final boolean containsPitch(int pitch) {
		int pos = getSpan().genericPitchOf(pitch);
		return getScaleChord().getPitch(pos).inChord;
	}

	@Override
	public final boolean containsPitchClass(PitchClass pitchClass) {
		return containsPitch(pitchClass.getValue());
	}

	@Override
	public final boolean containsInterval(Interval interval) {
		return containsPitch(interval.semitones);
	}

	@Override
	public final boolean hasFlag(int pitch) {
		ScaleChord sc = getScaleChord();
		int pos = getSpan().genericPitchOf(pitch);
		return sc.pitches.degrees[pos].inScale;
	}

	/**
	 * Unlike containsPitch, this places the pitch with rootOffset; isValid drives the count in
	 * distance.
	 */
	@Override
	public final boolean isValid(int pitch) {
		ScaleChord sc = getScaleChord();
		int x = rootOffset(pitch);
		return sc.pitches.degrees[x].hasValidRcc();
	}

	/**
	 * Returns the first pitch above the given one that containsPitch accepts.
	 */
	@Override
	public final int transpose(int pitch) {
		int n;
		for( n = pitch + 1; !containsPitch(n); n++ ) {
			if( n > 127 ) {
				n = 115;
			}
		}
		return n;
	}

	@Override
	public final int invert(int pitch) {
		int n;
		for( n = pitch - 1; !containsPitch(n); n-- ) {
			if( n < 0 ) {
				n = 12;
			}
		}
		return n;
	}

	/**
	 * Produces a fixed-width line: the onset padded to 7 characters, the names of the chord tones
	 * among pitch classes 0..11, padding to 39 characters, then the names of the scale tones.
	 */
	@Override
	public final String getTitle() {
		String s = "";
		TrailPoint reader = new TrailPoint(this);
		String text = DebugUtil.padRight( s + OnsetPosition.fromSegment(reader).toString(), 7 );
		text = text + ", Chord: ";
		int count = 0;
		for( int pitch = 0; pitch < 12; pitch++ ) {
			if( containsPitch(pitch) ) {
				if( count++ > 0 ) {
					text = text + ", ";
				}
				text = text + PitchClass.nameOf(pitch);
			}
		}
		text = DebugUtil.padRight( text + ";", 39 );
		text = text + "; Scale: ";
		count = 0;
		for( int pitch = 0; pitch < 12; pitch++ ) {
			if( hasFlag(pitch) ) {
				if( count++ > 0 ) {
					text = text + ", ";
				}
				text = text + PitchClass.nameOf(pitch);
			}
		}
		return text;
	}

	@Override
	public final String dump() {
		ScaleChord sc = getScaleChord();
		getSpan();
		return sc.toString();
	}

	/**
	 * Nearest pitch whose category is at least CHORD, found by applyCategory.
	 */
	@Override
	public final int complement(int pitch) {
		return applyCategory(pitch, ConsonanceCategory.CHORD);
	}

	/**
	 * Nearest pitch within 0..127 whose category is at least minCategory.
	 * Ties are broken by the stronger category, then at random.
	 */
	@Override
	public final int applyCategory(int pitch, ConsonanceCategory minCategory) {
		// The walks below need a start inside 0..127; a pitch that already meets minCategory is
		// returned unchanged.
		assert (pitch >= 0) & (pitch <= 127) : "Out of bounds: " + pitch;
		ConsonanceCategory cat = categoryAt(pitch);
		if( cat.compareLevel(minCategory) >= 0 ) {
			return pitch;
		}
		int up = pitch;
		int upSteps = 0;
		ConsonanceCategory upCat = cat;
		boolean upInRange = true;
		// Steps upward until a pitch meets minCategory or the walk passes 127; upSteps ends as the
		// distance to that pitch.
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
		ConsonanceCategory downCat = cat;
		boolean downInRange = true;
		while( downCat.compareLevel(minCategory) < 0 && downInRange ) {
			downSteps++;
			if( --down >= 0 ) {
				downCat = categoryAt(down);
				continue;
			}
			downInRange = false;
		}
		// When only one direction found a pitch inside 0..127, that one wins regardless of
		// distance.
		if( upInRange != downInRange ) {
			if( upInRange ) {
				return up;
			}
			return down;
		}
		// Otherwise the shorter walk wins. Example: pitch 61 with 62 qualifying after 1 step and
		// 59 after 2 steps returns 62.
		if( upSteps < downSteps ) {
			return up;
		}
		if( downSteps < upSteps ) {
			return down;
		}
		// Equal distances are settled by the stronger category at the two found pitches.
		int com = upCat.compareLevel(downCat);
		if( com < 0 ) {
			return down;
		}
		if( com > 0 ) {
			return up;
		}
		// Equal distances and categories leave the choice to Math.random, so repeated calls may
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
	public final int computeWith(int start, int step, ConsonanceCategory minCategory, int count) {
		// Only single semitone steps are allowed, because the walk must test every pitch on its
		// way.
		if( step != 1 && step != -1 ) {
			throw new RuntimeException("Invalid argument, step=" + step);
		}
		int iterations = 0;
		int found = 0;
		int result = 0;
		boolean done = false;
		int pitch = start;
		while( !done ) {
			// The start pitch counts too, and the match that takes found above count is returned.
			// Example: count 0 returns the first qualifying pitch from start; count 2 returns the
			// third.
			if( categoryAt(pitch).compareLevel(minCategory) >= 0 && ++found > count ) {
				result = pitch;
				done = true;
			}
			// Stops a walk that finds too few qualifying pitches after 200 steps, instead of
			// looping on.
			if( ++iterations > 200 ) {
				DebugUtil.stop();
				throw new RuntimeException("Bad algo");
			}
			pitch += step;
		}
		return result;
	}

	private int nearestUnbounded(int pitch, ConsonanceCategory minCategory) {
		ConsonanceCategory cat = categoryAt(pitch);
		if( cat.compareLevel(minCategory) >= 0 ) {
			return pitch;
		}
		int upSteps = 0;
		ConsonanceCategory upCat;
		for( upCat = cat; upCat.compareLevel(minCategory) < 0; upCat = categoryAt(pitch + upSteps) ) {
			upSteps++;
		}
		int downSteps = 0;
		ConsonanceCategory downCat;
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
	public final int countBetween(int pitch, int direction) {
		assert new Integer(1).compareTo(new Integer(2)) < 0 : "";
		// Picks one candidate above and one below the pitch, comparing their categories.
		ConsonanceCategory cat = categoryAt(pitch);
		int up = pitch + 1;
		ConsonanceCategory upCat = categoryAt(up);
		// When pitch + 1 is no stronger than the pitch itself, pitch + 2 replaces it only if it is
		// stronger than pitch + 1; the downward side below uses the same rule.
		if( upCat.compareLevel(cat) <= 0 ) {
			int up2 = pitch + 2;
			ConsonanceCategory up2Cat = categoryAt(up2);
			if( upCat.compareLevel(up2Cat) < 0 ) {
				up = up2;
				upCat = up2Cat;
			}
		}
		int down = pitch - 1;
		ConsonanceCategory downCat = categoryAt(down);
		if( downCat.compareLevel(cat) <= 0 ) {
			int down2 = pitch - 2;
			ConsonanceCategory down2Cat = categoryAt(down2);
			if( downCat.compareLevel(down2Cat) < 0 ) {
				down = down2;
				downCat = down2Cat;
			}
		}
		// The stronger candidate wins; on equal categories a negative direction picks the lower
		// one and any other value the upper one.
		int com = upCat.compareLevel(downCat);
		if( com < 0 ) {
			return down;
		}
		if( com > 0 ) {
			return up;
		}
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
	public final int scaleIndex(double pitch, int rcc) {
		// Tries an exact rcc match within an octave above and below the rounded pitch, then any
		// pitch whose rcc value allows the transition, and throws when both fail.
		ModalTonality rule = getSpan();
		int p = (int) Math.round(pitch);
		// Both searches are built before pickBetter runs and each needs its ends in 0..127, so p
		// must lie in 12..115 or a RuntimeException is thrown. On equal distances pickBetter takes
		// the downward result.
		int res = pickBetter( findExactRcc(rule, rcc, p, p + 12), p, findExactRcc(rule, rcc, p, p - 12), p );
		if( res == -1 ) {
			res = pickBetter( resolveTarget(rule, rcc, p, p + 12), p, resolveTarget(rule, rcc, p, p - 12), p );
		}
		if( res == -1 ) {
			throw new RuntimeException("Bad stuff!");
		}
		return res;
	}

	/**
	 * Scans from start to end, both inclusive and in either direction, for the first position
	 * whose scale chord entry has exactly the wanted rcc value; -1 if there is none.
	 */
	private int findExactRcc(ModalTonality rule, int rcc, int start, int end) {
		if( start >= 0 && end >= 0 && 127 >= start && 127 >= end ) {
			int coeff = 1;
			// The loop bound sits one step past end, so end itself is tested. Example: start 60
			// and end 48 give coeff -1 and to 47, so 60 down to 48 are visited.
			int to = end + 1;
			if( end < start ) {
				coeff = -1;
				to = end - 1;
			}
			ScaleChord sc = getScaleChord();
			for( int i = start; i != to; i += coeff ) {
				CsNote entry = sc.getPitch(rule.genericPitchOf(i));
				if( entry.rccValue == rcc ) {
					return i;
				}
			}
			return -1;
		}
		throw new RuntimeException("Bad endings: start=" + start + ", end=" + end);
	}

	/**
	 * Same scan as findExactRcc, but accepts the first entry whose rcc value
	 * RootCodes.allowsTransition accepts for the wanted rcc.
	 */
	private int resolveTarget(ModalTonality rule, int rcc, int start, int end) {
		if( start >= 0 && end >= 0 && 127 >= start && 127 >= end ) {
			int coeff = 1;
			int to = end + 1;
			if( end < start ) {
				coeff = -1;
				to = end - 1;
			}
			ScaleChord sc = getScaleChord();
			for( int i = start; i != to; i += coeff ) {
				CsNote entry = sc.getPitch(rule.genericPitchOf(i));
				if( RootCodes.allowsTransition(entry.rccValue, rcc) ) {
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
						if( sc.functionAt(lookaheadUp) < sc.functionAt(lookaheadDown) ) {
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
			"res == NOPITCH: min " + Interval.nameOf(min)
				+ ", max " + Interval.nameOf(max)
				+ ", res " + res
				+ ", targetRCC " + RootCodes.toLabel(targetRcc)
				+ ", prelPitch " + Interval.nameOf(prelPitch)
				+ ", chord " + (String) null
				+ ", trace " + trace;
		return res;
	}

	@Override
	public final int computeFull(int lastPitch, int prelPitch, int minRcc,
			ConsonanceCategory maxCategory,
			int minimalPitch, 
			int maximalPitch, boolean is64OrShouldResolve) {
		// Searches for a pitch inside [minimalPitch, maximalPitch] that findCandidate accepts,
		// closest to prelPitch; minimalPitch and maximalPitch must lie in 0..127, since
		// findCandidate throws otherwise.
		ModalTonality rule = getSpan();
		int pitch;
		// Below the window the search runs upward from minimalPitch; above it, downward from
		// maximalPitch, so the window edge nearest prelPitch is tried first.
		if(prelPitch < minimalPitch) {				
			pitch = findCandidate(rule, lastPitch, prelPitch, minRcc, maxCategory,
					minimalPitch, maximalPitch, is64OrShouldResolve);
		}
		else if(prelPitch <= maximalPitch) {				
			// Inside the window both directions are searched from prelPitch and the nearer hit
			// wins; a tie goes to the downward hit.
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
		// With no hit inside the window, the search widens to maximalPitch..127 and
		// minimalPitch..0, each hit measured from its own window edge.
		if(pitch==-1) {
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
		// -1 means no candidate. Each pitch is measured against its own ideal, and B wins unless A
		// is strictly closer. Example: pickBetter(10, 7, 5, 6) gives distances 3 and 1 and returns
		// 5; pickBetter(-1, 0, 8, 0) returns 8.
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
	public final int findCandidate(ModalTonality r, int anchor, int lastRCC, int minRcc,	ConsonanceCategory minCategory, int start, int p2, boolean is64OrShouldResolve) {
		// Both ends must lie in 0..127; the scan includes p2, as in findExactRcc.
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
			CsNote en = sc.getPitch(pos);
			// Besides the rcc and category tests, a pitch equal to anchor is skipped unless
			// is64OrShouldResolve is set or anchor equals lastRCC; computeFull passes lastPitch as
			// anchor and prelPitch as lastRCC.
			if(
					RootCodes.allowsTransition(en.rccValue, minRcc)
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
		DebugUtil.stop();
		int i = from;
		int n = i;
		int m = i;
		boolean cond = Math.random() < 0.5;
		if( !pref && cond ) {
			n++;
			m = n;
		}
		else if( !pref && !cond ) {
			i--;
			m = i;
		}
		while(!hasFlag(m)) {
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
	public static void copyState(TrailPoint ts1, TrailPoint ts2) {
		// Copies the tonality first, then routes the scale chord through setScaleChord so that the
		// index dimensions of ts2 are updated too.
		Tonality.fromTune(ts2).copyFrom(
				Tonality.fromTune(ts1));
		// Both trail points must hold CSTrailSpace instances, or these casts throw
		// ClassCastException.
		CSTrailSpace one = ((CSTrailSpace)ts1.getSpace());
		CSTrailSpace two = ((CSTrailSpace)ts2.getSpace());
		two.setScaleChord( one.getScaleChord() );

		assert( one.isValidState()  ) : "oriTs not valid";
		assert( two.isValidState() ) : "destTs not valid";
	}

	@Override
	public final String getLabel() {
		return getTitle();
	}

	@Override
	public final double getRatio() {
		// Note count of the chord part of the current scale chord, returned as a double.
		return getScaleChord().chord.noteCount;
	}

	@Override
	public final double getWeight() {
		// Counts the entries of the scale chord table whose inScale flag is set.
		double count = 0;
		for( CsNote e : (Iterable<CsNote>) getScaleChord().pitches ) {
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
		// The harmonic, chord and chord-index segments are updated together with the holder so that
		// all four describe the same scale chord.
		ScaleChordValue.dimensionIn(this).setChord(sc);
		// The harmonic and chord-index dimensions both receive the chord id, so getLevel returns
		// that id after this call, and getOrder returns the scale index.
		HarmonicSegment.dimensionIn(this).value = sc.chord.id;
		ScaleIndex.dimensionIn(this).index = sc.getScaleIndex();
		ChordIndex.dimensionIn(this).index = sc.chord.id;
	}

	/**
	 * Prints a diagnostic for an incomplete scale chord or a missing key, but returns true only
	 * when the scale chord is complete, the key is present and the stored chord is non-null.
	 */
	public final boolean isValidState() {
		ScaleChord sc = getScaleChord();
		if( !sc.isComplete() ) {			
			System.out.println("unvalid hfScaleChord: ");
		}
		ModalTonality r = Tonality.dimensionIn(this).key;
		if(r == null) {
			System.out.println("no tonality in segment");
		}

		if( sc.isComplete() && r != null && ScaleChordValue.dimensionIn(this).chord != null) {			
			return true;
		}
		else {
			return false;
		}
	}

	@Override
	public final int getLevel() {
		// Reads the harmonic dimension, which setScaleChord sets to the chord id.
		return HarmonicSegment.dimensionIn(this).value;
	}

	@Override
	public final int getOrder() {
		// Reads the scale index that setScaleChord stores.
		return ScaleIndex.dimensionIn(this).index;
	}

	@Override
	public final Chord getPattern() {
		return getScaleChord().chord;
	}

	@Override
	public final boolean isEmpty() {
		return isValidState();
	}

	public final void setRule(ModalTonality rule) {
		// Stores a new ModalTonality built from the argument, not the argument itself.
		Tonality.dimensionIn(this).key = new ModalTonality(rule);
	}

	private static void demo() {
		int som = pickBetter(10,7,5,6);
		System.out.println("BBBB n: "+som);

		ModalTonality testRule = new ModalTonality(new PitchClass(2), Mode.MAJOR);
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
	public final int shift(int pitch, int range) {		
		// The range argument is used as the target rcc value; the nearer of the upward search to
		// 127 and the downward search to 0 wins, with -1 when neither finds a pitch. The pitch
		// must lie in 0..127.
		return pickBetter( resolveTarget(getSpan(), range, pitch, MAX_INDEX), pitch, 
				resolveTarget(getSpan(), range, pitch, ZERO), pitch );
	}

	@Override
	public String toString() {
		// Formats the stored scale chord against the current key; both dimensions must hold
		// values.
		ModalTonality r = Tonality.dimensionIn(this).key;
		assert(r != null);
		ScaleChordValue h = ScaleChordValue.dimensionIn(this);
		assert(h != null);
		return h.chord.formatWith(r);
	}

	@Override
	public final int mix(int pitch1, int pitch2) {
		if( pitch1 == pitch2 ) {
			return 0;
		}
		int sum = 0;
		int coeff = (pitch1 < pitch2) ? +1 : -1;
		for( int pitch = pitch1+coeff; pitch != pitch2; pitch += coeff) {
			if(hasFlag(pitch)) {
				sum++;
			}
		}
		return sum;
	}

	@Override
	public final boolean matches(int offset) {
		ScaleChord sc = getScaleChord();
		int x = rootOffset(offset);
		return sc.pitches.degrees[x].flagged;
	}

	@Override
	public final int getCount() {
		return ScaleChordValue.dimensionIn(this).chord.index;
	}

}
