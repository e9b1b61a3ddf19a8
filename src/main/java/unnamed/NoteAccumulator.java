/*
 * A score dimension holding a weight and running sums of pitch, duration and volume, all zero by
 * default. Instances order by weight, then by the pitch, duration and volume sums. The position is
 * static, so constructing with a sample range replaces it for every instance and for fromPoint
 * lookups.
 */
package unnamed;

/**
 * Accumulated note sums, as a score dimension.
 */
public final class NoteAccumulator extends TransBase {

	private static String NAME = "AN ";

	/**
	 * This is null until the (sampleRange, phraseLen) constructor runs. After that, the most
	 * recent such call sets it for all instances.
	 */
	private static Position pattern;

	private double weight;
	private double	pitchSum;
	private double 	durationSum;
	private double 	volumeSum;

	public NoteAccumulator() {
		volumeSum = 0;
		durationSum = 0;
		pitchSum = 0;
		weight = 0;
	}
	private NoteAccumulator(NoteAccumulator toCopy) {
		weight = toCopy.weight;
		pitchSum = toCopy.pitchSum;
		durationSum = toCopy.durationSum;
		volumeSum = toCopy.volumeSum;
	}
	/**
	 * The position always uses a length of 4; phraseLen is not used.
	 */
	public NoteAccumulator(int sampleRange, int phraseLen) {
		this();
		// The phrase length argument is ignored; the length passed is always 4.
		pattern = newPosition(sampleRange, 4);
	}
	@Override
	public ScoreDimension getDefault() {
		return new NoteAccumulator();
	}

	@Override
	public ScoreDimension getCopy() {
		return new NoteAccumulator(this);
	}
	
	private static NoteAccumulator fromPoint(TrailPoint p) {
		return (NoteAccumulator) ScoreDimension.dimensionAt(p, pattern);
	}
	@Override
	final public String getLabel() {
		return NAME;
	}
	@Override
	final public Position getPosition() {
		return pattern;
	}	
	@Override
	public int compareTo(Object o) {
		// o is cast, so comparing with another dimension type throws ClassCastException.
		NoteAccumulator n = (NoteAccumulator) o;
		int c = Double.compare(weight, n.weight);
		if (c == 0) c = Double.compare(pitchSum, n.pitchSum);
		if (c == 0) c = Double.compare(durationSum, n.durationSum);
		return c != 0 ? c : Double.compare(volumeSum, n.volumeSum);
	}
	private double getWeight() {
		return weight;
	}
	
	private double getPitchSum() {
		return pitchSum;
	}
	private double getDurationSum() {
		return durationSum;
	}
	private double getVolumeSum() {
		return volumeSum;
	}
	@Override
	public String init() {
		// Returns a fixed "--".
		return "--";
	}

	private static void noop() {}
}
