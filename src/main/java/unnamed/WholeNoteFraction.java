/*
 * Holds a fraction reduced by the gcd of its two parts, with the denominator multiplied by four,
 * and prints it as numerator/denominator.
 */
package unnamed;

public final class WholeNoteFraction {
	public long denominator;
	public long numerator;
	/**
	 * The numerator as passed in, before reduction.
	 */
	private long original;
	/**
	 * Reduces by the gcd, then scales the denominator by 4. Example: (6, 8) gives 3/16.
	 */
	public WholeNoteFraction(final long numer, final long denom) {
		original = numer;
		long cd = Tune.gcd(numer, denom);
		numerator = numer/ cd;
		denominator = 4 * denom / cd;
	}
	public final long getNumerator() {
		return numerator;
	}
	public final long getDenominator() {
		return denominator;
	}
	public final String toString() {
		return numerator + "/" + denominator;
	}
	private long getOriginal() {
		return original;
	}
}
