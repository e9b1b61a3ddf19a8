/*
 * Contract for an ordered node collection. It offers lookup by a probe object through contains and
 * get, navigation through first, last, floor, ceiling and both iteration orders, and set algebra.
 * Elements are raw Objects that callers cast.
 */
package unnamed;

import java.util.Iterator;

public interface SortedNodeSet extends Comparable, Iterable {
    Object add(Object obj);
    void addAll(SortedNodeSet nodeSet);
    Object ceiling(Object obj);
    void clear();
    boolean contains(Object obj);
    Object first();
    Object floor(Object obj);
    Object get(Object obj);
    SortedNodeSet union(final SortedNodeSet ns);
    SortedNodeSet subsets();
    boolean isEmpty();
    boolean isSubsetOf(final SortedNodeSet s);
    Iterator iterator();
    Object last();
    SortedNodeSet minus(final SortedNodeSet s);
    Iterator descendingIterator();
    void remove(Object obj);
    int size();
    String toString();
}
