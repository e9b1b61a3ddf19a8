/*
 * Backs the cable combo box of a ConnectionEditorPanel. The items are the given MidiCable list,
 * read by index. The selection lives in the panel's connection rather than in this model: choosing
 * a cable writes it into the connection's connector, and reading the selection asks the
 * connection.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

final class CableListModel implements ComboBoxModel {

	private List cables;

	private List listeners;

	private ConnectionEditorPanel panel;
	
	public CableListModel( ConnectionEditorPanel panel, List cables ) {
		this.panel = panel;
		this.listeners = new ArrayList();
		this.cables = cables;
	}

	public final int getSize() {
		return cables.size();
	}

	private MidiCable getCable(int index) {
		return (MidiCable) cables.get(index);
	}

	public final void addListDataListener(ListDataListener l) {
		listeners.add(l);
	}

	public final void removeListDataListener(ListDataListener l) {
		listeners.remove(l);
	}

	public final void setSelectedItem(Object object) {
		MidiCable cable = (MidiCable) object;
		panel.connection.connector = cable;
		// In the Swing combo convention, CONTENTS_CHANGED with indices -1, -1 signals a selection
		// change, so each listening combo re-reads getSelectedItem.
		ListDataEvent event = new ListDataEvent(this, ListDataEvent.CONTENTS_CHANGED, -1, -1);
		for (int i = 0; i < listeners.size(); i++) {
			((ListDataListener) listeners.get(i)).contentsChanged(event);
		}
	}

	public final Object getSelectedItem() {
		return panel.connection.getCable();
	}

	public final Object getElementAt(int index) {
		return (MidiCable) cables.get(index);
	}
	
}
