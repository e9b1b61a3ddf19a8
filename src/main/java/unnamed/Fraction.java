/*
 * Exact rational numbers held as a long numerator and denominator. The two-long constructor
 * rejects a zero denominator, reduces by the gcd and moves any sign onto the numerator. The copy,
 * double and single-long constructors set the fields directly without reducing. Arithmetic builds
 * new values through the two-long constructor, while ordering and equality cross-multiply, so 1/2
 * and 2/4 compare equal and hash alike. parse and the double constructor keep four decimal places
 * by scaling by 10000.
 */
package unnamed;

public final class Fraction implements Comparable {
	public static final Fraction ZERO = new Fraction(0,1);

	/**
	 * The fields are public and mutable, so values built without the reducing constructor can stay
	 * unreduced. For example, new Fraction(0.5, 0) holds 5000/10000.
	 */
	public long numerator = 0;
	public long denominator = 1;

	public Fraction(long numerator, long denom) {
		// This check runs before reduce because 0/0 would make gcd return 0, and reduce would then
		// divide by zero.
		if(denom == 0)
			throw new RuntimeException("Denominator is zero");
		this.numerator = numerator;
		this.denominator = denom;
		reduce();
		// gcd works on absolute values, so reduce keeps the signs. For example, 3/-6 reduces to
		// 1/-2 and then becomes -1/2.
		if(this.denominator < 0) {
			denominator = -denominator;
			this.numerator = -this.numerator;
		}
	}
	
	/**
	 * For zero the gcd is the absolute value of the denominator, so 0/5 and 0/-5 both end up as
	 * 0/1 once the constructor fixes the sign.
	 */
	public final void reduce() {
		long g = gcd(numerator, denominator);
		numerator /= g;
		denominator /= g;
	}
	
	public Fraction(final Fraction orig) {
		this.numerator = orig.numerator;
		this.denominator = orig.denominator;
	}

	/**
	 * p is ignored, and the scaled value is truncated toward zero without reducing. For example,
	 * 2.34567 gives 23456/10000.
	 */
	public Fraction(double n, long p) {
		numerator = (long)(n * 10000.0);
		denominator = 10000L;
	}

	public Fraction(long n) {
		numerator = n;
		denominator = 1;
	}

	public final long getNumerator() {
		return numerator;
	}
	
	public final long getDenominator() {
		return denominator;
	}

	private double asDouble() {

		return (double)(numerator) / (double)(denominator);
	}

	@Override
	public final String toString() {
		// Whole numbers print without a denominator. An unreduced value such as 5000/10000 prints
		// as it stands.
		if(denominator == 1) return "" + numerator;
		return "" + numerator + "/" + denominator;
	}
	
	public final int compareFraction(Fraction frac) {
		// The sign of the result depends on positive denominators, which the two-long constructor
		// ensures. For example, 1/2 against 2/3 compares 3 with 4 and returns -1.
		long left = numerator * frac.denominator;
		long right = denominator * frac.numerator;
		if(left < right) return -1;
		if(left > right) return 1;
		return 0;
	}

	@Override
	public final boolean equals(Object o) {
		if(o == null) return false;
		if(o.getClass() != this.getClass()) return false;
		if(compareFraction((Fraction)o) == 0) return true;
		return false;
	}
	
	@Override
	public final int hashCode() {
		// using the string representation should be case enough.
		return new Fraction(numerator, denominator).toString().hashCode();
	}

	private static Fraction add(Fraction a,Fraction b) {
		// Adds numerators and denominators separately, so 1/2 and 1/3 give 2/5.
		return new Fraction(a.numerator + b.numerator,a.denominator + b.denominator);
	}
	//returns the gcd of a and b, if one is zero it is the other one 
	//if both are zero then zero
	private static long gcd(long a,long b) {
		// Euclid's algorithm on absolute values. For example, gcd(12, 18) steps (12,18) to (18,12)
		// to (12,6) to (6,0) and returns 6.
		while(true){
			if(a<0)a=-a;
			if(b<0)b=-b;
			if (0==b)return a;
			long t=b;
			b=a%b;
			a=t;


		}
	}

	/** returns least common multiple */
	private static long lcm(long a, long b) {
		if(a < 0) a = -a;
		if(b < 0) b = -b;
		// Divides before multiplying to keep the product small, so lcm(4, 6) is 4 * (6/2) = 12.
		return a * (b/gcd(a,b));
	}

	/** returns this times other as a new fraction, e.g. 5/6 * 11/7 = 55/42 */
	public final Fraction multiply(Fraction other) {
		Fraction clone = new Fraction(this);
		// Cross-reduces each numerator against the other operand's denominator through the
		// reducing constructor before multiplying. For example, 4/17 * 17/4 forms 4/4 and 17/17,
		// both 1/1, and gives 1.
		Fraction a = new Fraction(clone.numerator, other.denominator);
		Fraction b = new Fraction(other.numerator, clone.denominator);
		return new Fraction(a.numerator * b.numerator, a.denominator * b.denominator);
	}

	// returns this fraction plus other fraction as a new one
	public final Fraction add(Fraction other) {
		// A zero operand returns the other operand object itself, not a new Fraction.
		if(compareFraction(ZERO) == 0) return other;
		if(other.compareFraction(ZERO) == 0) return this;
		// The numerators' gcd is divided out of the sum and multiplied back in after reducing, to
		// keep the intermediate products small. For example, 2/3 + 2/9 has numerator gcd 2 and
		// denominator gcd 3. The sum 1*3 + 1*1 = 4 over lcm 9 gives 4/9, which then becomes 8/9.
		long originalG = gcd(numerator, other.numerator);
		long destG = gcd(denominator, other.denominator);
		Fraction total = new Fraction((numerator / originalG) * (other.denominator / destG) + (other.numerator / originalG) * (denominator / destG), lcm(denominator, other.denominator));
		total.numerator *= originalG;
		return total;
	}

	private Fraction negate() {
		return new Fraction(-numerator, denominator);
	}

	/** returns this minus f as a new fraction, e.g. 5/6 - 11/7 = -31/42 */
	public final Fraction subtract(Fraction f) {
		Fraction c = new Fraction(this);
		return c.add(f.negate());
	}

	private Fraction reciprocal() {
		// This goes through the checking constructor, so the reciprocal of zero throws, and a
		// negative value moves its sign back onto the numerator.
		return new Fraction(denominator, numerator);
	}

	/** returns this divided by f as a new fraction, e.g. 5/6 * 6/5 = 1 */
	private Fraction divide(Fraction f) {
		Fraction clone = new Fraction(this);
		return clone.multiply(f.reciprocal());
	}

	/**
	 * Prints sample results of parsing, reduction, mod, add, multiply and subtract to standard
	 * output.
	 */
	private static void demo() {
		Fraction f = Fraction.parse("325.875");
		System.out.println(f.toDouble());

		Fraction d = new Fraction(23423.0d, 10000);
		d.reduce();
		System.out.println("d " + 23423.0d + " became " + d);
		
		Fraction a = new Fraction(7,8);
		Fraction b = new Fraction(2,4);
		System.out.println(a + " mod " + b + " = " + a.mod(b));

		Fraction total = new Fraction(1,2).add(new Fraction(1,3));
		System.out.println(total);
		Fraction agorg = new Fraction(8, 9).add(new Fraction(1,9));
		System.out.println(agorg);
		Fraction tiny = new Fraction(1, 200000000).add(new Fraction(1,300000000));
		System.out.println(tiny);
		Fraction big = new Fraction(1073741789,20).add(new Fraction(1073741789,30));
		System.out.println(big);

		Fraction orig = new Fraction(4,17).multiply(new Fraction(17,4));
		System.out.println(orig);
		orig = new Fraction(3037141, 3247033).multiply(new Fraction(3037547, 3246599));
		System.out.println(orig);

		orig = new Fraction(1, 6).subtract(new Fraction(-4, -8));
		System.out.println(orig);
	}

	public final double toDouble() {
		return numerator / (double)denominator;
	}

	public static Fraction parse(String d) {
		try {
		double dd = Double.parseDouble(d);
		// Truncates to four decimal places. For example, "325.875" becomes 3258750/10000, which
		// reduces to 2607/8.
		long n = (long)(dd * 10000.0);
		Fraction f = new Fraction(n, 10000L);
		return f;
		} catch (Exception e) {
			throw new NumberFormatException("Could not parse " + d + ". " + e);
		}
	}

	/** remainder of this divided by other */
	public final Fraction mod(Fraction other) {
		Fraction a = new Fraction(this);
		// A zero dividend or a zero divisor both give zero rather than throwing.
		if(a.numerator == 0) return new Fraction(ZERO);
		if(other.numerator == 0) return new Fraction(ZERO);
		Fraction b = other;

		// Both operands are scaled to the common denominator n, so the remainder is taken on the
		// numerators alone. For example, 7/8 mod 2/4 uses n = 8 to get 7/8 and 4/8, and 7 % 4 = 3
		// gives 3/8.
		long n = lcm(a.denominator, b.denominator);
		long f1 = n / a.denominator;
		long f2 = n / b.denominator;

		Fraction aa = a.scale(f1);
		Fraction bb = b.scale(f2);
		// Scaling both operands by 10 leaves the result's value unchanged, since the remainder's
		// numerator and the shared denominator grow together.
		if(bb.numerator == 1) {
			aa = aa.scale(10L);
			bb = bb.scale(10L);
		}

		// Java's % keeps the dividend's sign, so a negative value here gives a remainder that is
		// zero or negative.
		aa.numerator %= bb.numerator;
		aa.reduce();
		return aa;
	}

	/**
	 * Multiplies both parts without reducing, which leaves an equal value in unreduced form. mod
	 * relies on this to line up denominators.
	 */
	private Fraction scale(long factor) {
		Fraction f = new Fraction(this);
		f.numerator *= factor;
		f.denominator *= factor;
		return f;
	}

	private static String format(Fraction f) {
		return f.toString();
	}

	@Override
	public final int compareTo(Object o) {
		// A non-Fraction argument throws ClassCastException.
		return compareFraction((Fraction)o);
	}
}
