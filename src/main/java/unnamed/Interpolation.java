package unnamed;

public class Interpolation {

	/**
	 * Linear interpolation between low and high.
	 * @param low
	 * @param high
	 * @param reg relative position, 0 gives low and 1 gives high
	 * @return the interpolated value
	 */
	public static double lerp(double low, double high, double reg){
		// The assert runs only with assertions enabled, and reg is never clamped, so values
		// outside 0..1 extrapolate. For example, lerp(10, 20, 0.25) gives 12.5.
		assert high >= low : "Reg, getAbs: error: low: " + low + " high: " + high + " reg: " + reg;
		return (low + reg*(high-low));
	}

	/**
	 * invert the linear interpolation done in lerp.
	 * return the relative position of d between l and h (0 at l, 1 at h);
	 * if l equals h, return 1 above, 0 below and 0.5 otherwise
	 * @param l
	 * @param h
	 * @param d
	 * @return
	 */
	public static double inverseLerp(double l, double h, double d){
		assert l <= h : "low=" + l + ", high=" + h;
		double diff = h - l;
		double reg;
		if (diff == 0){
			if( d > h)
				reg = 1;
			else
				if (d < l)
					reg = 0;
				else
				reg = 0.5;
		}
		else{
			// The result is not clamped. For example, (10, 20, 15) gives 0.5, and (2, 20, -2)
			// gives -4/18, about -0.22.
			reg = (d - l)/diff;
		}
		return reg;
	}
	
	/**
	 * This is 1 at zero distance and falls as msDiff or the distance grows. For example, (0.5,
	 * 0.6, 2) gives 1/1.2, about 0.83.
	 */
	private static double dampingFactor(double loMax, double hiMax, double msDiff){
		return 1 / (1 + msDiff * Math.abs(loMax - hiMax));
	}
	
	/**
	 * decayPower
	 * @param loMax
	 * @param hiMax
	 * @param msDiff
	 * @return (1 / msDiff) raised to the distance between loMax and hiMax
	 */
	public static double decayPower(double loMax, double hiMax, double msDiff){
		// For example, (0.5, 0.6, 2) gives 0.5 to the power 0.1, about 0.93. Zero distance always
		// gives 1.
		return Math.pow((1/msDiff), Math.abs(hiMax - loMax));
	}
	
	private static void runSelfTests(){
		System.out.println("0, 2, 1: " + inverseLerp(0, 2, 1));
		System.out.println("0, 1, 2: " + inverseLerp(0, 1, 2));
		System.out.println("0, 1, 0.5: " + inverseLerp(0, 1, 0.5));
		System.out.println("0, 1, -1: " + inverseLerp(0, 1, -1));

		System.out.println("0, 1, -2: " + inverseLerp(0, 1, -2));
		System.out.println("2, 20, -2: " + inverseLerp(2, 20, -2));

		assert (decayPower(0.5, 0.6, 2) > decayPower(0.5, 0.6, 4));
		assert (dampingFactor(0.5, 0.6, 2) > dampingFactor(0.5, 0.6, 4));
		Stopwatch stw = new Stopwatch();
		for (long i = 0; i < 9; i++){
			double d = Math.pow(0.5, 0.6);
		}
		long start = stw.elapsed();
		stw.startTime = System.currentTimeMillis();
		long end = stw.elapsed();
		System.out.println("pow=" + start + ", div=" + end);
		
		double lo = 10;
		double hi = 20;
		for (double d = 5; d < 25; d++){
			System.out.println("lo=" + lo + ", hi=" + hi + ", d=" + d + ", reg=" + inverseLerp(lo, hi, d));
		}
		for (int i = -10; i < 10; i++){
			for (int j = -20; j < 10; j++){
				if (Math.abs(i - j) != Math.abs(j - i))
					throw new RuntimeException("Bullocks!");
			}
		}
	}


}
