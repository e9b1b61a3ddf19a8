/*
 * Holds, as a RelPitchClass, the interval between a point's root and its predecessor's root, and
 * recomputes it from the RootPitchSet dimensions. buildTrailPoint and readTrailPoint both read the
 * two roots; the first builds a RelPitchClass and copies it in, the second writes the interval
 * straight into the held object. onRange repeats the build for both endpoints. The static
 * elementType, set by the two-argument constructor, locates the registered instance at a point.
 */
package unnamed;

/**
 * Relation between the root of a trail point and the root of the point returned by getPrevPoint();
 * both points must carry a RootPitchSet.
 */
public class PitchSetRelation extends CS2PlusDimBase {
	public RelPitchClass pitchSet = null;

	public PitchSetRelation() {
		pitchSet = new RelPitchClass();
	}

	public PitchSetRelation(int index, int i) {
		// Written into the static shared by all instances.
		elementType = newPosition(index, i);
		pitchSet = new RelPitchClass();
	}

	@Override
	public final String getLabel() {
		return label;
	}

	@Override
	public int compareTo(Object obj) {
		// Delegates ordering to RelPitchClass.compareTo; a different type throws
		// ClassCastException.
		return (this.pitchSet.compareTo(((PitchSetRelation) obj).pitchSet));
	}

	@Override
	public final ScoreDimension getCopy() {
		return new PitchSetRelation(this);
	}

	@Override
	public final ScoreDimension getDefault() {
		return new PitchSetRelation();
	}

	@Override
	public final Position getPosition() {
		return elementType;
	}

	public final RelPitchClass isDebug() {
		return pitchSet;
	}

	@Override
	public final String init() {
		return pitchSet.toString();
	}

	public final void mergeSet(RelPitchClass relPitchClass2) {
		pitchSet.setFrom(relPitchClass2);
	}

	@Override
	public final void reset() {
		// Resetting sets both parts of the interval to 0, not null, so init and compareTo still
		// work afterwards.
		this.pitchSet.setInterval(0, 0);
	}

	@Override
	public final void buildTrailPoint(TrailPoint trail) {
		// getPrevPoint() must not be the first point, or readFrom is called on whatever it returns
		// for the predecessor.
		PitchClass pFPC = RootPitchSet.readFrom(trail).pitchSet;
		TrailPoint predTrail = trail.getPrevPoint();
		PitchClass pPCSet = RootPitchSet.readFrom(predTrail).pitchSet;
		mergeSet(new RelPitchClass(pFPC, pPCSet));
	}

	@Override
	public final void readTrailPoint(TrailPoint trail) {
		PitchClass pFPC = RootPitchSet.readFrom(trail).pitchSet;
		TrailPoint predTrail = trail.getPrevPoint();
		PitchClass pPCSet = RootPitchSet.readFrom(predTrail).pitchSet;
		// relation between the root here and the root of the predecessor
		PitchClass.intervalInto(pFPC, pPCSet, this.pitchSet);
	}

	@Override
	public final void onRange(TrailPoint s1, TrailPoint s2, long time, PartOTrail partO) {
		// Each endpoint updates the instance stored at that point, not this one, so s1 and s2 each
		// get their own relation.
		PitchSetRelation.readFrom(s1).buildTrailPoint(s1);
		PitchSetRelation.readFrom(s2).buildTrailPoint(s2);
	}


	public static PitchSetRelation readFrom(TrailPoint trail) {
		return (PitchSetRelation) ScoreDimension.dimensionAt(trail, elementType);
	}

	private static PitchSetRelation dimensionIn(AbstractTrailSpace seg) {
		return (PitchSetRelation) ScoreDimension.findDimension(seg, elementType);
	}

	private static void collectTimeOption() {
	}

	private static Position elementType = null;
	private static String label = "RrpR: ";

	private PitchSetRelation(PitchSetRelation ctb) {
		// The copy gets a new RelPitchClass built from the source's, keeping later mergeSet calls
		// from touching the original.
		this.pitchSet = new RelPitchClass(ctb.pitchSet);
	}
}
