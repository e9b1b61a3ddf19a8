/*
 * Maps a trail position to a pair of indexes, one into stepTimes and one in the
 * startIndex..endIndex range, and forwards changed pairs to a TreeRoot sink. The constructor sizes
 * both index tables from the rate ratio. computeIndexes then scales the tables to a quantization
 * and fills them. updateAt looks up the tables only while the shared state variable is positive,
 * so it needs computeIndexes to have run first.
 */
package unnamed;

public class StepIndexMap {
	StateVariable params;
	int cachedTime = 0;
	int cachedStep = 0;
	int[] timeIndexes;
	int[] stepIndexes;
	TreeRoot sink;
	private int startIndex = 0;
	private double rateScale;
	private int endIndex = 0;
	private double rangeRatio;
	private int stepIndexCount = 0;

	private int timeIndexCount = 0;
	int totalCount = 0;

	long[] stepTimes;

	public StepIndexMap(TreeRoot sink, StateVariable params, long[] stepTimes,
			int startIndex, int endIndex, double rateRatio) {
		double stepCount = stepTimes.length;
		double indexCount = (endIndex - startIndex + 1);
		// Example: with 4 step times, indexes 1..9 and ratio 0.8, 0.8*9=7.2 is not below 4. That
		// gives timeIndexCount 9, stepIndexCount ceil(7.2)=8 and totalCount 9.
		if (rateRatio * indexCount < stepCount) {
			stepIndexCount = (int) stepCount;
			timeIndexCount = (int) Math.ceil(stepCount / rateRatio);
		} else {
			timeIndexCount = (int) indexCount;
			stepIndexCount = (int) Math.ceil(rateRatio * indexCount);
		}
		totalCount = Math.max(timeIndexCount, stepIndexCount);

		this.params = params;
		this.sink = sink;

		this.stepTimes = stepTimes;

		this.startIndex = startIndex;
		this.endIndex = endIndex;
	}

	public final void updateAt(Player player, RhythmPart rhythm,
			MetricPosition metric, TrailPoint trail, OptionsList random,
			int trailIndex) {
		boolean active = params.value > 0;
		if (active) {
			if (stepIndexes == null)
				throw new RuntimeException("stepsToIndex is null");
			assert stepIndexes != null : "it's null!!";
				// Positions past the end of a table are clamped to its last entry, so they reuse
				// the final pair.
				int strIdx = stepIndexes[Math.min(trailIndex, stepIndexes.length - 1)];
				int tmIdx = timeIndexes[Math.min(trailIndex, timeIndexes.length - 1)];
				// reset last values to ensure sink gets values if variable is
				// non-zero
				if (trailIndex == 0 || ((this.cachedStep != strIdx
						|| this.cachedTime != tmIdx))) {
					sink.addWeights(player, rhythm, metric, trail, tmIdx,
							stepTimes[strIdx], (strIdx == cachedStep)
									&& (tmIdx == cachedTime), random);
					this.cachedStep = strIdx;
					this.cachedTime = tmIdx;
				}
		}
	}

	public final int getTotalCount() {
		return totalCount;
	}

	public final void computeIndexes(int quantization) {
		// Example: quantization 18 with totalCount 9 gives a ratio of 2. That makes stepCount
		// ceil(8*2)=16 and timeCount ceil(9*2)=18.
		double durationRatio = ((double) quantization / totalCount);
		int stepCount = (int) Math.ceil(stepIndexCount * durationRatio);
		int timeCount = (int) Math.ceil(timeIndexCount * durationRatio);

		stepIndexes = new int[stepCount];
		timeIndexes = new int[timeCount];

		double numSteps = stepIndexes.length;
		double numTimes = timeIndexes.length;
		double totalTime = stepTimes.length;
		// spread the step indexes evenly over stepTimes
		for (int i = 0; i < stepIndexes.length; i++) {
			// With 4 step times and 8 slots this yields 0,0,1,1,2,2,3,3, so each step time is used
			// twice and the last slot hits the last step.
			stepIndexes[i] = (int) Math.ceil((i + 1)
					* totalTime / numSteps - 1);
		}

		// spread the time indexes downwards from endIndex to startIndex
		for (int i = 0; i < timeIndexes.length; i++) {
			// With indexes 1..9 and 9 slots, slot 0 gives floor(10-1)=9 and slot 8 gives
			// floor(10-9)=1. The values run downward from endIndex to startIndex.
			timeIndexes[i] = (int) Math.floor((endIndex + 1)
					- (((i + 1) * (endIndex - startIndex + 1)) / numTimes));
		}
		// Seeding the cache with the final pair means a later position that lands on that pair
		// sends nothing until the pair changes.
		cachedStep = stepIndexes[stepIndexes.length - 1];
		cachedTime = timeIndexes[timeIndexes.length - 1];
	}

	private static void runSelfTest() {
		StepIndexMap imap = new StepIndexMap(null, null, new long[4], 1, 9, 0.8);
	}

	public final boolean isReady() {
		// The check runs only with assertions enabled; otherwise the method returns true
		// unconditionally.
		assert stepIndexes != null;
		return true;
	}

}
