/*
 * Wraps a mutable double as a score dimension with a fixed label; the static position it reports,
 * and uses to look itself up in a trail point, is set to null in the static initializer.
 */
package unnamed;

public final class DoubleValue extends ValueBase {

	public double value;
	private static Position type;
	private static final String label;
	
	static
	{
		type = null;
		label = "SoCa: ";
	}

	public DoubleValue(final double value)
	{
		this.value = value;
	}

	@Override
	public final String getLabel()
	{
		return label;
	}

	@Override
	public final Position getPosition()
	{
		return type;
	}

	private static DoubleValue read(TrailPoint tp)
	{
		return (DoubleValue)dimensionAt(tp, type);
	}
	
	public final double getValue(){
		return value;
	}
	
	@Override
	public final String init()
	{
		return Double.toString(value);
	}

	@Override
	public final int compareTo(Object b)
	{
		// Orders by the sign of the difference, so 2.0 against 3.5 gives -1.5 and returns -1; NaN
		// fails both tests and compares equal.
		if((value - ((DoubleValue) b).value) < 0.0) 
			return -1;
		else if(0.0 < (value - ((DoubleValue)b).value)) 
			return 1;
		else return 0;
	}

	public final void setValue(double d)
	{
		this.value = d;
	}

	private static void init2()
	{
	}
}
