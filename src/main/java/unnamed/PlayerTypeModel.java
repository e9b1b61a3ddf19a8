package unnamed;

import java.util.ArrayList;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.event.ListDataListener;

/**
 * Combo box model offering every PlayerType constant in declaration order, starting with
 * Polyphonic selected. Listeners are stored in a list, and selection is read back either as an
 * Object or typed through getSelectedType.
 */
final class PlayerTypeModel implements ComboBoxModel {

        private unnamed.PlayerPanel owner;

        PlayerType selectedType = PlayerType.Polyphonic;

        private List listeners;

        PlayerTypeModel(final PlayerPanel owner) {
                listeners = new ArrayList();
        }

        @Override
        public final int getSize() {
                return PlayerType.values().length;
        }

        private static PlayerType typeAt(final int index) {
                PlayerType type = PlayerType.values()[index];
                return type;
        }

        @Override
        public final void addListDataListener(final ListDataListener l) {
                listeners.add(l);
        }

        @Override
        public final void removeListDataListener(final ListDataListener l) {
                listeners.remove(l);
        }

        @Override
        public final void setSelectedItem(final Object anItem) {
                selectedType = (PlayerType) anItem;
        }

        @Override
        public final Object getSelectedItem() {
                return selectedType;
        }

        public final PlayerType getSelectedType() {
                return selectedType;
        }

        @Override
        public final Object getElementAt(final int index) {
                // Indexes the enum's values array, so any index outside 0 to getSize() - 1 throws
                // ArrayIndexOutOfBoundsException.
                return PlayerType.values()[index];
        }

}
