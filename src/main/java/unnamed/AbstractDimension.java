/*
 * Abstract base that the root chord and scale chord dimensions extend; it adds only private
 * helpers to ScoreDimension.
 */
package unnamed;

public abstract class AbstractDimension extends ScoreDimension
{
	//////////////////////////////////////////////////////////////////////

	private void dUpdate()
	{
		assert false : getLabel() + ": dUpdate N/I";
	}

	private static void collectTimeOption()
	{
		assert false : "BaDimension: update N/I: ";
	}

	private static void noOp()
	{
	}
}
