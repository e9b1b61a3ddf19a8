/*
 * Feeds a combo box the twelve root pitch classes that start at a base pitch class, and holds the
 * chosen root. The list can be emptied: reset restores twelve entries and selects the base, while
 * disable or a direct write to the empty flag shows no entries and clears the selection.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.event.ListDataListener;

public final class RootComboModel implements ComboBoxModel {

    private List listeners;
    /**
     * Package-visible so ScaleEditor can empty the list directly; getSize reads it on every call.
     */
    boolean empty;
    private int basePitchClass;
    private PitchClass selItem;
    private ScaleEditor owner;

    public RootComboModel(ScaleEditor owner, int basePitchClass)
    {
        listeners = new ArrayList();
        this.basePitchClass = basePitchClass;
        reset();
    }

    final void reset()
    {
        empty = false;
        PitchClass baseClass = new PitchClass(basePitchClass);
        setSelectedItem(baseClass);
    }

    @Override
    public final void setSelectedItem(Object obj) {
        selItem = (PitchClass) obj;
    }

    @Override
    public final Object getSelectedItem() {
        return selItem;
    }

    private PitchClass rootAt(int i) {
        return (PitchClass.of(basePitchClass + i));
    }

    @Override
    public final int getSize() {
        // Size is fixed at twelve unless the list was emptied.
        return empty ? 0 : 12;
    }

    @Override
    public final Object getElementAt(int i) {
        // Entry i is PitchClass.of(base + i); for example, base 9 and i 4 ask for
        // PitchClass.of(13). The empty flag is not checked here.
        return PitchClass.of(basePitchClass + i);
    }

    @Override
    public final void addListDataListener(ListDataListener llis) {
        listeners.add(llis);
    }

    @Override
    public final void removeListDataListener(ListDataListener llis) {
        listeners.remove(llis);
    }

    public final void disable()
    {
        empty = true;
        setSelectedItem(null);
    }

}
