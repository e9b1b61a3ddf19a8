/*
 * Keeps an ordered, growing list of EventTypeTable entries and orders lists against each other by
 * their onset positions. The constructor adds the first entry, so the array is non-null and
 * non-empty after construction. compareTo puts shorter lists first and compares equal-length lists
 * entry by entry. init turns the entries' onset ticks into a text fragment.
 */
package unnamed;

public class CompositePosition extends ScoreDimension {


    private static String label = "CyPo ";

    /**
     * Grows by one slot on each add and keeps insertion order; compareTo and init both rely on
     * that order.
     */
    public EventTypeTable[] items;

    public CompositePosition(EventTypeTable trailSpace) {
        add(trailSpace);
    }

    @Override
    public int compareTo(Object arg) {
        CompositePosition otherPoint = (CompositePosition) arg;
        EventTypeTable[] itemsSelf = items;
        EventTypeTable[] itemsOther = otherPoint.items;
        int cmpOut = 0;
        if ((cmpOut = itemsSelf.length - itemsOther.length) != 0) {
            return cmpOut;
        }
        for (int i = 0; i < itemsSelf.length; i++) {
            cmpOut = OnsetPosition.dimensionIn(itemsSelf[i]).compareTo(
                    OnsetPosition.dimensionIn(itemsOther[i]));
            if (cmpOut != 0) {
                return cmpOut;
            }
        }
        return 0;
    }

    @Override
    public final String getLabel() {
        return label;
    }

    public final EventTypeTable[] getItems() {
        return items;
    }
    
    public final int size() {
        return items.length;
    }
    
    @Override
    public final Position getPosition() {
        return null;
    }

    /**
     * Returns true only when exactly one entry is held; the assertion requires at least one.
     */
    private boolean collectTimeOption() {
        consistency : {
            assert items.length > 0 : ""; // not empty
            break consistency;
        }
        if (items.length == 1)
            return true;
        return false;
    }
    
    @Override
    public final String init() {
        String msg = ", pos: ";
        EventTypeTable seg = null;
        EventTypeTable[] items = this.items;
        for (int i = 0; i < items.length; i++) {
            seg = items[i];
            OnsetPosition pos = OnsetPosition.dimensionIn(seg);
            Tick tick = pos.ticks;
            msg += Long.toString((tick.ticks));
            if (i < items.length - 1) {
                msg += ", ";
            }
        }
        return msg;
    }
    
    /**
     * Copies the old array into a new one that is one slot longer and puts the new value last, so
     * each add costs time linear in the current size.
     */
    public final void add(EventTypeTable value) {
        if (this.items == null) {
            this.items = new EventTypeTable[1];
            this.items[0] = value;
        } else {
            EventTypeTable[] newItems = 
                new EventTypeTable[items.length + 1];
            for (int i = 0; i < items.length; i++) {
                newItems[i] = items[i];
            }
            newItems[items.length] = value;
            this.items = newItems;
        }
    }
    
    private static void init2() {
    }
}
