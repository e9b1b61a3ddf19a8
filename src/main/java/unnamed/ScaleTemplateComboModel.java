/*
 * Backs a Swing combo box with one item per scale template from ChordScaleLibrary, each wrapped
 * with the owning ScaleEditor's context. reload rebuilds the list, selects the first template and
 * tells every registered listener that the contents changed. Changing the selection on its own
 * sends no event.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public final class ScaleTemplateComboModel implements ComboBoxModel {
    private ArrayList listeners;
    private TemplateItem selected;
    List items;
    private ScaleEditor owner;

    ScaleTemplateComboModel(ScaleEditor owner)
    {
        this.owner = owner;
        // Both lists exist before reload runs, because reload fills items and then walks
        // listeners.
        this.items = new ArrayList();
        this.listeners = new ArrayList(2);
        reload();
    }

    final void reload()
    {
        items.clear();
        List fromLibrary = ChordScaleLibrary.getScaleTemplates();
        for (int i = 0; i < fromLibrary.size(); i++) {
            GenericScaleTemplate template = (GenericScaleTemplate) fromLibrary.get(i);
            TemplateItem item;
            // The first template is cast to TonalityTemplate, so the library must list one first.
            // When the library is empty, no new selection is made and the earlier selected item
            // stays even though the list is now empty.
            if (i == 0)
            {
                TonalityTemplate first = (TonalityTemplate) template;
                item = new TemplateItem(first, owner.getContext());
                setSelectedItem(item);
            }
            else
            {
                item = new TemplateItem(template, owner.getContext());
            }
            items.add(item);
        }
        // Each listener gets one event from 0 to getSize(), with owner.panel.optionCombo as its
        // source.
        for (Object listener : listeners) {
            ((ListDataListener) listener).contentsChanged(new ListDataEvent(owner.panel.optionCombo, 0, 0, getSize()));
        }

    }

    @Override
    public final void setSelectedItem(Object obj) {
        selected = (TemplateItem) obj;
    }

    @Override
    public final Object getSelectedItem() {
        return selected;
    }

    private TemplateItem itemAt(int i) {
        return (TemplateItem) items.get(i);
    }

    @Override
    public final int getSize() {
        return (items.size());
    }

    private void fireContentsChanged()
    {
        for (Object listener : listeners) {
            ((ListDataListener) listener).contentsChanged(new ListDataEvent(owner.panel.optionCombo, 0, 0, getSize()));
        }
    }

    @Override
    public final Object getElementAt(int i) {
        return (TemplateItem) items.get(i);
    }

    @Override
    public final void addListDataListener(ListDataListener llis) {
        listeners.add(llis);
    }

    @Override
    public final void removeListDataListener(ListDataListener llis) {
        listeners.remove(llis);
    }

    public static void printGreeting()
    {
        System.out.println("Hellloooooooooooooooo!!!!!!!!!!!!!!!!!");
    }

    public final void clearItems()
    {
        // Unlike reload, this tells no ListDataListener about the emptied list or the null
        // selection.
        items.clear();
        setSelectedItem(null);
    }
}
