/*
 * Combo box model listing seven Mode entries by index. The selection lives in the owner's
 * ModalTonality, so choosing a mode rewrites that model, refreshes the panel's controls and then
 * notifies the owner's listeners.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.event.ListDataListener;

public final class ScaleBoxModel implements ComboBoxModel {
	private List listeners;
	private NoteSelectorPanel owner;
	public ScaleBoxModel(final NoteSelectorPanel owner) {
		this.owner = owner;
		listeners = new ArrayList();
	}
	/**
	 * Seven entries, taken by index from Mode.
	 */
	public final int getSize() {
		return 7;
	}
	private static Mode modeAt(final int i) {
		return Mode.fromIndex(i);
	}

	public final void addListDataListener(final ListDataListener arg0) {
		listeners.add(arg0);
	}
	public final void removeListDataListener(final ListDataListener arg0) {
		listeners.remove(arg0);
	}
	public final void setSelectedItem(final Object anItem) {
		final Mode toSet = (Mode) anItem;
		ModalTonality mod = owner.model;
		if(toSet == null)
			throw new NullPointerException();
		// keep the root in place relative to the new mode
		final int shift = (12 + mod.mode.semitones - toSet.semitones) % 12;
		// The shift above adds 12 to keep the result non-negative: going from a mode with
		// semitones 0 to one with 2 gives (12 + 0 - 2) % 12 = 10.
		mod.mode = toSet;
		mod.transpose(shift);

		NoteSelectorPanel.updateControls(owner);
		owner.notifyListeners();
	}	public final Object getSelectedItem() {
		return owner.model.mode;
	}
	public final Object getElementAt(final int i) {
		return modeAt(i);
	}
}
