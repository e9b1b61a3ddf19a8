/*
 * Static builders for SortedNodeSet. All except createSetWithCapacity return a new TreeNodeSet
 * filled by add in source order; createSetWithCapacity returns a NodeSetVector sized by c. How
 * duplicates are treated is left to add.
 */
package unnamed;

import java.util.Collection;
import java.util.Iterator;

public final class NodeSetFactory {
    public static SortedNodeSet createSet() { return new TreeNodeSet(); }
    public static SortedNodeSet createSetWithCapacity(int c) { return new NodeSetVector(c); }
    public static SortedNodeSet copyOf(final SortedNodeSet old) {
        SortedNodeSet ns = new TreeNodeSet();
        for (Object o : old) ns.add(o);
        return ns;
    }
    public static SortedNodeSet fromArray(Object[] o) {
        SortedNodeSet s = new TreeNodeSet();
        for (int i = 0; i < o.length; i++) s.add(o[i]);
        return s;
    }
    @SuppressWarnings("rawtypes")
    private static SortedNodeSet fromCollection(Collection c) {
        SortedNodeSet ns = new TreeNodeSet();
        Iterator i = c.iterator();
        while (i.hasNext()) ns.add(i.next());
        return ns;
    }
}
