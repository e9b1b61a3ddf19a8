/*
 * Stores an int index into NameTable's scale-chord table as one score dimension of a trail point.
 * buildPartTrail derives the index by creating a parent node at the start point's onset and
 * registering a ComparisonKey built from both points' pitch classes and the start's root. The
 * two-argument constructor fills the static elementType, which readFrom and dimensionIn then use
 * to find the instance stored at a point. Ordering subtracts indices, so an unset index (-1) sorts
 * before every registered one.
 */
package unnamed;


public class ChordIndex extends CS2PlusDimBase {
	/**
	 * Starts at noIndex (-1), the same value reset restores; readers can tell an unset chord from
	 * table entry 0.
	 */
	public int index = noIndex;

	public ChordIndex() {
	}

	private static void collectTimeOption() {
		DebugUtil.stop();
	}

	/**
	 * Writes the static elementType shared by every ChordIndex, so readFrom and dimensionIn only
	 * work after this constructor has run; index stays -1.
	 */
	public ChordIndex(int iDimIndex, int i) {
		elementType = newPosition(iDimIndex, i);
	}


	@Override
	public final String getLabel() {
		return label;
	}

	@Override
	public int compareTo(Object obj) {
		// Plain subtraction: indices 3 and 5 give -2; an object that is not a ChordIndex throws
		// ClassCastException at the cast.
		return (index - ((ChordIndex) obj).index);
	}

	@Override
	public final ScoreDimension getCopy() {
		return new ChordIndex(this);
	}

	@Override
	public final ScoreDimension getDefault() {
		return new ChordIndex();
	}

	@Override
	public final Position getPosition() {
		return elementType;
	}

	public final int getIndex() {
		return index;
	}


	@Override
	public final String init() {
		return Integer.toString(index);
	}

	/**
	 * The chord at the current index describes the given pitch class; with index -1 the lookup
	 * uses -1 unchanged.
	 */
	private String nameFor(PitchClass RrpR2) {
		return NameTable.getScaleChord(index).describeRccs(RrpR2);
	}

	@Override
	public final void buildPartTrail(TrailPoint startTrail, AbstractTrail aParent) {

		// The new node is created at the start point's onset; notesUp comes from that node,
		// notesDwn from the start point, and the root only from the start point.
		Tick onsetT = OnsetPosition.fromSegment(startTrail).ticks;
		TrailPoint trailUp = aParent.createNode(onsetT);
		SortedPitchClassSet notesUp = new SortedPitchClassSet(PitchList.fromSegment(trailUp).pitchValues());
		SortedPitchClassSet notesDwn = new SortedPitchClassSet(PitchList.fromSegment(startTrail).pitchValues());
		PitchClass poolsize = RootPitchSet.readFrom(startTrail).pitchSet;

		// registers the scale chord and keeps its index
		int l = NameTable.addScaleChord(new ComparisonKey(notesUp, notesDwn, poolsize));
		// Overwrites any earlier index, so repeated builds keep only the last registration.
		this.index = l;
	}

	public final void copyFrom(ChordIndex other) {
		this.index = other.index;
	}

	private static void init2() {
	}


	void setIndex(int i) {
		this.index = i;
	}

	/**
	 * Order matters: the relation is merged into t before the root of t is recomputed as the
	 * previous point's root transposed by rrr, so t.getPrevPoint() must carry a RootPitchSet.
	 */
	private void applyIndexed(int ix, RelPitchClass rrr, TrailPoint t) {
		assert rrr != null : "rrr == null!!";
		PitchSetRelation.readFrom(t).mergeSet(rrr);
		this.index = ix;

		TrailPoint prevTrail2 = t.getPrevPoint();
		RootPitchSet prevRpc = RootPitchSet.readFrom(prevTrail2);

		RootPitchSet pRpc = RootPitchSet.readFrom(t);
		PitchClass.transposeInto(prevRpc.pitchSet, rrr, pRpc.pitchSet);
	}


	private static final int noIndex = -1;
	private static Position elementType = null;
	private static String label = "SCI: ";

	public static ChordIndex readFrom(TrailPoint trail) {
		return (ChordIndex) ScoreDimension.dimensionAt(trail, elementType);
	}

	public static ChordIndex dimensionIn(AbstractTrailSpace seg) {
		return (ChordIndex) ScoreDimension.findDimension(seg, elementType);
	}

	@Override
	public final void reset() {
		this.index = noIndex;
	}

	@Override
	public final void readTrailPoint(TrailPoint trail) {
		// Copies only the int from the instance registered at the point, so later changes there do
		// not reach this object.
		ChordIndex sci38 = ChordIndex.readFrom(trail);
		this.index = sci38.index;
	}

	/**
	 * Used by getCopy; index is copied, and elementType needs no copy because it is static.
	 */
	private ChordIndex(ChordIndex ctb) {
		index = ctb.index;
	}
}
