/*
 * Base for single-note dimensions whose update, unless overridden, fails an assertion naming the
 * subclass label when assertions are enabled.
 */
package unnamed;

public abstract class SingleNoteDimension extends ScoreDimension
{
    private static void isDebug()
    {
        assert(false) : "";
    }
    public void update(TrailPoint bitIndex, PitchBounds pitchRange)
    {
        assert (false) : getLabel() + ": dUpdate N/I";
    }

    private static void collectTimeOption()
    {
        assert(false): "SingleNoteDimesnion: sUpdate N/I: ";
    }

    private static void clearTimeOption()
    {
    }
}
