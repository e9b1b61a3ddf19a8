/*
 * Combo box model whose elements are the integers 0 to 9 and whose selection is
 * ChordSequencePart's static default track count, so every instance of this model and every reader
 * of that count see one shared value.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.event.ListDataListener;

// Offers the track numbers 0 to 9 for the default admin track
final class DefaultAdminTrackModel
	implements ComboBoxModel
{
	private List listDataListeners = new ArrayList();
	private OptionsPanel owner;

	DefaultAdminTrackModel(OptionsPanel owner) {
	}

	public final int getSize() {
		return 10;
	}

	private static Integer boxValue(int x) {
		return x;
	}

	public final void addListDataListener(ListDataListener listener) {
		listDataListeners.add(listener);
	}

	public final void removeListDataListener(ListDataListener l) {
		listDataListeners.remove(l);
	}

	/**
	 * The item must be an Integer, such as one given by getElementAt; any other type fails the
	 * cast.
	 */
	public final void setSelectedItem(Object anItem) {
		ChordSequencePart.setDefaultTrackCount(
			((Integer)anItem).intValue());
	}

	public final Object getSelectedItem() {
		return ChordSequencePart.getDefaultTrackCount();
	}

	public final Object getElementAt(int index) {
		return boxValue(index);
	}

}
