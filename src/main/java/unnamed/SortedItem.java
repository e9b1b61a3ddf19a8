package unnamed;

// marker interface for comparable items
public interface SortedItem extends Comparable
{
	
}
