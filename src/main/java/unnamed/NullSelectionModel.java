/*
 * Acts as a ListSelectionModel that never holds a selection. Every setter, interval change and
 * listener registration is ignored, so no listener is ever told of a change. Queries return fixed
 * values: min and max give -1, anchor and lead give 0, no index is selected, and the selection is
 * always empty.
 */
package unnamed;

import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionListener;

public final class NullSelectionModel implements ListSelectionModel {

	public final void setSelectionInterval(int index0, int index1) {

	}

	public final void addSelectionInterval(int index0, int index1) {

	}

	public final void removeSelectionInterval(int index0, int index1) {

	}

	/**
	 * Min and max index getters report -1 and isSelectedIndex is always false.
	 */
	public final int getMinSelectionIndex() {
		return -1;
	}

	public final int getMaxSelectionIndex() {
		return -1;
	}

	public final boolean isSelectedIndex(int index) {
		return false;
	}

	public final int getAnchorSelectionIndex() {
		// Anchor and lead report 0, unlike min and max, which report -1.
		return 0;
	}

	public final void setAnchorSelectionIndex(int index) {

	}

	public final int getLeadSelectionIndex() {
		return 0;
	}

	public final void setLeadSelectionIndex(int index) {

	}

	public final void clearSelection() {

	}

	/**
	 * Reports an empty selection, as no index reports selected.
	 */
	public final boolean isSelectionEmpty() {
		return true;
	}

	public final void insertIndexInterval(int index, int length, boolean before) {

	}

	public final void removeIndexInterval(int index0, int index1) {

	}

	public final void setValueIsAdjusting(boolean valueIsAdjusting) {

	}

	public final boolean getValueIsAdjusting() {
		// The model never reports that its value is adjusting, since no change ever occurs.
		return false;
	}

	public final void setSelectionMode(int selectionMode) {

	}

	public final int getSelectionMode() {
		// 0 equals ListSelectionModel.SINGLE_SELECTION, even though setSelectionMode ignores its
		// argument.
		return 0;
	}

	public final void addListSelectionListener(ListSelectionListener x) {

	}

	public final void removeListSelectionListener(ListSelectionListener x) {

	}

}
