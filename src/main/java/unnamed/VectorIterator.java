/*
 * Walks a Vector forward by index, reading its size on every call, so elements appended mid-walk
 * are still visited. reset rewinds to the first element, and next past the end throws
 * NoSuchElementException.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Vector;

public final class VectorIterator implements Iterator {
    int i;
    @SuppressWarnings("rawtypes")
    private Vector v;

    @SuppressWarnings("rawtypes")
    VectorIterator(Vector v) { this.v = v; i = 0; }
    @Override
    public final boolean hasNext() {
        if (i < v.size()) return true;
        return false;
    }
    @Override
    public final Object next() {
        if (i < v.size()) return v.elementAt(i++);
        throw new NoSuchElementException();
    }
    final void reset() { i = 0; }
    @Override
    public final void remove() { DebugUtil.stop(); }
    private static void unsupported() { }
}
