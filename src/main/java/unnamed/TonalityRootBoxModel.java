/*
 * Combo box model offering twelve pitch classes, starting at rootOffset, as choices for the
 * tonality root held in the owner's ModalTonality. Selecting an entry converts its pitch to a
 * degree stored as the root, then refreshes the owner's controls and listeners. The shown
 * selection is the root pitch as the model spells it.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.event.ListDataListener;

/** The model representing the contents of the tonality root combo box.
 */
public final class TonalityRootBoxModel implements ComboBoxModel {

	private List listeners;
	private NoteSelectorPanel owner;
	/**
	 * When set, getSize reports 0, so the box lists no entries.
	 */
	private boolean disabled;
	private int rootOffset;
	public TonalityRootBoxModel(NoteSelectorPanel owner, int rootOffset) {
		this.owner = owner;
		listeners = new ArrayList();
		this.rootOffset = rootOffset;
	}

	public final int getSize() {
		if(disabled) return 0;
		else return 12;
	}
	/**
	 * Entry i is the pitch class numbered i + rootOffset; with rootOffset 3, entry 0 is
	 * PitchClass.of(3).
	 */
	private PitchClass rootAt(final int i) {
		return PitchClass.of(i + rootOffset);
	}
	public final void addListDataListener(final ListDataListener arg0) {
		listeners.add(arg0);
	}

	public final void removeListDataListener(final ListDataListener arg0) {
		listeners.remove(arg0);
	}

	public final void setSelectedItem(final Object anItem) {
		final PitchClass pc = (PitchClass) anItem;
		ModalTonality mod = owner.model;
		System.out.println("setTonalityRoot, old genericRoot: " + mod.root);
		// The root is stored as a degree of the current tonality rather than as a pitch value.
		final int generic = mod.degreeOf(pc.getValue());
		mod.root = generic;
		System.out.println("setTonalityRoot, new genericRoot: " + mod.root);
		System.out.println("RootBoxModel, new tonality set, generic: : " + owner.model.root);
		NoteSelectorPanel.updateControls(owner);
		owner.notifyListeners();
	}

	/**
	 * Rebuilds the shown item from the stored root on every call, so it follows changes made to
	 * the model elsewhere.
	 */
	public final Object getSelectedItem() {
		return owner.model.spellPitch(owner.model.getRoot().getValue());
	}
	private void disable() {disabled = true;}
	public final Object getElementAt(final int i) {return rootAt(i);}

}
