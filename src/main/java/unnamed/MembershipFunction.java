/*
 * Describes one scale-function and consonance-category pair with a card ratio, a pitch range
 * (lowest..highest) and a bound ratio with its own bound range. A function can be built from
 * explicit values, copied, or derived from one or two neighbours, in which case it copies or
 * averages them. Identity, ordering and equality depend only on the pair's keys, and reset zeroes
 * every number but keeps the pair.
 */
package unnamed;

public class MembershipFunction extends TransBase {
	private final static String typeName = "MChFunc";
	private static double unsetValue = -99999;
	private ScaleChordPair core;
	private double highest = 0, lowest = 0;
	public double cardRatio = 0;
	double boundRatio = 0;
	private double boundHi = 0, boundLo = 0;

	/**
	 * Pitches must be MIDI values 0..127 and the card ratio must be in (0, 1]; the bound limits
	 * are checked only when bRatio is non-zero.
	 */
	public MembershipFunction(ScaleChordPair ps, double r, int l, int h, double bRatio, int bLo, int bHi) {
		core = ps;
		cardRatio = r;
		lowest = l;
		highest = h;
		boundRatio = bRatio;
		boundLo = bLo;
		boundHi = bHi;
		assert (0 <= l & l <= 127) : "lowest "+l;
		assert (0 <= h & h <= 127) : "highest "+h;
		assert (0 < r & r <= 1) : "cardRatio "+r;
		assert (0 <= bRatio & bRatio <= 1) : "boundRatio "+bRatio;
		assert bRatio == 0 || (0 <= bLo & bLo <= 127) : "boundLo "+bLo;
		assert bRatio == 0 || (0 <= bHi & bHi <= 127) : "boundHi "+bHi;
	}

	public MembershipFunction(MembershipFunction src) {

		core = src.core;
		cardRatio = src.cardRatio;
		lowest = src.lowest;
		highest = src.highest;
		boundRatio = src.boundRatio;
		boundLo = src.boundLo;
		boundHi = src.boundHi;
	}

	/**
	 * The byte argument only gives this constructor a separate signature; the bound ratio becomes
	 * 1 and the bounds span the source's whole lowest..highest range.
	 */
	private MembershipFunction(MembershipFunction src, byte nullContainer) {

		core = src.core;
		cardRatio = src.cardRatio;
		lowest = src.lowest;
		highest = src.highest;

		boundRatio = 1;
		boundLo = src.lowest;
		boundHi = src.highest;
	}

	@Override
	public final ScoreDimension getCopy() {
		return new MembershipFunction(this);
	}

	public MembershipFunction(ScFunc sl, ConsonanceCategory tu, MembershipFunction pmfL, MembershipFunction pmfR) {
		assert pmfL != null || pmfR != null : "one should be not null";
		core = new ScaleChordPair(sl, tu);
		// Takes the pair from the arguments, copies the numbers from whichever neighbour is
		// present, and averages them when both are present.
		if (pmfL == null) {
			copyFrom(pmfR);
			return;
		}
		else if (pmfR == null) {
			copyFrom(pmfL);
			return;
		}
		{

			averageOf(pmfL, pmfR);

		}
	}

	private void copyFrom(MembershipFunction from) {
		cardRatio = from.cardRatio;
		lowest = from.lowest;
		highest = from.highest;
		boundRatio = from.boundRatio;
		// The bounds are taken from the source's lowest and highest, not from its bound fields.
		boundLo = from.lowest;
		boundHi = from.highest;
	}

	private void averageOf(MembershipFunction pmfL, MembershipFunction pmfR) {
		cardRatio = (pmfL.cardRatio + pmfR.cardRatio) / 2;
		// Fields are doubles, so nothing is truncated: lowest 60 and 65 give 62.5.
		lowest = (pmfL.lowest + pmfR.lowest) / 2;
		highest = (pmfL.highest + pmfR.highest) / 2;
		boundRatio = (pmfL.boundRatio + pmfR.boundRatio) / 2;
		// As in copyFrom, the bounds are averaged from lowest and highest.
		boundLo = (pmfL.lowest + pmfR.lowest) / 2;
		boundHi = (pmfL.highest + pmfR.highest) / 2;
	}

	@Override
	public int compareTo(Object o) {
		MembershipFunction that = (MembershipFunction)o;
		// Only the pair's keys decide the order; the ratios and ranges play no part.
		return this.core.compareKeys(that.core);

	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof MembershipFunction)) return false;
		// Two functions with equal keys are equal even when their numbers differ.
		return compareTo(o) == 0 ? true : false;
	}

	@Override
	public int hashCode() {
		// Equality rests on ScaleChordPair.compareKeys, whose fields are not visible here, so one
		// shared value keeps equal functions in the same bucket.
		return typeName.hashCode();
	}

	private ConsonanceCategory getTu() {
		return core.cc;
	}

	public final ScFunc getSl() {
		return core.scaleFunction;
	}

	public final double getCardRatio() {
		return cardRatio;
	}

	private double getHighest() {
		return highest;
	}

	private double getLowest() {
		return lowest;
	}

	public final double getBoundRatio() {
		return boundRatio;
	}

	private double getBoundHi() {
		return boundHi;
	}

	private double getBoundLo() {
		return boundLo;
	}

	@Override
	public final Position getPosition() {
		return null;
	}

	@Override
	public final String getLabel() {
		return typeName;
	}

	@Override
	public String toString() {
		// Each number is fitted to a width of 6 characters.
		return core.toString()
			+ "caRa "
			+ DebugUtil.fitToWidth(Double.toString(cardRatio), 6)
			+ " Hi "
			+ DebugUtil.fitToWidth(Double.toString(highest), 6)
			+ " Lo "
			+ DebugUtil.fitToWidth(Double.toString(lowest), 6)
			+ "baRa "
			+ DebugUtil.fitToWidth(Double.toString(boundRatio), 6);
	}

	public final void setCardRatio(double value) {
		this.cardRatio = value;
	}

	private void setHighest(double value) {
		this.highest = 0;
	}

	private void setLowest(double value) {
		this.lowest = 0;
	}

	private void setBoundRatio(double value) {
		this.boundRatio = 0;
	}

	private void setBoundHi(double value) {
		this.boundHi = 0;
	}

	private void setBoundLo(double value) {
		this.boundLo = 0;
	}
	@Override
	public final void reset() {
		// The scale-chord pair is kept, and only the numbers return to 0.
		cardRatio = 0;
		highest = 0;
		lowest = 0;
		boundRatio = 0;
		boundHi = 0;
		boundLo = 0;
	}
	private static void placeholder() {

	}
}
