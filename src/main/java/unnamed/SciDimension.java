/*
 * Holds one integer scale chord index per trail point, with -1 meaning no value. Instances share
 * one static Position, which the private (row, column) constructor sets. readTrailPoint uses that
 * Position to copy the value from the instance stored at a segment. Instances order by value and
 * print it as a plain number.
 */
package unnamed;

/**
 * Dimension holding a scale chord index; UNSET when no value is set.
 */
public class SciDimension extends AbstractDimension
{
	// data
	private int value;
	// static
	private static Position sciData = null;
	private static String PREFIX = "SCI: ";
	/**
	 * In compareTo, -1 sorts below any non-negative index, and init prints it as "-1".
	 */
	private static int UNSET = -1; // no value

	public SciDimension()
	{
		value = UNSET;
	}

	private SciDimension(int x, int s)
	{
		value = UNSET;
		sciData = newPosition(x, s);
	}

	private SciDimension(SciDimension dimension)
	{
		value = dimension.value;
	}

	public final ScoreDimension getDefault()
	{
		// This copies the current value, so the default is UNSET only when this instance is.
		return new SciDimension(this);
	}

	public final ScoreDimension getCopy()
	{
		return new SciDimension(this);
	}

	//////////////////////////////////////////////////////////////////////
	// debug
	public final String getLabel()
	{
		return PREFIX;
	}

	public int compareTo(Object o)
	{
		SciDimension other = (SciDimension) o;
		return value - other.value;
	}

	public final Position getPosition()
	{
		return sciData;
	}

	private int getValue() { return value; }
	
	private static SciDimension fromSequence(final TrailPoint segment)
	{
		return (SciDimension) ScoreDimension.dimensionAt(segment, sciData);
	}
	
	private static SciDimension dimensionIn(AbstractTrailSpace player)
	{
		return (SciDimension) ScoreDimension.findDimension(player, sciData);
	}

	public final String init()
	{
		return Integer.toString(value);
	}

	private String formatWith(PitchClass context)
	{
		return NameTable.getScaleChord(value).describeScaleChord(context);
	}

	public final void buildPartTrail(TrailPoint segment, AbstractTrail trail)
	{
		assert false : "";
	}

	private void setFromTt(PitchOps pitchOps)
	{
		value = pitchOps.trailToStringUnsupported();
	}

	public void readTrailPoint(final TrailPoint segment)
	{
		SciDimension dim = (SciDimension)ScoreDimension.dimensionAt(segment, sciData);
		// Only the int is copied, so this instance stays separate from the one stored in the
		// segment.
		setValue(dim.value);
	}

	private void setValue(int i)
	{
		value = i;
	}

	private static void collectTimeOption()
	{
	}
}
