/*
 * Generic node of a tree whose levels are read one dimension at a time from a pattern
 * specification. visit and visitRange hand building to a visitor, passing this node, the trail
 * point and the dimension at the current roll point. propagate later walks the built tree, asking
 * each dimension for the children to follow and passing the nodes it reaches to the visitor's
 * addWeights. collapse prunes leaves whose key equals an ancestor's; the recursive walks go
 * through getChildSet, which is null here and overridden by nodes that own children.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class TreeNode extends TreeElement implements Comparable
{	
	/**
	 * Sorted set of key elements; ParentNode.destroy sets it to null, and isDistinct treats a null
	 * key as distinct and an ancestor with a null key as the end of the search.
	 */
	protected SortedNodeSet key = new TreeNodeSet( );
	// shared sentinel handed to visitors

	private static TreeNode sentinel = new TreeNode(null, null);

	public TreeNode(TreeElement parent, ScoreDimension reader)
	{
		super( parent, reader);
	}

	/**
	 * The byte parameter only selects this overload; the node is built exactly as with the
	 * two-argument constructor.
	 */
	public TreeNode(TreeElement parent, ScoreDimension reader, byte dummy)
	{
		super( parent, reader);
	}

	public final int maxDepth(int level)
	{
		int max = 0;
		// A leaf returns the level it was reached at, so a call with 0 on the root yields the
		// largest number of links to any leaf; an empty child set also counts as a leaf.
		if (!this.isLeaf( ))
		{
			for (TreeNode n: (Iterable<TreeNode>) this.getChildSet( ))
			{
				int depth = n.maxDepth( level + 1);
				if (depth > max)
				{
					max = depth;
				}
			}
		}
		else
		{
			max = level;
		}
		return max;
	}

	public final int minDepth(int level)
	{
		// Any non-leaf has at least one child, so the MAX_VALUE start is always replaced before it
		// is returned.
		int min = Integer.MAX_VALUE;
		if (!this.isLeaf( ))
		{
			for (TreeNode n: (Iterable<TreeNode>) this.getChildSet( ))
			{
				int depth = n.minDepth( level + 1);
				if (depth < min)
				{
					min = depth;
				}
			}
		}
		else
		{
			min = level;
		}
		return min;
	}

	// descends the tree along the children the readers return and lets the visitor
	// handle every node reached at the stop depth or without further children
	public final void propagate
	(
		Player player,
		TrailPoint originRead,
		TrailPoint parentRead, 
		MetricPosition domain, 
		RhythmPart copy, 
		PatternSequence spec,
		int depth, 
		int measurementStart, // inclusive
		int measurementStop, // exclusive
		AbstractTrailNode visitor,
		long time,
		boolean playable,
		OptionsList tweak
	)
	{
		// At the stop depth the node goes to the visitor without reading a dimension and without
		// checking measurementStart.
		if (depth == measurementStop)
		{
			visitor.addWeights
			(
				player,
				copy,
				domain,
				originRead,
				this,
				depth,
				playable,
				tweak,
				time
			);
			return;
		}
		TrailPoint reader = parentRead;
		// At each cycle start of the specification the reading point moves one step back along the
		// trail, and the children receive that moved point.
		if (spec.isCycleStart( depth))
		{
			reader = reader.getPrevPoint( );
		}
		ScoreDimension raw = spec.elementAt(depth);
		TreeNode[] children;
		// The dimension at this depth decides which child nodes follow from this node for the
		// given time and trail point; null means there are none.
		if ((children = raw.getChildren(
			visitor,
			domain,
			time,
			reader,
			this
			)) != null)
		{
			int count = children.length;
			// A non-null array must have a non-null first entry.
			assert children[0] != null: "Should not happen! reader: "
				+ raw.getClass( ).getName( );
			boolean done = false;
			// children are filled from the start, the first null ends the list
			for (int i = 0; i < count; i++)
			{
				// The flag stops the loop at the entry after the first null; e.g. with [a, b,
				// null, c] only a and b are descended.
				if (done)
				{
					break;
				}
				TreeNode node; 
				if ((node = children[ i]) == null)
				{
					done = true;
				}
				else
				{	
					// Children keep the original origin but get the possibly shifted reading point
					// and a depth one greater.
					node.propagate(
						player,
						originRead,
						reader,
						domain,
						copy, 
						spec,
						depth + 1, 
						measurementStart,
						measurementStop,
						visitor,
						time, 
						playable,
						tweak);
				}
			}
		}
		else
		{
			// no children: visit this node as a leaf once measuring has started
			if (depth >= measurementStart)
			{
				visitor.addWeights
				(
					player,
					copy,
					domain,
					originRead,
					this, 
					depth,
					playable,
					tweak,
					time
				);
			}
		}
	}

	/**
	 * Returns the index of the first null, e.g. 1 for [a, null]; an array without any null reaches
	 * the stop call and returns 0.
	 */
	private static int countNonNull(TreeNode[] array)
	{
		int index = 0;
		for (TreeNode obj: array)
		{
			if (obj == null)
			{
				return index;
			}
			++index;
		}
		DebugUtil.stopWithMessage("Should not get here!");
		return 0;
	}
	
	//==================================================================
	
	// counts this node and all its descendants
	protected final int countNodes( )
	{
		// Starts at one for this node; a null child set adds nothing, so a node without its own
		// children counts as one.
		int count = 1;
		SortedNodeSet set = null;
		if ((set = this.getChildSet( )) != null)
		{
			for (TreeNode node: (Iterable<TreeNode>) set)
			{
				 count += node.countNodes( );
			}
		}
		return count;
	}

	private static final TreeNode getSentinel( )
	{
		return sentinel;
	}
	//==================================================================
	
	private void printLeaves( )
	{
		// Each leaf prints its depth counted from the root and its key set.
		if (isLeaf( ))
		{
			System.out.println("Leaf: dim=" + reader + " at depth=" + depth( ) 
				+ ", future=" + key);
			return;
		}
		for (TreeNode node: (Iterable<TreeNode>) getChildSet( ))
		{
			node.printLeaves( );
		}
	}
	
	protected final void printDepth(int depth)
	{
		// A leaf at another depth falls through, but its child set is null or empty, so nothing
		// further prints.
		if (isLeaf( ))
		{
			if (depth( ) == depth)
			{
				System.out.println("Leaf: dim=" + reader + " at depth=" + depth( ) 
					+ ", future=" + key);
				return;
			}
		}
		if (getChildSet( ) != null)
		{
			for (TreeNode node: (Iterable<TreeNode>) getChildSet( ))
			{
				node.printDepth(depth);
			}
		}
	}
	
	//==================================================================
	
	protected final int measure(int rootLevel, int level)
	{
		// The result is the largest item count of a composite reader found in any single-element
		// key at or below this node, or 0 if there is none; it does not depend on rootLevel or
		// level.
		int max = 0;
		// a single leaf key gives the width of its composite reader
		if ((this.key) != null && this.key.size( ) == 1)
		{
			// Requires the only key element to be a DoubleLeaf whose reader is a
			// CompositePosition; other types throw ClassCastException.
			max = ((CompositePosition)((DoubleLeaf)this.key.first( )).reader).items.length;
		}
		SortedNodeSet child;
		if ((child = this.getChildSet( )) != null)
		{
			for (TreeNode node: (Iterable<TreeNode>) child)
			{
				int next = node.measure( rootLevel, level + 1);
				if (max < next)
				{
					max = next;
				}
			}
		}
		return max;
	}

	// ===

	public final SortedNodeSet getKey()
	{
		return key;
	}
	
	private boolean isLeaf()
	{
		// A null child set and an empty one both count as a leaf.
		return this.getChildSet( ) == null || getChildSet().size( ) == 0;
	}
	
	public void update( )
	{
	}
	
	public String render( )
	{
		// The base has no output and returns null, so subclasses that are rendered override this.
		DebugUtil.stop( );
		return null;
	}

	// overloads

	public SortedNodeSet getChildSet( )
	{
		// Nodes that keep this null are treated as leaves by every recursive walk.
		return null;
	}

	//==================================================================
	
	public final void visit(
		PatternSequence spec,
		TrailPoint trail,
		AbstractTrailNode visitor,
		TrailPoint origin,
		// measurement start, inclusive
		int measurementStart, 
		// freeroll start, inclusive
		int rollPoint, 
		// freeroll stop, exclusive
		int freeBound, 
		Tune interpreter
	)
	{
		// The future is built once the roll point reaches the measurement start, and expansion
		// continues while the roll point is below the free-roll bound, so both can happen at the
		// same node.
		if (rollPoint >= measurementStart)
		{
			visitor.buildFuture(this, origin, interpreter);
		}
		if (rollPoint < freeBound)
		{
			// Same cycle rule as in propagate: the trail steps back one point before this level is
			// read.
			if (spec.isCycleStart( rollPoint))
			{
				trail = trail.getPrevPoint( );
			}
			// The visitor gets the shared sentinel, the dimension at this roll point and this
			// node's child set, and drives any deeper levels itself.
			visitor.expand
			(
				this,
				trail,
				origin,
				rollPoint,
				measurementStart,
				freeBound,
				interpreter,
				sentinel,
				spec.elementAt( rollPoint),
				this.getChildSet( ),
				spec,
				visitor
			);
		}
	}

	//
	
	public final void visitRange
	(
		PatternSequence spec,
		TrailPoint trail,
		AbstractTrailNode visitor,
		TrailPoint parent,
		// measurement start, inclusive
		int rollMin, 
		int rollPoint, 
		// freeroll stop, exclusive
		int freeBound, 
		int traceStart,
		int traceStop,
		Tune tune
	)
	{
		if (rollPoint >= rollMin)
		{
			visitor.buildFuture(this, parent, tune);
		}
		// Expansion also happens past the free-roll bound whenever traceStop is below traceStart.
		if (rollPoint < freeBound || traceStop < traceStart)
		{
			if (spec.isCycleStart( rollPoint))
			{
				trail = trail.getPrevPoint( );
			}
			// The static expandRange is used here in place of the visitor's expand and also
			// receives the trace range and the tune.
			AbstractTrailNode.expandRange
			(
				this,
				trail,
				parent,
				rollPoint,
				rollMin,
				freeBound,
				sentinel,
				spec.elementAt( rollPoint),
				this.getChildSet( ),
				spec,
				visitor,
				traceStart,
				traceStop,
				tune
			);
		}
	}

	//==================================================================
	
	protected final void collapse(int place)
	{
		if (this.isLeaf( ))
		{
			// Only leaves start merging; place counts the levels descended from where collapse
			// began.
			this.mergeSiblings( place);
			return;
		}
		// Children are copied first because collapsing a leaf can remove it, and then its
		// ancestors, from the sets being walked.
		List<TreeNode> snapshot = new ArrayList<TreeNode>( );
		for (TreeNode n: (Iterable<TreeNode>) this.getChildSet( ))
		{
			snapshot.add( n);
		}
		for (TreeNode n: snapshot)
		{
			n.collapse( place + 1);
		}
	}

	// removes this leaf, and then its parents, as long as an ancestor has an equal key
	private void mergeSiblings(int depth)
	{
		TreeNode current = this;
		// Each removed node passes the test on to its parent, which is checked next; the loop ends
		// at the first node that is distinct.
		while (!current.isDistinct( ))
		{
			TreeNode parent = (TreeNode)current.getParent( );
			parent.removeChild(current);
			--depth;
			current = parent;
		}
	}

	// for each parent up until one without key, if there is even one that equals
	// this node's key, return that it is not distinct
	private boolean isDistinct()
	{
		if (this.key == null)
		{
			return true;
		}
		boolean distinct = true;
		boolean root = false;
		// Walks up through the ancestors; the walk ends at the first ancestor without a key or at
		// the first ancestor whose key equals this node's.
		for (TreeNode parent = (TreeNode)this.getParent( ); parent != null
			&& distinct && !root; parent = (TreeNode)parent.getParent( ))
		{
			if (parent.key == null)
			{
				root = true;
			}
			else
			{
				distinct = !(parent == null || this.key.equals(parent.key));
			}
		}
		return distinct; 
	}

	private void removeChild(TreeNode remove)
	{
		// The child is first taken out of this node's set, then its own subtree is torn down.
		getChildSet().remove( remove);
		remove.destroy( );
	}

	protected void releaseChildren( )
	{
		DebugUtil.stop( );
	}
	
	protected void destroy( )
	{
		// The base destroy only unlinks the parent and leaves the node count unchanged; ParentNode
		// also clears the key elements and the children.
		parent = null;
	}	

	private static void debugNo( )
	{
		DebugUtil.log("no");
	}
}
