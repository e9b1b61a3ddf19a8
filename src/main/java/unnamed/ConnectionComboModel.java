package unnamed;

import java.util.ArrayList;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * Size and elements come straight from the manager's connections list. The selection is its
 * defaultConnection.
 */
final class ConnectionComboModel 
    implements 
    ComboBoxModel {

    private Workbench host;
    private MidiOutManager connection;
    private MidiConnectionPanel panel;
    private List listeners;
    
    public ConnectionComboModel(MidiConnectionPanel p,
	    MidiOutManager c, Workbench h) {
	this.host = h;
	this.connection = c;
	listeners = new ArrayList();
    }

    private Workbench getHost() {
	return host;
    }

    public final void addListDataListener(ListDataListener arg0) {
	// A listener already registered is not added twice.
	if (! listeners.contains(arg0))
	    listeners.add(arg0);
    }

    private MidiDeviceConnection getItem(int i) {
	return (MidiDeviceConnection)connection.connections.get(i);
    }

    
    public final Object getSelectedItem() {
	return connection.defaultConnection;
    }

    public final int getSize() {
	return connection.connections.size();
    }

    public final void removeListDataListener(ListDataListener arg0) {
	listeners.remove(arg0);
    }

    public final Object getElementAt(int i) {
	return connection.connections.get(i);
    }

    /**
     * Writes to host.midiOut2, not to the manager given to the constructor. arg0 must be a
     * MidiDeviceConnection or a ClassCastException follows. Playback stops for the switch and resumes
     * only if it was running. Listeners hear of the change after the new default is set.
     */
    public final void setSelectedItem(Object arg0) {
	Workbench t = host; 
	MidiDeviceConnection c = 
	    (MidiDeviceConnection)arg0;
	boolean wasPlaying = t.stopIfPlaying();
	MidiOutManager tx = t.midiOut2;	    
	tx.defaultConnection = c;
	if (tx.listeners != null) {
	    for (Object o: tx.listeners) {
		ConnectionListener d = (ConnectionListener) o;
		d.connectionChanged(tx.defaultConnection);
	    }
	}
	ListDataEvent e = new ListDataEvent(this, ListDataEvent.CONTENTS_CHANGED, -1, -1);
	for (Object o: new ArrayList(listeners)) {
	    ((ListDataListener) o).contentsChanged(e);
	}
	t.resumePlayback(wasPlaying);
    }

}
