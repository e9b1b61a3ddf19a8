/*
 * Exposes a caller's list of SonPart entries to a JList. The list is held by reference and not
 * copied, so reorders made elsewhere show up on the next read. Listeners learn of such changes
 * only when fireContentsChanged is called.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public final class TrackListModel implements ListModel {

    private ProjectContext controller;

    private List listeners = new ArrayList();

    private List items;

    public TrackListModel(ProjectContext controller, List items) {
        this.items = items;
    }

    public final void fireContentsChanged() {
        // One event spans the whole range from 0 to the current size, so listeners reread every
        // row.
        ListDataEvent e = new ListDataEvent(this, 0, 0, getSize());
        for (Object l : listeners) {
            ((ListDataListener) l).contentsChanged(e);

        }
    }

    @Override
    public final int getSize() {
        return this.items.size();
    }

    private SonPart getItem(int index) {
        SonPart item = ((SonPart) items.get(index));

        return item;
    }

    @Override
    public final void addListDataListener(ListDataListener l) {
        this.listeners.add(l);
    }

    @Override
    public final void removeListDataListener(ListDataListener l) {
        this.listeners.remove(l);
    }

    @Override
    public final Object getElementAt(int index) {

        // Each entry is cast to SonPart, so a list holding any other type fails here with a
        // ClassCastException.
        return (SonPart) items.get(index);
    }

}
