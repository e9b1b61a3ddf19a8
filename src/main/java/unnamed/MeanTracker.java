/*
 * Keeps a running mean one sample at a time and gives a decay factor for positions outside a
 * range; the demo logs a mean starting at 1 as it moves toward 0.5.
 */
package unnamed;

public class MeanTracker
{    
    private static double outsideDecay(
        double index, double lowest, double highest, double decay)
    {
        assert lowest <= highest: "";
        // Returns 1 inside [lowest, highest], otherwise decay raised to the distance outside:
        // lowest 2, highest 5, index 7, decay 0.5 gives 0.25.
        return index < lowest?
            Math.pow(decay, lowest - index):
            (highest >= index & index >= lowest)? 1:
                Math.pow(decay, index - highest);
    }

    public static double updateMean(double value, double freq, double newValue)
    {
        // freq counts samples already in value: mean 1, freq 1, new sample 0.5 gives (1 + 0.5) / 2
        // = 0.75.
        return (value * freq + newValue) / (freq + 1d);
    }

    private static void runMeanDemo()
    {
        double mean = 1d;
        double freq = 1.0d;
        for (int i = 0; i < 100; ++i)
        {
            DebugUtil.log("mean: " + mean + ", freq: " + freq);
            mean = updateMean(mean, freq, 0.5);
            ++freq;
        }
    }
}
