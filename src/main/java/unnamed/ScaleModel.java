/*
 * Combo box model listing track numbers 0 to 9 for the default scale track. It is backed directly
 * by ChordSequencePart's static default rather than a stored selection.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.event.ListDataListener;

final class ScaleModel
	implements ComboBoxModel
{
	private List listDataListeners = new ArrayList();
	private OptionsPanel owner;

	ScaleModel(OptionsPanel owner) {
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

	public final void setSelectedItem(Object anItem) {
		// Index 3 holds the Integer 3, so choosing it sets default scale track 3; a non-Integer
		// item throws ClassCastException.
		ChordSequencePart.setDefaultScaleTrack(
			((Integer)anItem).intValue());
	}

	public final Object getSelectedItem() {
		return ChordSequencePart.getDefaultScaleTrack();
	}

	public final Object getElementAt(int index) {
		return boxValue(index);
	}

}
