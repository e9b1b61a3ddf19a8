package unnamed;

import java.util.Iterator;
import java.util.Vector;

public class NodeSetVector extends VectorNodeSet
{	
	private int capacity;
	
	//==============================================================

	public NodeSetVector(int initialSize)
	{		
		// Capacity grows by one slot per insertion beyond the current size, not by doubling.
		elements = new Vector(initialSize, 1);
	}

	// used by the self test: always starts with capacity 2 and creates the shared iterator
	private NodeSetVector(int initialSize, byte dummy)
	{
		this(2);
		this.cursor = new VectorIterator(elements);
	}
	
	//==============================================================
	
	@Override
	public final Object add(Object item)
	{		
		// (from spec) All elements added must implement Comparable 
		// and must be mutually comparable; i.e., t1.compareTo(t2) 
		// must not throw a ClassCastException. 
		assert item != null: "NodeSetVector.add: null is not allowed.";
		// An item already in the set is not inserted again; the stored equal element is returned
		// instead.
		if (contains(item))
		{
			return get(item);
		}
		// insert in sorted order
		int i;			
		// Scans from the end backwards, so adding in ascending order costs one comparison. For
		// {0,1,2,3,4}, adding 20 stops at once with i = 5, while adding -4 walks down to i = 0.
		for (i = elements.size(); i > 0; )
		{
			int diff = ((Comparable)elements.elementAt(i-1)).compareTo(item);
			// an equal element stays before the newly inserted one
			if (diff > 0)
			{
				--i;
			}	
			else
			{
				break;
			}
		}
		elements.add( i, item);
		return item;
	}
	
	//==============================================================
	
	// rewinds and returns the single shared iterator of this set
	@Override
	public final Iterator descendingIterator( )
	{
		// Every call hands out the same object, so starting a new iteration also rewinds any
		// iteration still in progress.
		cursor.i = 0;
		return cursor;
	}

	//==============================================================
	
	@Override
	public final void remove(Object item)
	{
		// linear search by equals, removes the first match only
		int index = 0;
		int max = elements.size( );
		for (index = 0; index < max; index++)
		{
			if (elements.elementAt(index).equals(item))
			{
				break;
			}
		}
		// index equals max only when nothing matched; the set is then left unchanged.
		if (index < max)
		{
			elements.remove( index);
		}
	}
	
	//==============================================================
	
	private static void dump()
	{
		// Logs the set after adds, duplicate-free inserts at both ends, and removals.
		NodeSetVector ns = new NodeSetVector(2, (byte)0);
		DebugUtil.log("ns -1:\n" + ns);
		Integer i;
		Iterator I;
		String str = "{";
		for (I = ns.descendingIterator(); I.hasNext(); )
		{
			i = (Integer)I.next();
			str = str + i.toString() + ", ";
		}
		DebugUtil.log( str);
		for (int k = 0; k < 5; k++)
		{
			ns.add(new Integer(k));
		}
		DebugUtil.log("ns 0:\n" + ns);
		str = "{";
		for (I = ns.descendingIterator(); I.hasNext(); )
		{
			i = (Integer)I.next();
			str = str + i.toString() + ", ";
		}
		DebugUtil.log( str);
		ns.add(new Integer(-4));
		ns.add(new Integer(40));
		ns.add(new Integer(20));
		DebugUtil.log("ns 1:\n" + ns);
		str = "{";
		for (I = ns.descendingIterator(); I.hasNext(); )
		{
			i = (Integer)I.next();
			str = str + i.toString() + ", ";
		}
		DebugUtil.log( str);
		ns.remove(new Integer(20));
		ns.remove(new Integer(-4));
		DebugUtil.log("ns 2:\n" + ns);
		str = "{";
		for (I = ns.descendingIterator(); I.hasNext(); )
		{
			i = (Integer)I.next();
			str = str + i.toString() + ", ";
		}
		DebugUtil.log( str);
	}
}
