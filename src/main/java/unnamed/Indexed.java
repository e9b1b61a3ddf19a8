/*
 * Exposes an integer position that IndexComparator sorts by.
 */
package unnamed;

public interface Indexed {
	public int getIndex();
}
