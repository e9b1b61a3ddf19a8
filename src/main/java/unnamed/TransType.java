/*
 * Classifies how a struck point moves to its highest pitch, as CONV (2) or UNSPEC (1), with 0
 * meaning not yet set. classify finds the top pitch at mp and chooses the earlier pitch to compare
 * it with. It then looks up consonance categories in the space one tick before the onset and at
 * the onset, and typeCode turns them into a code. typeOf maps a code to one of two shared
 * instances made in the static block. The cell position is static, and only the two-int
 * constructor sets it.
 */
package unnamed;

public class TransType extends TransBase {
	private static String logPrefix = "HST: ";
	private static Position sDimension;
	private static int convValue = 2, unspecValue = 1, undefValue = 0;
	public final static TransType conv;
	private static TransType unspec;
	private final static TransType[] all;
	public int value = undefValue;
	static {
		conv = new TransType(convValue);
		unspec = new TransType(unspecValue);
		// all lists only the two defined types; undef is left out.
		all = new TransType[]{conv, unspec};
	}
	/** The unspecified type, for callers left without a chosen type. Declared after the block above. */
	public static final TransType NONE = unspec;
	public void setValue(int v) { value = v; };
	private TransType(int v) {
		assert v == convValue || v == unspecValue : "HiSonTrans: error: unlegal value "+v;
		value = v;
	}
	/**
	 * value stays undef, and the second argument is ignored in favour of slot 10.
	 */
	public TransType(int p, int i) {
		sDimension = newPosition(p, 10);
	}

	public TransType(TransType orig) { value = orig.value; }
	@Override
	public final ScoreDimension getCopy() { return new TransType(this); }
	@Override
	public int compareTo(Object obj) {
		TransType that = (TransType)obj;
		// Orders undef, then unspec, then conv.
		return this.value - that.value;
	}
	@Override
	public final String getLabel() { return logPrefix; }
	@Override
	public final Position getPosition() { return sDimension; }
	private static void init2() {

	}
	public static TransType fromSDimension(TrailPoint mp){
		assert mp != null : "HiSonTrans: getSDimension, null argument!";
		return (TransType)ScoreDimension.dimensionAt(mp, sDimension);
	}
	public static TransType[] getAll() {
		return all;
	}
	private int getValue() {
		return value;
	}
	@Override
	public final boolean isUndef() {
		if (value == undefValue)
			return true;
		return false;
	}

	private static boolean isValid(int val) {
		if (val == convValue || val == unspecValue){
			return true;
		}
		return false;
	}

	@Override
	public final String init() {
		// The case labels match undefValue, unspecValue and convValue.
		switch (value) {
			case 0:
				return "UNDEF";
			case 1:
				return "UNSPEC";
			case 2:
				return "CONV";
			default:
				return "no such type: " + value;
		}
	}

	public final void classify(TrailPoint mp, TrailSpaceSource s) {
		Strike st = Strike.strikeAt(mp);
		// A point that is not struck keeps its current value.
		if (!st.value)
			return;
		PitchList notes = PitchList.fromSegment(mp);
		MidiNote[] nodes = notes.toArray();
		MidiNote peakNode = null;


		if (nodes.length > 0) {
			peakNode = nodes[0];
			int peak = nodes[0].pitch.semitones;
			// Keeps the first highest note on ties; for semitones 60, 67, 64 the peak is 67.
			for (int i = 0; i < nodes.length; i++) {
				if (peak < nodes[i].pitch.semitones) {
					peakNode = nodes[i];
					peak = nodes[i].pitch.semitones;
				}
			}
		}
		if (peakNode == null)
			return;
		int val = peakNode.pitch.semitones;
		int halfOld;
		// velocity is true when the peak note has no velocity; then halfOld equals val and delta
		// is 0.
		boolean velocity = !peakNode.hasVelocity();
		TrailPoint oldMp = PartOTrail.findPreviousBoundary(mp);
		if (velocity) {
			halfOld = val;
		}
		else {
			PitchList oldPitches = PitchList.fromSegment(oldMp);
			halfOld = oldPitches.maxPitch();
		}
		OnsetPosition oma = OnsetPosition.fromSegment(mp);
		// The space one tick before the onset gives the before-onset category.
		PitchOps ps3 = s.getSpaceById(oma.ticks.ticks - 1L);
		OnsetPosition nma = OnsetPosition.fromSegment(mp);
		PitchOps ps4 = s.getSpaceFor(nma.ticks);
		ConsonanceCategory valObo = ps3.categoryAt(halfOld);
		ConsonanceCategory valOn = ps4.categoryAt(halfOld);
		ConsonanceCategory valNew = ps4.categoryAt(val);
		// For example, a top pitch of 67 after an old maximum of 64 gives delta 3.
		int delta = val - halfOld;
		value = typeCode(valObo, valOn, velocity, delta, valNew);
	}

	public static TransType typeOf(ConsonanceCategory valObo, ConsonanceCategory valOn, boolean velocity, int delta, ConsonanceCategory valNew) {
		int code = typeCode(valObo, valOn, velocity, delta, valNew);
		switch(code) {
			case 2: return TransType.conv;
			case 1: return TransType.unspec;
			default:
				// typeCode returns only 1 or 2, so this branch is not reached.
				DebugUtil.stop();
				DebugUtil.stopWithMessage("What are you doing here????");
				return null;
		}
	}

	/**
	 * Gives conv when the better of valObo and valNew is at least CHORD and either velocity is
	 * set or the step is at most 2 semitones. Example: delta -2 gives absDelta 2 and qualifies;
	 * delta 3 does not. It also gives conv when the old pitch is at least CHORD both before and
	 * at the onset.
	 */
	public static int typeCode(ConsonanceCategory valObo, ConsonanceCategory valOn, boolean velocity, int delta, ConsonanceCategory valNew) {
		int absDelta = Math.abs(delta);
		// On equal levels valObo is chosen.
		ConsonanceCategory maxVal = valObo.compareLevel(valNew) >= 0 ? valObo : valNew;
		if ((velocity && maxVal.compareLevel(ConsonanceCategory.CHORD) >= 0)
			|| (absDelta <= 2 && maxVal.compareLevel(ConsonanceCategory.CHORD) >= 0)
			|| valObo.compareLevel(ConsonanceCategory.CHORD) >= 0 && valOn.compareLevel(ConsonanceCategory.CHORD) >= 0) {
			return convValue;
		}
		else {
			return unspecValue;
		}
	}
}
