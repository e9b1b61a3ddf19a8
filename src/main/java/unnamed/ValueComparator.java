/*
 * Comparator that orders Connection objects by ascending dSq and reports both compared values to
 * its SparseNetwork owner through updateRange on every call, so a sort feeds each value to the
 * owner repeatedly.
 */
package unnamed;

import java.util.Comparator;

final class ValueComparator
    implements Comparator {

    private ValueComparator(SparseNetwork owner) {
        super();
        this.owner = owner;
    }

    private int compareValues(Connection a, Connection b) {
        double dA = a.dSq;
        double dB = b.dSq;
        owner.updateRange(dA);
        owner.updateRange(dB);
        double c = dA - dB;
        if (c < 0.0D)
            return -1;
        if (0.0D < c)
            return 1;
        else
            return 0;
    }

    @Override
    public final int compare(Object o1, Object o2) {
        Connection a = (Connection) o1;
        Connection b = (Connection) o2;
        double dA = a.dSq;
        double dB = b.dSq;
        owner.updateRange(dA);
        owner.updateRange(dB);
        // A NaN dSq makes both tests false, so it compares equal to everything.
        double c = dA - dB;
        if (c < 0.0D)
            return -1;
        if (0.0D < c)
            return 1;
        else
            return 0;
    }

    private SparseNetwork owner;
}
