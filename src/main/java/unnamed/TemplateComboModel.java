/*
 * Serves ChordEditor's template combo straight from the library and relays change notices to the
 * registered listeners. Nothing here fires automatically: changing the selection or the library
 * sends no event. Callers must use fireContentsChanged, or ChordEditor's identical loops, after
 * templates change.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * Combo model that keeps no copy of the templates. Size and elements are read from
 * ChordScaleLibrary on each call. The selection lives in the owner's selectedTemplate, so the
 * editor and the combo share one value.
 */
public final class TemplateComboModel implements ComboBoxModel {
    /**
     * Supplies the templateBox used as the event source and the selectedTemplate field the
     * selection lives in.
     */
    final ChordEditor owner;
    /**
     * ChordEditor reads this list directly and notifies each listener itself.
     */
    List listeners;

    public TemplateComboModel(ChordEditor owner) {
        this.owner = owner;

        listeners = new ArrayList();
    }

    @Override
    public final int getSize() {
        List templates;
        templates = ChordScaleLibrary.getChordTemplates();

        int count;
        count = templates.size();

        return count;
    }

    private static ChordTemplate getTemplate(int i) {
        List templates;
        templates = ChordScaleLibrary.getChordTemplates();

        ChordTemplate item;
        item = (ChordTemplate)templates.get(i);

        return item;
    }

    @Override
    public final void addListDataListener(ListDataListener listener) {
        listeners.add(listener);
    }

    @Override
    public final void removeListDataListener(ListDataListener listener) {
        listeners.remove(listener);
    }

    @Override
    public final void setSelectedItem(Object selectedItem) {
        // Casts straight to ChordTemplate, so null clears the selection.
        owner.selectedTemplate = (ChordTemplate)selectedItem;
    }

    @Override
    public final Object getSelectedItem() {
        return owner.selectedTemplate;
    }

    public final void fireContentsChanged() {
        List<ListDataListener> ll;
        ll = listeners;

        for (ListDataListener l: ll) {
            ChordEditor ce;
            ce = owner;

            JComboBox tb2;
            tb2 = ce.templateBox;

            int count;
            count = getSize();

            ListDataEvent event2;
            // Reports the whole range from 0 to the current size as changed, so the combo re-reads
            // every entry.
            event2 = new ListDataEvent(tb2, 0,0, count);

            l.contentsChanged(event2);
        }
    }

    @Override
    public final Object getElementAt(int i) {
        // The index is used directly on the library list, which is fetched again on every call.
        List templates;
        templates = ChordScaleLibrary.getChordTemplates();

        ChordTemplate item;
        item = (ChordTemplate)templates.get(i);

        return item;
    }

}
