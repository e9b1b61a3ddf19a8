package unnamed;

/**
 * Running volume sum and count for one pass. It is reset before each pass, and the caller divides
 * total by count when count > 0.
 */
public class ChannelVolume
{
	public void reset() 
	{
		total = 0.0;
		count = 0.0;
	}

	/**
	 * @param d
	 */
	public void addCount( double d )
	{
		count += d;
	}

	public ChannelVolume( PercChannelManager m )
	{
	}
	private PercChannelManager owner = null;
	/**
	 * @param d
	 */
	public void addTotal( double d )
	{
		total += d;
	}

	public double  count = 0;
	public double total = 0;

	/**
	 * @return Returns the count.
	 */
	public double getCount( )
	{
		return count;
	}

	/**
	 * @return Returns the total.
	 */
	public double getTotal( )
	{
		return total;
	}

	public ChannelVolume()
	{
	}

}
