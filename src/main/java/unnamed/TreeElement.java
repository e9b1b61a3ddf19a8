/*
 * Ordering and equality both compare only the readers, so two distinct elements with equal readers
 * count as equal. The static counter is raised on every construction and lowered by subclasses
 * when they destroy nodes.
 */
package unnamed;

// base of the tree nodes: a reader dimension and a parent link; counts the created nodes
public abstract class TreeElement implements Comparable
{
	public ScoreDimension reader = null;
	protected TreeElement parent = null;
	protected static int nodeCount = 0;

	public static boolean debug = false;
	
	public TreeElement(TreeElement parent, ScoreDimension reader)
	{
		this.reader = reader;
		this.parent = parent;
		++nodeCount;
	}

	public final String pathString( )
	{
		if (this.parent == null)
		{
			// Recursion runs up to the root, so the output lists the root first and this element
			// last, one per line.
			return this.toString( ) + "\n";
		}
		return parent.pathString( ) + this.toString( ) + "\n";
	}

	@Override
	public int compareTo(Object rhs)
	{
		TreeElement riggty = (TreeElement)rhs;
		// When this element's reader is null, the call throws NullPointerException, so the roots,
		// which have no reader, cannot be compared this way.
		int ret = this.reader.compareTo(riggty.reader);		
		return ret;
	}	

	// equal when the readers compare equal
	@Override
	public boolean equals(Object other)
	{
		if (this.compareTo(other) == 0)
		{
			return true;
		}
		return false;
	}

	public final int depth( )
	{
		// Counts the links up to the root, so a root returns 0 and its direct child returns 1.
		int count = 0;
		TreeElement current = parent;
		while (current != null)
		{
			current = current.parent;
			++count;
		}
		return count;
	}

	public final ScoreDimension getReader( )
	{
		return reader;
	}
	
	public static int getNodeCount( )
	{
		return TreeElement.nodeCount;
	}
	
	protected final TreeElement getParent( )
	{
		return this.parent;
	}
	
	private static final void noOp( )
	{
	
	}

	public abstract String render();
	
	public final void setReader(ScoreDimension reader)
	{
		this.reader = reader;
	}
}
