/*
 * Per-segment score dimension describing the chord sounding over one period of a part. onRange
 * hands the segment at the range end to buildChord. buildChord walks TrailPoints back to the last
 * struck onset and forward to the next one, finds where the pitches stop, and turns those ticks
 * into an articulation ratio. buildFuncs then sorts the segment's pitches into twelve classes
 * counted from the scale tonic and keeps one MembershipFunction per class that occurs. The static
 * type, set by the versioned constructor, is the key that parse and dimensionIn use to find the
 * instance at a point.
 */
package unnamed;

import java.util.Arrays;
import java.util.Vector;

/** Defines relative frequency of chords for a certain period along a part.
Property "articulation" defines relative length of period from onset to next (T-period).
Property "cardinality" defines number of pitches in chord. */
public class MChord extends ValueBase {
	/**
	 * Offset span divided by the onset-to-next-onset span, asserted in (0, 1] in buildChord and
	 * set to 1 on its early-return path; compareTo orders by this alone.
	 */
	public double articulation;
	/**
	 * Pitch count of the segment itself, unlike the onset count that buildChord passes to
	 * buildFuncs under the same name.
	 */
	public double cardinality;
	/** number of pitches / number of pitches at onset */
	private double cardRatio;
	private static double defaultWeight = 1.0;
	/**
	 * Shared by every instance and overwritten by each call of the versioned constructor; parse
	 * and dimensionIn rely on it having been set first.
	 */
	private static Position type;
	private static String prefix = "MC ";
	/** Defines membership function for key degrees played in period:<br>
	 * domain: key degrees in scale<br>
	 * output: occurrence frequency of key degree in period */
	public MembershipFunction[] funcs;

	private MChord() {
		articulation = 0.0;
		cardinality = 0.0;
		cardRatio = 0.0;
	}
	@Override
	public final ScoreDimension getCopy() {
		return new MChord(this);
	}
	@Override
	public final ScoreDimension getDefault() {
		return new MChord();
	}

	private MChord (MChord mChord) {
		articulation = mChord.articulation;
		cardinality = mChord.cardinality;
		cardRatio = mChord.cardRatio;
		// A null funcs stays null; otherwise each function is rebuilt through the
		// MembershipFunction copy constructor, so the two arrays hold different objects.
		if (mChord.funcs != null) {
			funcs = new MembershipFunction[mChord.funcs.length];
			for (int i = 0; i < funcs.length; i++) 
				funcs[i] = new MembershipFunction(mChord.funcs[i]);
		}
	}
	public MChord(int pVersionNumber, int pTargetVersionNumber) {
		this();
		// Sets the class-wide type from the version number with index 1, so getPosition of every
		// instance returns it.
		type = newPosition(pVersionNumber, 1);
	}
	/** builds value, all arguments calculated in context for on-segment by other value sources */
	private void buildFuncs(
		double artRatio,
		PitchList noteSet,
		PitchOps scale,
		double cardinality
		) 
	{
		articulation = artRatio;
		this.cardinality = noteSet.pitches.size(); 
		// Ratio of pitches now to pitches at the onset, e.g. 2 of 4 gives 0.5; with 0 at the onset
		// the double division yields Infinity or NaN instead of throwing.
		cardRatio = this.cardinality/cardinality;
		MidiNote[] pitchArray = noteSet.toArray();
		// The plain arrays count every pitch; the D arrays repeat the same bookkeeping only for
		// notes whose hasVelocity is false.
		double[] cardinalityOfClass = new double[12];
		double[] frequencyOfClass = new double[12];
		int[] minPitchOfClass = new int[12];
		int[] maxPitchOfClass = new int[12];
		double[] cardinalityOfClassD = new double[12];
		double[] freqsOfClassD = new double[12];
		int[] minPitchOfClassD = new int[12];
		int[] maxPitchOfClassD = new int[12];
		for (int i=0 ; i<12 ; i++) {
			cardinalityOfClass[i]=0d;
			frequencyOfClass[i]=0d;
			// Sentinels outside the pitch range, so the first note of a class replaces them; a
			// class whose notes all have velocity passes 400 and -200 as its D bounds.
			minPitchOfClass[i]=400;
			maxPitchOfClass[i]=-200;
			cardinalityOfClassD[i]=0d;
			freqsOfClassD[i]=0d;
			maxPitchOfClassD[i]=-200;
			minPitchOfClassD[i]=400;
		}
		int tonicSem=scale.getPitchClass().getValue();
		for (int i=0; i<pitchArray.length ; i++) {
			MidiNote note=pitchArray[i];
			int semi=note.pitch.semitones;
			// Interval above the tonic folded into 0..11, e.g. tonic 2: pitch 60 gives 58 % 12 =
			// 10, pitch 1 gives -1 + 12 = 11; the fold adds 12 only once, so the pitch must be at
			// most 12 below the tonic.
			int weightClass=((semi-tonicSem)+(semi-tonicSem>=0?0:12)) % 12;
			if (semi < minPitchOfClass[weightClass])
				minPitchOfClass[weightClass] = semi;
			if (semi > maxPitchOfClass[weightClass])
				maxPitchOfClass[weightClass] = semi;
			if (!note.hasVelocity()) {
				if (semi < minPitchOfClassD[weightClass])
					minPitchOfClassD[weightClass] = semi;
				if (semi > maxPitchOfClassD[weightClass])
					maxPitchOfClassD[weightClass] = semi;
				cardinalityOfClassD[weightClass]++;
			}
			cardinalityOfClass[weightClass]++;
		}
		// ups equals the number of pitches, so the frequencies sum to 1; with no pitches every
		// frequency stays 0 and funcs ends up an empty array.
		double ups=0d;
		for (int i=0 ; i<12 ; i++)
			ups+=cardinalityOfClass[i];
		if (ups>0) 
			for (int i=0 ; i<12 ; i++)
				frequencyOfClass[i]=cardinalityOfClass[i]/ups;
		// Share of velocity-less notes within each class, e.g. 1 of 3 notes gives 0.333; classes
		// with no notes keep 0.
		for (int i=0 ; i<12 ; i++)
			if (cardinalityOfClass[i]>0)
				freqsOfClassD[i]=cardinalityOfClassD[i]/cardinalityOfClass[i];
		Vector<MembershipFunction> fvec=new Vector<MembershipFunction>();
		for (int i=0 ; i<12 ; i++) {
			// Only classes that occur get a function, in ascending order from the tonic, each
			// paired with the scale's chord at that degree.
			if (frequencyOfClass[i] > 0d) {
				fvec.add(new MembershipFunction(
					scale.chordAt(i)
					, frequencyOfClass[i]
					, minPitchOfClass[i], maxPitchOfClass[i]
					, freqsOfClassD[i]
					, minPitchOfClassD[i], maxPitchOfClassD[i]
					));
			}
		}
		funcs = fvec.toArray(new MembershipFunction[fvec.size()]);
	}
	@Override
	public int compareTo(Object object) {
		// Orders by articulation only; an argument of another type makes the cast throw
		// ClassCastException.
		MChord rv =	(MChord)object;
		double d = articulation-rv.articulation;
		if (d==0.0d)
			return 0 ;
		else if (d<0.0d)
			return -1 ;
		else 
			return 1 ;
	}
	private static MChord dimensionIn(AbstractTrailSpace trailSpace) {
		return (MChord)ScoreDimension.findDimension(trailSpace, type);
	}
	public static MChord parse(TrailPoint pos) {
		return (MChord)ScoreDimension.dimensionAt(pos, type);
	}
	public final double isDebug() {
		return articulation;
	}
	@Override
	public final String getLabel() {return prefix;}
	/** attention: not in evaluation context of model.
	Copy to prevent mutation from outside */
	public final MembershipFunction[] collectTimeOption() {
		// funcs must have been built first: a default instance has null funcs, and funcs.length
		// would then throw NullPointerException.
		MembershipFunction[] rv = new MembershipFunction[funcs.length];
		for (int i=0; i<rv.length; i++)
			rv[i] = (MembershipFunction)funcs[i].getCopy();
		return rv;
	}
	@Override
	public final Position getPosition() { return type; } 
	public final double getCardinality() {
		return cardinality;
	}
	private double getCardRatio() {
		return cardRatio ;
	}
	@Override
	public final String init() {
		return "ar "+Double.toString(articulation)
			+", card "+Double.toString(cardinality)
			+", MChFuncs: "+Arrays.toString((Object[])funcs)
			;
	}

	/**
	@param segmentStart atart of segment to start from (compute relframe at this time)
	@param totalLength length of whole song
	*/
	public final void buildChord(
		TrailPoint segmentStart, 
		long totalLength, 
		TrailSpaceSource abstractBeatSource) 
	{
		Strike onset;
		TrailPoint next = segmentStart;
		// Searches backwards, starting at segmentStart itself, for the point that holds the onset;
		// the loop needs some earlier point to be struck.
		while (!(onset = Strike.strikeAt(next)).value)
			next = next.getPrevPoint();
		TrailPoint onsetSeg = next;
		OnsetPosition onTo = (OnsetPosition.fromSegment(next));
		long onsetTick4 = onTo.ticks.ticks;
		
		PitchList startPL = PitchList.fromSegment(next);
		// Pitch count at that onset, used as the denominator of cardRatio.
		double cardinality = startPL.pitches.size();
		
		// The forward search starts one point later so that segmentStart's own strike is skipped;
		// next ends at the following onset.
		next = segmentStart.getNextPoint();
		while (!(onset = Strike.strikeAt(next)).value)
			next = next.getNextPoint();
		
		PitchList ps = PitchList.fromSegment(segmentStart);
		TrailPoint nextPitchSeg;
		// An empty segment looks backwards for the latest point with marked pitches; otherwise the
		// scan runs forward until pitches are marked or the next point is struck, so it never
		// passes the next onset.
		if (ps.pitches.size() <= 0) {
			nextPitchSeg=segmentStart.getPrevPoint();
			while (true) {
				ps = PitchList.fromSegment(nextPitchSeg);
				if (ps.hasAnyMarked())
					break;
				nextPitchSeg=nextPitchSeg.getPrevPoint();
			}
		} else {
			nextPitchSeg=segmentStart;
			while (!(ps = PitchList.fromSegment(nextPitchSeg)).hasAnyMarked() 
				&& !(onset = Strike.strikeAt(nextPitchSeg.getNextPoint())).value)
				nextPitchSeg=nextPitchSeg.getNextPoint();
		}
		// When the pitch scan ends on the next onset, away from the period's own onset, the notes
		// fill the period and articulation is 1 without computing any ticks.
		if (nextPitchSeg == next && onsetSeg != next) {
			DebugUtil.log("MChord buildO, no lift");
			buildFuncs (1d, PitchList.fromSegment(segmentStart),
				abstractBeatSource.getSpaceFor(OnsetPosition.fromSegment(segmentStart).ticks), 
				cardinality);
			return;
		}
		long offset4 = OffsetPosition.fromSegment(nextPitchSeg).ticks.ticks;
		long offset = offset4-onsetTick4;
		// Wraps periods that cross the song end, e.g. onset 900, offset 100, length 1000: -800
		// becomes 200.
		if (offset<=0)
			offset += totalLength;
		long duration = OnsetPosition.fromSegment(next).ticks.ticks-onsetTick4;
		if (duration<=0)
			duration += totalLength;
		// E.g. offset 200 over duration 400 gives 0.5; a value outside (0, 1] trips the assertion
		// when assertions are enabled.
		double artRatio = (double)offset/duration;
		assert 0d < artRatio && artRatio <= 1d : "artRatio: "+artRatio+" in\n"+segmentStart;
		buildFuncs (artRatio, PitchList.fromSegment(segmentStart),
			abstractBeatSource.getSpaceFor(OnsetPosition.fromSegment(segmentStart).ticks), 
			cardinality);
	}
	/**
	 * Measures forward from the segment: a strike at the very next point gives articulation 1;
	 * otherwise duration runs to the next onset and offset ends at the first point with marked
	 * pitches, both wrapped by totalLength.
	 */
	private void buildChordFromEnd(
		TrailPoint segmentStart, 
		long totalLength, 
		TrailSpaceSource abstractBeatSource) 
	{
		Strike onset;
		TrailPoint next = segmentStart, nextPitchSeg;
		while (!(onset = Strike.strikeAt(next)).value)
			next = next.getPrevPoint();
		OnsetPosition onTo = (OnsetPosition.fromSegment(next));
		long onsetTick4 = onTo.ticks.ticks;
		
		PitchList startPL = PitchList.fromSegment(next);
		double cardinality = startPL.pitches.size();
		
		next = segmentStart.getNextPoint();
		if ((onset = Strike.strikeAt(next)).value) {
			buildFuncs (1d, PitchList.fromSegment(segmentStart),
					abstractBeatSource.getSpaceFor(OnsetPosition.fromSegment(
							segmentStart).ticks), 
							cardinality);
			return;
		}
		
		while (!(onset = Strike.strikeAt(next)).value)
			next = next.getNextPoint();
		long onsetTick = (OnsetPosition.fromSegment(next)).ticks.ticks;
		long duration = onsetTick-onsetTick4;
		if (duration<=0)
			duration += totalLength;
		
		nextPitchSeg=segmentStart;
		// Unlike buildChord, this scan has no onset stop and continues until some point has marked
		// pitches.
		while (!PitchList.fromSegment(nextPitchSeg).hasAnyMarked())
			nextPitchSeg=nextPitchSeg.getNextPoint();
		long offset4 = OffsetPosition.fromSegment(nextPitchSeg).ticks.ticks;
		long offset = offset4-onsetTick4;
		if (offset<=0)
			offset += totalLength;
		double artRatio = (double)offset/duration;
		
		buildFuncs (artRatio, PitchList.fromSegment(segmentStart),
			abstractBeatSource.getSpaceFor(OnsetPosition.fromSegment(segmentStart).ticks), 
			cardinality);
	}
	public final void setArticulation(double articulation) {
		this.articulation = articulation;
	}
	@Override
	public final void onRange(TrailPoint from, TrailPoint to, long length, PartOTrail pathO) {
		// Fills the value stored at to rather than this instance, using the part length for
		// wrapping and the score's chord model as the scale source.
		MChord.parse(to).buildChord(to, pathO.getLength(), pathO.score.getChordModel());
	}
}
