/*
 * Holds the root of a trail point as a PitchClass score dimension. ChordIndex and PitchSetRelation
 * read pitchSet directly through readFrom. Values are set in place through setValue by addIndex,
 * mergeFrom, reset and readTrailPoint. buildTrailPoint instead installs a new PitchClass built
 * from the lowest pitch in the point's PitchList. The static elementType, filled by the
 * two-argument constructor, finds the registered instance.
 */
package unnamed;


public class RootPitchSet extends AbstractDimension2 {
	public RootPitchSet() {
		pitchSet = new PitchClass();
	}

	public RootPitchSet(int index, int i) {
		pitchSet = new PitchClass();
		elementType = newPosition(index, i);
	}

	@Override
	public final ScoreDimension getCopy() {
		return new RootPitchSet(this);
	}

	@Override
	public final ScoreDimension getDefault() {
		return new RootPitchSet();
	}

	@Override
	public final String getLabel() {
		return label;
	}

	@Override
	public int compareTo(Object o) {
		// Ordering is the distanceTo result between roots; a different type throws
		// ClassCastException.
		return (this.pitchSet.distanceTo(((RootPitchSet) o).pitchSet));
	}

	@Override
	public final Position getPosition() {
		return elementType;
	}

	public final PitchClass isDebug() {
		return pitchSet;
	}

	@Override
	public final String init() {
		return pitchSet.toString();
	}

	/**
	 * Sets the root from a plain int in place.
	 */
	public final void addIndex(int part) {
		pitchSet.setValue(part);
	}

	private void mergeSet(PitchClass pitchSet2) {
		pitchSet.setValue(pitchSet2);
	}

	public final void mergeFrom(RootPitchSet rpc) {
		pitchSet.setValue(rpc.pitchSet);
	}

	@Override
	public final void buildTrailPoint(TrailPoint trail) {
		assert false : "used in GT?";
		int[] ai = PitchList.fromSegment(trail).pitchValues();
		// the root is taken as the lowest pitch of the segment
		pitchSet = new PitchClass(minimum(ai));
	}


	/**
	 * Linear scan from ia[0]: {7, 3, 9} gives 3; an empty array throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static int minimum(int ia[]) {
		int i = ia[0];
		for (int j = 0; j < ia.length; j++) {
			if (ia[j] < i) {
				i = ia[j];
			}
		}
		return i;
	}

	public static RootPitchSet dimensionIn(AbstractTrailSpace seg) {
		return (RootPitchSet) ScoreDimension.findDimension(seg, elementType);
	}

	static private Position elementType = null;
	static private String label = "Root: ";
	/**
	 * Package-visible so other dimensions in this package read the root without a getter.
	 */
	PitchClass pitchSet = null;

	public static RootPitchSet readFrom(TrailPoint trail) {
		return (RootPitchSet) ScoreDimension.dimensionAt(trail, elementType);
	}

	@Override
	public final void reset() {
		this.pitchSet.setValue(0);
	}

	@Override
	public final void readTrailPoint(TrailPoint trail) {
		PitchClass pitchDimension = RootPitchSet.readFrom(trail).pitchSet;
		// Copies the value into the existing object rather than sharing the stored one.
		this.pitchSet.setValue(pitchDimension);
	}

	private RootPitchSet(RootPitchSet ctb) {
		pitchSet = new PitchClass(ctb.pitchSet);
	}
}
