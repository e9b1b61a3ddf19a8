/*
 * Declares the operations of a pitch collection: index lookups, membership tests for pitch
 * classes, intervals and pitches, integer transformations such as transpose and invert, consonance
 * classification through ConsonanceCategory, and building or combining SortedNodeSet instances.
 * Only signatures are given, so the ranges and failure behavior of each call are set by the
 * implementing class.
 */
package unnamed;

/**
 * Operations on pitch classes.
 */
public interface PitchOps {

	PitchClass getPitchClass();

	public int pitchAt(int index);

	public boolean containsPitchClass(PitchClass pc);

	public boolean containsInterval(Interval i);

	/**
	 * Takes an absolute pitch as an int, whereas containsPitchClass takes a PitchClass holding a
	 * value from 0 to 11.
	 */
	public boolean containsPitch(int pitch);

	public boolean isValid(int pitch);

	public int transpose(int semitones);

	int invert(int inversionForm);

	int complement(int domain);

	int applyCategory(int pitch, ConsonanceCategory target);

	int scaleIndex(double divisor, int octaves);

	public ConsonanceCategory categoryOf(ScFunc f);

	public ConsonanceCategory categoryOfInterval(Interval i);

	/**
	 * The returned ConsonanceCategory orders by level through compareLevel, with TRIAD highest,
	 * then CHORD, SCALE, NON_SCALE and unison lowest.
	 */
	public ConsonanceCategory categoryAt(int index);

	public ScaleChordPair chordAt(int index);

	public int distance(int fromIdx, int toIdx);

	public Range rangeOf(int firstIdx, int lastIdx);

	public int trailToStringUnsupported();

	public SortedNodeSet fromArray(int[] values);

	public SortedNodeSet combine(SortedNodeSet first, SortedNodeSet second);

	public ScFunc elementAt(int index);

	public boolean hasFlag(int i);

	public String dump();

	public int computeWith(int other, int step, ConsonanceCategory threshold, int flag);

	public int computeFull(int target, int source, int category, ConsonanceCategory param, int seed, int limit, boolean isInitial);

	public String getLabel();

	public int countBetween(int first, int second);

	public double getRatio();

	public double getWeight();

	public String getTitle();

	public int getLevel();

	public int getOrder();

	public Chord getPattern();

	public boolean isEmpty();

	int shift(int first, int second);

	public ModalTonality getSpan();

	public int mix(int mode, int direction);

	public boolean matches(int epsilon);

	public int getCount();

}
