/*
 * Holds one long value as a score dimension; copies and defaults carry only that value. Ordering
 * is by the difference of two values. Lookups go through the static Position key.
 */
package unnamed;

public final class SimpleDuration extends MidiEventTarget
{								
	private static Position type = null;
	private static final String label = "NSD: ";

	public long value = 0;
	
	public SimpleDuration(long v)
	{
		value = v;
	}
	
	public SimpleDuration()
	{
		this(0);
	}
	
	  private SimpleDuration(int m, int s)
	  {
	    this();
	    // Unlike the other dimensions, the slot comes from the caller's s.
	    type = newPosition(m, s);
	  }

	  private SimpleDuration(SimpleDuration d)
	  {
	    this(d.value);
	  }
	  
	  @Override
	  public final ScoreDimension getDefault()
	  {
	    return new SimpleDuration();
	  }
	  
	@Override
	public final ScoreDimension getCopy()
	{
		return new SimpleDuration(this);
	}

	@Override
	public final String getLabel()
	{
		return "NSD: ";
	}
	
    @Override
    public final int compareTo(Object obj)
    {
    	SimpleDuration in = (SimpleDuration)obj;
    // The sign gives the order: values 10 and 3 return 7, so this one sorts after.
    return (int)(this.value - in.value);
    }

	@Override
	public final Position getPosition()
	{
		return type;
	}
	
	private static SimpleDuration dimensionIn(AbstractTrailSpace segment)
	{
		return (SimpleDuration)ScoreDimension.findDimension(segment, type);
	}
	
	private static SimpleDuration fromSegment(TrailPoint segment)
	{
		return (SimpleDuration)ScoreDimension.dimensionAt(segment, type);
	}
	
	public long isDebug()
	{
		return value;
	}
	
	@Override
	public final String init()
	{
		return Long.toString(value);
	}
	
	private void setValue(long v)
	{
		value = v;
	}
	
}
