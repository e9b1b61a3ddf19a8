/*
 * Backs the event combo box of an EntryEditor. The item list is a snapshot of the event list taken
 * at construction, while the selection lives in the edited ChainEntry rather than in the model.
 * Choosing an item writes its event into the entry and notifies the entry's chain.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.event.ListDataListener;

public final class EventComboModel implements ComboBoxModel {
	
	private List listeners;
	private ArrayList items;
	private EntryEditor data;
	
	public EventComboModel(EntryEditor data, StateEventManager eventList){
		this.data = data;
		listeners = new ArrayList();
		items = new ArrayList();
		for(Iterator i = eventList.iterator(); i.hasNext();){
			items.add(new EventItem(data, (StateRampEvent) i.next()));
		}
	}
	
	@Override
	public final int getSize(){
		return items.size();
	}

	private EventItem getItem(int index){
		return (EventItem) items.get(index);
	}
	

	@Override
	public final void addListDataListener(ListDataListener arg0) {
		listeners.add(arg0);
	}

	@Override
	public final void removeListDataListener(ListDataListener arg0) {
		listeners.remove(arg0);
	}

	@Override
	public final void setSelectedItem(Object item) {
		System.out.println("setSelected top");
		EventItem anItem = (EventItem) item;
		ChainEntry entryToEdit = data.entry;
		assert anItem.event != null : "no event";
		// Writes the field directly instead of calling setEvent, which is why the chain is
		// notified explicitly on the next line.
		entryToEdit.event = anItem.event;
		entryToEdit.jumbler.notifyChanged(true);
	}
	
	private EventItem getCurrentItem(){
		return new EventItem(data, data.entry.event);
		
	}

	@Override
	public final Object getSelectedItem() {
		// Builds a fresh EventItem on each call, so it reflects the entry's event even after it
		// was changed elsewhere.
		return new EventItem(data, data.entry.event);
	}

	@Override
	public final Object getElementAt(int index) {
		return items.get(index);
	}

}
