/*
 * A fixed ListModel over four strings. Listeners are stored but never notified, since the array
 * never changes.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import javax.swing.ListModel;
import javax.swing.event.ListDataListener;

public final class StringListModel implements ListModel {

	private String[] items = new String[] {"alla", "balla", "calla", "dalla"} ; 
	private List listeners = new ArrayList();
	
	public final void removeListDataListener(ListDataListener listener) {
		this.listeners.remove(listener);
		
	}


	public final int getSize() {
		return items.length ;
	}


	public final Object getElementAt(int index) {
		// Out-of-range indices throw ArrayIndexOutOfBoundsException.
		return items [ index ] ; 
	}


	public final void addListDataListener(ListDataListener listener) {
		this.listeners.add(listener);
	}

}
