/*
 * Keeps one shared weighted-average accumulator: add folds weight times value into a running sum
 * and passes the weight to the inherited accumulator, and describeAll divides that sum by the
 * inherited weightAcc.
 */
package unnamed;

public final class AverageAccumulator extends OptionsList {
	private static final String ZERO_WEIGHT_MESSAGE = "weightAcc == 0, consider freeload?";
	private static final AverageAccumulator INSTANCE = new AverageAccumulator();
	private double weightedSum = 0;

	public final void add(double weight, double value) {
		weightedSum += weight * value;
		addWeightAcc(weight);
		weightAdded = weightAdded || weight > 0;
	}

	public final double describeAll() {
		// A zero weightAcc raises ArithmeticException instead of dividing.
		if (weightAcc == 0) {
			throw new ArithmeticException(ZERO_WEIGHT_MESSAGE);
		}
		return weightedSum / weightAcc;
	}
	
	public static AverageAccumulator getList() {
		return INSTANCE;
	}

	public final void reset() {
		super.reset();
		weightedSum = 0;
	}

	private static void noOp() {
	}

	public static OptionsList getBaseInstance() {
		return INSTANCE;
	}
}
