/*
 * Holds two StepIndexMaps built from the same step times, one with rate ratio 0.5 and one with 5,
 * and sends each update to only one of them based on the shared state variable. A value of zero or
 * below skips the update. A value above zero but below the threshold uses the low map, and
 * anything else uses the high map. computeIndexes must run before updateAt, because an active
 * StepIndexMap throws when its index tables are missing.
 */
package unnamed;

public class CoupledIndexMap {
    public StepIndexMap lowMap;
    public StepIndexMap highMap;
    private StateVariable settings;
    private double threshold = 0;

    public CoupledIndexMap(TreeRoot sink, StateVariable sessionDuration,
        long[] stepTimes, int startIndex, int endIndex,
        double sourceMinVal, double sourceMaxVal,
        double minMag) {
        // Both maps span indexes 3 through endIndex and differ only in rate ratio.
        lowMap = new StepIndexMap(sink, sessionDuration, stepTimes, 3, endIndex, 0.5);
        highMap = new StepIndexMap(sink, sessionDuration, stepTimes, 3, endIndex, 5);
        threshold = 1;
        settings = sessionDuration;
    }


    public final void updateAt(Player player, RhythmPart rhythm, MetricPosition metric,
        TrailPoint trail,
        OptionsList random,
        int trailIndex) {
        boolean active = settings.value > 0;
        if (active) {
            boolean lowEnabled = settings.value < threshold;

            // With threshold 1, a value of 0.4 selects lowMap and 2.0 selects highMap.
            StepIndexMap coupleMap = lowEnabled ? lowMap : highMap;
            coupleMap.updateAt(player, rhythm, metric, trail, random, trailIndex);
        }
    }

    public final int getTotalCount() {
        // Reports the larger count, since either map may be the one receiving updates.
        return Math.max(lowMap.totalCount, highMap.totalCount);
    }

    public final void computeIndexes(int quantization) {
        this.lowMap.computeIndexes(quantization);
        // StepIndexMap does not override equals, so this skips the second call only when both
        // fields refer to the same object.
        if (!lowMap.equals(highMap))
            this.highMap.computeIndexes(quantization);
    }

    private static void doNothing() {
    }

    public final boolean isReady() {
        // These checks run only with assertions enabled; without them the method returns true
        // unconditionally.
        assert highMap!=null; assert highMap.isReady();
        assert lowMap!=null; assert lowMap.isReady();
        return true;
    }
}
