/*
 * Keeps weighted sums and weights for each position in two arrays twice the requested size, filled
 * by addValues or addPair and turned into weighted means in place by normalizedValues.
 */
package unnamed;

import java.util.Arrays;

public class WeightedAccumulator extends OptionsList {
	private int currentIndex = 0;
	private double[] weightedSums;
	private double[] weights;

	public WeightedAccumulator(int size) {
		super();
		weightedSums = new double[2 * size];
		weights = new double[2 * size];
		Arrays.fill(weightedSums, 0d);
		Arrays.fill(weights, 0d);
	}

	private int getList() {
		return currentIndex;
	}

	/**
	 * Sums [6, 4] with weights [2, 0] become [3, 4]: index 0 is divided, and the loop stops at
	 * index 1, records it in currentIndex and leaves later entries undivided; currentIndex stays 0
	 * if no weight is zero.
	 */
	public final double[] normalizedValues(int length) {
		currentIndex = 0;
		assert length <= weightedSums.length : "length " + length + ", values.length " + weightedSums.length; 
		for (int i = 0; i < length; i++) {
			if (weights[i] == 0) {
				currentIndex = i;
				break;
			}
			assert weights[i] != 0 : "length: " + length + ", values [" + i + "]: " + weightedSums[i] + ", StateAccs [" + i + "]: " + weights[i];
			weightedSums[i] = weightedSums[i] / weights[i];
		}
		// The internal array is returned, so callers share the accumulator's storage until reset.
		return weightedSums;
	}

	public final boolean hasWeight() {
		// Only position 0 is checked.
		if (weights[0] > 0) {
			return true;
		} else {
			return false;
		}
	}

	public final void addValues(double[] values, double weight, int length) {
		for (int i = 0; i < length; i++) {
			weightedSums[i] += values[i] * weight;
			weights[i] += weight;
		}
		weightAdded = true;
	}

	public final void addPair(double value1, double value2, double weight) {
		weightedSums[0] += value1 * weight;
		weightedSums[1] += value2 * weight;
		weights[0] += weight;
		weights[1] += weight;
		weightAdded = true;
	}

	public final void reset() {
		super.reset();
		Arrays.fill(weightedSums, 0d);
		Arrays.fill(weights, 0d);
	}

	private static void noOp() {
	}
}
