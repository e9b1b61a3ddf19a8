/*
 * Container element that owns a sorted set of child elements; render concatenates their output,
 * and clear destroys each child, drops the set and lowers the global node count.
 */
package unnamed;

public final class ListBranch extends ContainerElement
{
	public SortedNodeSet children = null;

	public ListBranch(TreeElement parent, ScoreDimension reader)
	{
		super( parent, reader);
		// The set starts empty, so render and clear work before any child is added.
		this.children = new TreeNodeSet( );
	}

	public final SortedNodeSet getItems( )
	{
		return children;
	}

	@Override
	public final String render()
	{
		String ret = "";
		for (ContainerElement node: (Iterable<ContainerElement>) this.children)
		{
			ret = ret + node.render();
		}
		return ret;
	}
	
	@Override
	protected final void clear( )
	{
		if (children != null)
		{
			for (TreeNode node: (Iterable<TreeNode>) children)
			{
				node.destroy( );
			}
		}
		children = null;
		--nodeCount;
		return;
	}

	private static final void noOp( )
	{

	}
}
