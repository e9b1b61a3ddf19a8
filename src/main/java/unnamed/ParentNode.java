/*
 * Tree node that owns a sorted set of child nodes, whereas the base child set is null. update and
 * render recurse into the children; render first emits the output of the node's own key elements.
 * destroy clears each key element, destroys all descendants depth-first, then drops the key and
 * the children and lowers the global node count.
 */
package unnamed;

public class ParentNode extends TreeNode
{
	private SortedNodeSet children = new TreeNodeSet( );
	
	public ParentNode(TreeElement parent, ScoreDimension reader)
	{
		super(parent, reader);
		
	}

	public ParentNode(TreeElement parent, ScoreDimension reader, int unused)
	{
		super(parent, reader, (byte)0);
	}

	@Override
	public final SortedNodeSet getChildSet( )
	{
		return this.children;
	}
	
	@Override
	public final void update( )
	{
		for (TreeNode node: (Iterable<TreeNode>) this.children)
		{
			node.update( );
		}
	}
	
	@Override
	public String toString()
	{
		return "HI: " + reader;
	}	

	@Override
	public final String render()
	{
		String ret = "";
		for (ContainerElement node: (Iterable<ContainerElement>) this.getKey( ))
		{
			ret = ret + node.render( );
		}
		// After releaseChildren or destroy the set is null, and this check skips the child loop.
		if (children != null)
		{
			for (TreeNode node: (Iterable<TreeNode>) this.children)
			{
				ret = ret + node.render();
			}
		}
		return ret;
	}

	@Override
	protected final void releaseChildren( )
	{
		if (children != null)
		{
			for (TreeNode node: (Iterable<TreeNode>) children)
			{
				node.destroy( );
			}
			children = null;
		}
	}

	@Override
	protected final void destroy()
	{
		// Key elements are cleared before the key is dropped, because they can no longer be
		// reached once it is null.
		for (ContainerElement node: (Iterable<ContainerElement>) this.getKey( ))
		{
			node.clear( );
		}
		
		key = null;
		if (children != null)
		{
			for (TreeNode node: (Iterable<TreeNode>) children)
			{
				node.destroy( );
			}
			children = null;
		}
		--nodeCount;
		return;
	}	

	private static final void noOp( )
	{
		
	}
}
