/*
 * Supplies the row-length combo box with bar-count options taken from the cycle signature's
 * cumulative cycles, and writes each chosen value straight back into the owning panel's song. The
 * combo reads options and selection through the ComboBoxModel methods. rebuildOptions refreshes
 * the list and, once the owner's combo exists, sends one contents-changed event to each registered
 * listener.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/** Combo-box model for bars per row value */
final class BarsPerRowModel implements ComboBoxModel {
	private static final long serialVersionUID = 1;
	
	/**
	 * Filled by combo boxes registering themselves; notified only from rebuildOptions.
	 */
	private List listeners;
	
	/**
	 * Every entry is cast to Long when read, so the list must hold only Long values.
	 */
	private List barOptions;
	
	private Long selectedBars;
	
	private ChordDisplayPanel owner;
	
	public BarsPerRowModel(ChordDisplayPanel panel, ChordSequencePart csPart) {
		this.owner = panel;
		this.listeners = new ArrayList(1);		
		this.barOptions = new ArrayList(5);
		// The owner's song must already be set, because setSelectedItem reads it during this call.
		rebuildOptions(csPart);
	}
	
	/** Regenerate combo-box options and select as per input */
	void rebuildOptions(ChordSequencePart csPart) {
		this.barOptions.clear();
		
		// Select the stored bars-per-row value
		setSelectedItem(csPart.barsPerRow);
		this.barOptions.addAll(csPart.getCycleSignature().getCumulativeCycles());
		
		// During construction from ChordDisplayPanel the combo is still null, so no event is sent
		// then.
		if (this.owner.rowLengthBox != null) {
			ListDataEvent changeEvent = new ListDataEvent(this.owner.rowLengthBox,
				ListDataEvent.CONTENTS_CHANGED, 0, getSize());
			Iterator listenerIterator = this.listeners.iterator();
			while (listenerIterator.hasNext()) {
				ListDataListener listener = (ListDataListener) listenerIterator
						.next();
				listener.contentsChanged(changeEvent);
			}	
		}
	}
	
	public final void setSelectedItem(Object object) {
		// The argument must be a non-null Long, since it is cast and then unboxed below.
		this.selectedBars = (Long) object;
		ChordSequencePart csPart = this.owner.song;
		long selected = this.selectedBars.longValue();
		// Only a real change is stored and marks the tune through setContextFlag(true);
		// reselecting the stored value leaves both untouched.
		if (selected != csPart.barsPerRow) {
			csPart.barsPerRow = selected;
			csPart.getTune().setContextFlag(true);
		}
	}
	
	/**
	 * Returns the selected number of bars per row.
	 */
	public final long getSelectedBars() {
		Object selected = getSelectedItem();
		Long selectedLong = (Long) selected;
		return selectedLong.longValue();
	}
	
	public final int getSize() {
		return this.barOptions.size();
	}
	
	public final Object getElementAt(int index) {
		return optionAt(index);
	}
	
	private Long optionAt(int index) {
		return (Long) barOptions.get(index);
	}

	public final void addListDataListener(ListDataListener listener) {
		this.listeners.add(listener);
	}

	public final void removeListDataListener(ListDataListener listener) {
		this.listeners.remove(listener);
	}
	
	public final Object getSelectedItem() {
		return this.selectedBars;
	}
}
