package unnamed;

/**
 * Angle helpers for the Pointy game.
 */
public final class AngleUtil {

	private static final double FULL_TURN = 2.0 * Math.PI;

	private AngleUtil() {
	}

	/** The same angle in radians, brought into [0, 2π). */
	public static double normalize(double angle) {
		double result = angle % FULL_TURN;
		if (result < 0.0)
			result += FULL_TURN;
		return result;
	}
}
