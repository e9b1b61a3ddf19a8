/*
 * Leaf element carrying a weight that starts at zero and grows by 0.5 or 1 per call; render prints
 * its full path from the root, one element per line.
 */
package unnamed;

public class DoubleLeaf extends ContainerElement
{
	public double weight = 0;
	
	public DoubleLeaf(TreeElement parent, ScoreDimension reader)
	{
		super(parent, reader);
		this.weight = 0;
	}

	// ================================================
	
	public final double getWeight( )
	{
		return weight;
	}
	
	@Override
	public String toString()
	{
		return "Leaf: " + reader;
	}
	
	@Override
	public final String render()
	{
		// The leading newline keeps leaves apart when a parent concatenates their render output.
		return "\nbranch: " + pathString();
	}
	
	public final void addHalf( )
	{
		this.weight += 0.5;
	}
	
	public final void increment( )
	{
		this.weight += 1;
	}
	
	private void setWeight(double weight)
	{
		DebugUtil.stop( );
		this.weight = weight;
	}

	private static final void noOp( )
	{

	}
}
