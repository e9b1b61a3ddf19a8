/*
 * Tree node that keeps the base's null child set, so the tree walks treat it as a leaf. It renders
 * by concatenating the render output of its key elements. update logs the readers from the root
 * down to this node, followed by the global node count.
 */
package unnamed;

public final class LinkedNode extends TreeNode
{
	public LinkedNode(TreeElement parent, ScoreDimension reader)
	{
		super( parent, reader);
	}

	public LinkedNode(TreeElement parent, ScoreDimension reader, int unused)
	{
		super( parent, reader, (byte)0);
	}

	// logs the readers along the path from the root down to this node
	@Override
	public final void update( )
	{
		TreeNode currentNode = this;
		String str = "";
		// The walk stops at the first node with a null reader, which is how TreeRoot and ScanTree
		// are built; prepending each reader yields a root-first string.
		while (currentNode.reader != null)
		{
			str = currentNode.reader.toString() + ", " + str;
			currentNode = (TreeNode)currentNode.getParent( );
		}
		DebugUtil.log( str + "\n\n" + Integer.toString( LinkedNode.getNodeCount( )));
	}
	
	@Override
	public final String toString()
	{
		return "HL: " + reader;
	}
	
	@Override
	public final String render()
	{
		String ret = "";
		for (ContainerElement node: (Iterable<ContainerElement>) this.getKey( ))
		{
			ret = ret + node.render( );
		}
		return ret;
	}

	private static final void noOp( )
	{
		
	}
}
