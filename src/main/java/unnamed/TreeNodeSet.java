/*
 * Backs the node set with one TreeSet, so ordering, contains and remove follow the elements'
 * natural compareTo order. add, get, floor and ceiling work through tailSet and headSet views:
 * tailSet(obj).first() is the least element at or above obj, and headSet(obj).last() the greatest
 * strictly below it. The demo builds {-1, 2, 3, 4} and logs lookups on it.
 */
package unnamed;

import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

public class TreeNodeSet extends AbstractSetOfSets {
    /**
     * No comparator is given, so every element must be comparable to the others by natural order,
     * or TreeSet throws ClassCastException.
     */
    private TreeSet tree = new TreeSet();
    private static final long serialVersionUID = 1L;

    @SuppressWarnings("unchecked")
    @Override
    public final Object add(final Object obj) {
        Object r;
        assert obj != null;
        // An element already equal to obj is returned instead, so callers keep one stored instance
        // per value; only a new element is inserted and returned as itself.
        if ((r = get(obj)) == null) {
            tree.add(obj);
            r = obj;
        }
        return r;
    }
    @Override
    public final Object ceiling(final Object obj) {
        SortedSet result;
        // Smallest element >= obj, or null. In the demo set {-1, 2, 3, 4}, ceiling(5) is null.
        if (!(result = tree.tailSet(obj)).isEmpty()) return result.first();
        return null;
    }
    @Override
    public final void clear() { tree.clear(); }
    @Override
    public final boolean contains(final Object obj) {
        assert obj != null : "no e";
        assert tree != null : "no tree";
        return tree.contains(obj);
    }
    @Override
    public final Object first() { return tree.first(); }
    @Override
    public final Object floor(final Object obj) {
        SortedSet result1, result2;
        result1 = tree.tailSet(obj);
        assert result1 != null;
        // An exact match at the head of tailSet wins; otherwise headSet holds only elements
        // strictly below obj, and its last is the answer. In the demo set, floor(2) gives 2 and
        // floor(5) gives 4.
        if (!result1.isEmpty() && result1.first().equals(obj)) return result1.first();
        if (!(result2 = tree.headSet(obj)).isEmpty()) return result2.last();
        return null;
    }
    @SuppressWarnings("unchecked")
    @Override
    public final Object get(final Object obj) {
        SortedSet result1;
        Object r1;
        assert tree != null;
        // The head of tailSet is the least element >= obj. It is returned only if it also equals
        // obj, so compareTo and equals must agree.
        if (((result1 = tree.tailSet(obj)) != null) && !result1.isEmpty()) {
            if ((r1 = result1.first()).equals(obj)) return r1;
        }
        return null;
    }
    @Override
    public final boolean isEmpty() { return tree.isEmpty(); }
    @SuppressWarnings("unchecked")
    @Override
    public Iterator iterator() { return tree.iterator(); }
    @Override
    public final Object last() { return tree.last(); }
    @SuppressWarnings("unchecked")
    @Override
    public final Iterator descendingIterator() { assert false : "NI"; return null; }
    @Override
    public final void remove(final Object obj) { tree.remove(obj); }
    @Override
    public final int size() { return tree.size(); }
    private static void demo() {
        SortedNodeSet set = new TreeNodeSet();
        // 1 is removed before -1 is added, so the set ends as {-1, 2, 3, 4} and contains(1) logs
        // false.
        set.add(1); set.add(2); set.remove(1); set.add(-1); set.add(3); set.add(4);
        DebugUtil.log(set.toString());
        DebugUtil.log("has 1: " + set.contains(1));
        DebugUtil.log("first: " + set.first());
        DebugUtil.log("last: " + set.last());
        DebugUtil.log("floor 2: " + set.floor(2));
        DebugUtil.log("floor 5: " + set.floor(5));
        DebugUtil.log("ceiling 5: " + set.ceiling(5));
        DebugUtil.log("get 3: " + set.get(3));
        for (int i = -2; i < 7; i++) DebugUtil.log("contains " + i + ": " + set.contains(i));
    }
}
