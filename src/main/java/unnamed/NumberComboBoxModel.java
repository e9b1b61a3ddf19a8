package unnamed;

import java.util.ArrayList;

import javax.swing.ComboBoxModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * Implemetation of swing interface 'ComboBoxModel' restricted to displaying
 * the integers 0 to 9, keeping the selection in a ComboBoxHolder.
 * 
 *
 * @see ComboBoxHolder
 */

public final class NumberComboBoxModel implements ComboBoxModel {

	private ArrayList listeners;

	private ComboBoxHolder holder;

	private NumberComboBoxModel(final ComboBoxHolder holder) {
		// The selection lives in the holder, so models sharing one holder share one selection.
		this.holder = holder;

		listeners = new ArrayList();
	}

	/**
	 * Standard implementation.
	 * 
	 * @param listener
	 *            the listener to add
	 */
	@Override
	public final void addListDataListener(final ListDataListener listener) {
		listeners.add(listener);
	}

	/**
	 * Returns the Object (an Integer in this case) at specified index,
	 * according to the (im)plied ordering of the data items.
	 * 
	 * @param index
	 *            The index of the data item in the list ranging from 0 to
	 *            getSize()-1.
	 * 
	 * @return the represented Object
	 */
	@Override
	public final Object getElementAt(final int index) {
		// The index itself is the element, autoboxed to Integer, so index 3 yields 3.
		return index;
	}

	@Override
	public final int getSize() {
		// A fixed size of 10 makes the valid indexes 0 to 9.
		return 10;
	}

	@Override
	public final void removeListDataListener(final ListDataListener listener) {
		listeners.remove(listener);
	}

	@Override
	public final Object getSelectedItem() {
		return holder.value;
	}

	@Override
	public final void setSelectedItem(final Object obj) {
		// Stores the object as given, without checking that it is one of 0 to 9.
		holder.value = obj;
		final ListDataEvent event = new ListDataEvent(this, ListDataEvent.CONTENTS_CHANGED, -1, -1);
		for (final Object listener : new ArrayList(listeners)) {
			((ListDataListener) listener).contentsChanged(event);
		}
	}

}
