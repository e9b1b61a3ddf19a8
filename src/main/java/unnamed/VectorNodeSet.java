/*
 * Holds the set in a Vector kept in ascending compareTo order. add and remove build a new Vector
 * and swap it in: add copies the smaller elements, the new one, then the rest, and remove copies
 * all elements not equal to obj. ceiling and floor first test the far end element to rule out a
 * missing answer, then scan linearly from the low or high end. The demo fills two sets of Integers
 * and logs their difference and subsets.
 */
package unnamed;

import java.util.Iterator;
import java.util.Vector;

/**
 * Keeps elements sorted ascending by compareTo. Membership and lookup use equals through linear
 * Vector searches.
 */
class VectorNodeSet extends AbstractSetOfSets {
    VectorIterator cursor;
    /**
     * Initial capacity 1, growing one slot at a time; add and remove replace this Vector rather
     * than growing it.
     */
    Vector elements = new Vector(1, 1);

    VectorNodeSet() { }

    @SuppressWarnings("unused")
    private VectorNodeSet(AbstractSetOfSets source) {
        this();
        // Copying through add sorts the source's elements and drops any equal to one already
        // added.
        for (Object o : source) add(o);
    }

    @SuppressWarnings("unchecked")
    @Override
    public final Object ceiling(final Object obj) {
        int i;
        if ((i = elements.size()) == 0) return null;
        // If the last, largest element is below obj, no element is >= obj.
        if (((Comparable) elements.lastElement()).compareTo(obj) < 0) return null;
        @SuppressWarnings("rawtypes")
        Iterator e = elements.iterator();
        // The iterator also starts at the first element, so its first next() rereads it. With {-8,
        // -4, 20, 40}, ceiling(0) steps -8, -8, -4, 20 and returns 20.
        Comparable elem = (Comparable) elements.firstElement();
        while (e.hasNext() && (elem.compareTo(obj) < 0)) elem = (Comparable) e.next();
        return elem;
    }
    @Override
    public final boolean contains(Object obj) { return elements.contains(obj); }
    @Override
    public final boolean isEmpty() { return elements.isEmpty(); }
    @SuppressWarnings("unchecked")
    @Override
    public final Object floor(final Object obj) {
        int i;
        if ((i = elements.size()-1) < 0) return null;
        // If the first, smallest element is above obj, no element is <= obj.
        if (((Comparable) elements.firstElement()).compareTo(obj) > 0) return null;
        Comparable elem = (Comparable) elements.elementAt(i);
        while ((i >= 0) && (elem.compareTo(obj) > 0)) elem = (Comparable) elements.elementAt(i--);
        return elem;
    }
    @SuppressWarnings("unchecked")
    @Override
    public final Object get(final Object obj) {
        int i;
        if ((i = elements.indexOf(obj)) < 0) return null;
        return elements.elementAt(i);
    }
    @Override
    public final Object first() { return elements.firstElement(); }
    @SuppressWarnings("unchecked")
    @Override
    public Iterator iterator() { return elements.iterator(); }
    @SuppressWarnings("unchecked")
    @Override
    public Iterator descendingIterator() {
        DebugUtil.stopWithMessage("The only nodeSet with myIterator is NodeSetVectorFix");
        return null;
    }
    @Override
    public final Object last() { return elements.lastElement(); }
    /**
     * successor and predecessor find obj by equals and step one position; each returns null when
     * obj sits at that end or is absent.
     */
    @SuppressWarnings("unused")
    private Object successor(final Object obj) {
        if (obj.equals(elements.lastElement())) return null;
        int i;
        if ((i = elements.indexOf(obj)) < 0) return null;
        return elements.elementAt(i+1);
    }
    @SuppressWarnings("unused")
    private Object predecessor(final Object obj) {
        if (obj.equals(elements.firstElement())) return null;
        int i;
        if ((i = elements.indexOf(obj)) < 0) return null;
        return elements.elementAt(i-1);
    }
    @Override
    public final int size() { return elements.size(); }
    private String dump() {
        String s = "{";
        // Logs the size on every call, then joins elements with ", " inside braces, giving e.g.
        // {-8, -4, 20, 40}.
        DebugUtil.log("NodeSetVector.toString, size: " + elements.size());
        for (int i = 0; i < elements.size(); i++) {
            if (i > 0) s += ", ";
            Object o = elements.elementAt(i);
            assert o != null : "Obj is null!";
            s += o.toString();
        }
        return s + "}";
    }
    @SuppressWarnings("unchecked")
    @Override
    public Object add(final Object obj) {
        assert obj != null : "NodeSetVector.add: null is not allowed.";
        // An equal element already present is returned in place of obj, and nothing is inserted.
        if (contains(obj)) return get(obj);
        int size = elements.size();
        int i = 0;
        Vector v = new Vector(size+1, 1);
        while ((i < size) && (((Comparable) elements.elementAt(i)).compareTo(obj) < 0)) v.add(elements.elementAt(i++));
        v.add(obj);
        // i now counts the inserted slot, so i-1 below maps each new index back to the old one.
        ++i; ++size;
        while (i < size) v.add(elements.elementAt(i++-1));
        elements = v;
        return obj;
    }
    @Override
    public final void clear() { elements.clear(); }
    @SuppressWarnings("unchecked")
    @Override
    public void remove(final Object obj) {
        // Presence is tested with equals, and elements equal to obj are left out of the copy.
        if (contains(obj)) {
            // contains succeeded, so there is at least one element and the capacity size-1 is not
            // negative.
            Vector v = new Vector(elements.size()-1, 1);
            Iterator i = iterator();
            Object o;
            while (i.hasNext()) if (!(o = i.next()).equals(obj)) v.add(o);
            elements = v;
        }
    }
    /**
     * Drops the element at the highest index, which is the largest under the sort order.
     */
    private void removeLast() { elements.remove(elements.size()-1); }
    private static void demo() {
        SortedNodeSet ns = new VectorNodeSet();
        // The values go in out of order; add places each, so ns logs as {-8, -4, 20, 40}.
        ns.add(new Integer(-4));
        ns.add(new Integer(40));
        ns.add(new Integer(20));
        ns.add(new Integer(-8));
        DebugUtil.log("ns: " + ns.toString());
        SortedNodeSet s = new VectorNodeSet();
        s.add(new Integer(-4));
        s.add(new Integer(-8));
        s.add(new Integer(8));
        DebugUtil.log("s: " + s.toString());
        DebugUtil.log("ns.minus (s): " + ns.minus(s));
        SortedNodeSet ns2 = ns.subsets();
        DebugUtil.log("Subsets: to ns" + ns);
        for (SortedNodeSet s3 : (Iterable<SortedNodeSet>) ns2) DebugUtil.log(s3.toString());
    }
}
