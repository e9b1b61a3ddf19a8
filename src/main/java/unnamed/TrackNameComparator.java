/*
 * Orders Tune objects by label using String.compareTo; both arguments must be Tunes with non-null
 * labels.
 */
package unnamed;

import java.util.Comparator;

public final class TrackNameComparator
implements Comparator
{
    private static int compareNames(Tune t1, Tune t2)
    { return t1.getLabel().compareTo(t2.getLabel()); }

    public final int compare( Object obj1, Object obj2)
    { 
        Tune track1 = (Tune) obj1;
        Tune track2 = (Tune) obj2;
        return track1.getLabel().compareTo(track2.getLabel()); 
    }
}
