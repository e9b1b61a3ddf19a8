/*
 * Keeps a PitchClass as a score dimension and orders instances by PitchClass.distanceTo between
 * their values. The static elementType and label are shared by all instances. getCopy builds a
 * fresh PitchClass from the source's, and reset sets the value to 0 in place.
 */
package unnamed;

public class FifthPitchClass extends AbstractDimension2 implements Comparable {
	public FifthPitchClass() {
		pitchSet = new PitchClass();
	}

	public FifthPitchClass(int index, int j) {
		assert false;
		elementType = newPosition(index, 1);
		pitchSet = new PitchClass();
	}

	@Override
	public final ScoreDimension getDefault() {
		return new FifthPitchClass();
	}

	@Override
	public final ScoreDimension getCopy() {
		return new FifthPitchClass(this);
	}

	@Override
	public int compareTo(Object obj) {
		// The result is whatever distanceTo gives for the two held pitch classes; a different type
		// throws ClassCastException.
		return (pitchSet.distanceTo(((FifthPitchClass) obj).pitchSet));
	}

	private PitchClass isDebug() {
		return pitchSet;
	}

	@Override
	public final Position getPosition() {
		return elementType;
	}




	private static FifthPitchClass readFrom(TrailPoint seg) {
		assert seg != null : ("CSScFpc: getSDimension, null argument!");
		return (FifthPitchClass) ScoreDimension.dimensionAt(seg, elementType);
	}

	@Override
	public final String getLabel() {
		return label;
	}

	@Override
	public final String init() {
		return pitchSet.toString();
	}

	private void mergeSet(PitchClass pitchSet2) {
		// setValue writes into the held object rather than replacing it, so a reference obtained
		// earlier sees the change.
		this.pitchSet.setValue(pitchSet2);
	}

	@Override
	public final void reset() {
		this.pitchSet.setValue(0);
	}

	private static void collectTimeOption() {
	}

	private static String label = "Fpc: ";
	private static Position elementType = null;
	private PitchClass pitchSet = null;

	private FifthPitchClass(FifthPitchClass pc) {
		// A new PitchClass is built, so getCopy does not hand out the original's object.
		this.pitchSet = new PitchClass(pc.pitchSet);
	}
}
