/*
 * DoubleLeaf that also keeps a separate score, starting at zero and raised by one on each
 * incrementScore call, while weight stays unchanged.
 */
package unnamed;

public final class CountLeaf extends DoubleLeaf
{
    public double score = 0;

    public CountLeaf(TreeElement parent, ScoreDimension reader)
    {
        super(parent, reader);
        this.score = 0;
    }

    // ================================================

    private double getScore()
    {
        return score;
    }

    public final void incrementScore()
    {
        this.score += 1;
    }

    private static final void noOp()
    {

    }
}
