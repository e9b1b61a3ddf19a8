package unnamed;

import java.util.ArrayList;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * A combo box model whose choices are the PositionPreference.options() array and whose selection
 * lives in the editor's settings, not in the model. Choosing a different item writes it to the
 * settings, sets the tune's context flag and notifies each listener. Choosing the current item
 * does nothing.
 */
public final class PositionComboModel implements ComboBoxModel{
    
    private PositionPreferenceEditor ppk;
    private List listeners;

    public PositionComboModel(PositionPreferenceEditor thisInstance) {
        ppk=thisInstance;
        listeners=new ArrayList();
    }

    @Override
    public final int getSize() {
        return PositionPreference.options().length;
    }

    @Override
    public final Object getElementAt(int i) {
        return PositionPreference.options()[i];
    }

    @Override
    public final void addListDataListener(ListDataListener l) {
        listeners.add(l);
    }

    @Override
    public final void removeListDataListener(ListDataListener l) {
        listeners.remove(l);
    }

    @Override
    public final void setSelectedItem(Object anItem) {
        PositionPreference source=(PositionPreference)anItem;
        ChordSequencePart settings = ppk.settings;
        // This compares references, so choosing the current item again sets no flag and sends no
        // event.
        if (source!=settings.positionPreference)
        {
            settings.positionPreference=source;
            settings.getTune().setContextFlag(true);
            // An index range of -1 to -1 signals that the selection changed rather than the list
            // entries.
            ListDataEvent e=new ListDataEvent(this, ListDataEvent.CONTENTS_CHANGED, -1, -1);
            // Listeners are notified from the last one added back to the first.
            for (int i=listeners.size()-1; i>=0; i--)
                ((ListDataListener)listeners.get(i)).contentsChanged(e);
        }
    }

    @Override
    public final Object getSelectedItem() {
        // The selection is read from the settings each time, so changes made elsewhere show up
        // here.
        return ppk.settings.positionPreference;
    }

}
