package unnamed;

import java.util.Iterator;

/**
 * Sets are ordered first by size and then element by element, and equals agrees with compareTo.
 */
public abstract class AbstractSetOfSets implements SortedNodeSet
{
	@Override
	public final void addAll(SortedNodeSet set)
	{
		for (Iterator i = set.iterator(); i.hasNext();)
		{
			Object object = i.next();
			add(object);
		}
	}

	/**
	 * Compares the size of the two and then the values.
	 */
	private int compareSets(SortedNodeSet other)
	{
		int result;
		// Example: {1, 5} sorts before {0, 1, 2} because it is smaller.
		if ((result = size() - other.size()) != 0)
		{
			return result;
		}
		
		// The sizes are equal at this point, so both iterators run out together.
		for (Iterator i = other.iterator(), j = iterator(); j.hasNext();)
		{
			Comparable c1 = (Comparable) j.next();
			Object c2 = i.next();
			if ((result = c1.compareTo(c2)) != 0)
			{ return result; }
		}
		return 0;
	}
	
	@Override
	public boolean equals(Object obj)
	{
		// An argument that is not a SortedNodeSet throws ClassCastException.
		return compareSets((SortedNodeSet) obj) == 0;
	}

	/**
	 * Produces the union of this set and the other set.
	 */
	@Override
	public final SortedNodeSet union(SortedNodeSet other)
	{
		SortedNodeSet result = new TreeNodeSet();
		for (Object object : this)
		{
			if (contains(object) || other.contains(object))
			{
				result.add(object);
			}
		}
		result.addAll(other);
		return result;
	}

	/**
	 * Example:
	 * {1, 2}
	 * ->
	 * {}
	 * {1}
	 * {2}
	 * {1, 2}
	 */
	@Override
	@SuppressWarnings("unchecked")
	public final SortedNodeSet subsets()
	{
		// Each element doubles the collection, so n elements give 2^n subsets; {1, 2} gives 4.
		SortedNodeSet result = new TreeNodeSet();
		result.add(new TreeNodeSet());

		for (Iterator i = iterator(); i.hasNext();)
		{
			SortedNodeSet tree2Set = new TreeNodeSet();
			
			Object object = i.next();

			TreeNodeSet single = new TreeNodeSet();
			single.add(object);
			tree2Set.add(single);

			// every subset found so far, extended by the current element
			for (Object subset : result)
			{
				SortedNodeSet tree2 = NodeSetFactory.copyOf((SortedNodeSet) subset);
				tree2.add(object);
				tree2Set.add(tree2);
			}
		
			// New subsets are gathered separately and added only after the loop, so result is not
			// changed while it is being iterated.
			result.addAll(tree2Set);
		}
		return result;
	}

	/**
	 * Returns true if every element of this set is contained by other
	 */
	@Override
	public final boolean isSubsetOf(SortedNodeSet set)
	{
		for (Object object : this)
		{
			if (set.contains(object) == false)
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns all elements in this set except those in the other set.
	 */
	@Override
	public final SortedNodeSet minus(SortedNodeSet set)
	{
		SortedNodeSet result = new TreeNodeSet();
		for (Object object : this)
		{
			if (set.contains(object) == false)
			{
				result.add(object);
			}
		}
		return result;
	}

	@Override
	public String toString()
	{
		String result = "{";
		int i = 0;
		for (Object object : this)
		{
			if (i++ > 0)
			{
				result += ", ";
			}
			result += object;
		}
		return result += "}";
	}

	@Override
	public int compareTo(Object o)
	{
		return compareSets((SortedNodeSet) o);
	}

}
