/*
 * Supplies the device-type choices for a ConnectionPropertiesPanel and turns a new choice into a
 * swap of the edited target. The old target is taken out of the MidiOutManager collection that
 * holds its kind. One of the static helpers then builds a new target of the chosen kind over the
 * same device and registers it, and the panel's connection is pointed at it. Afterwards the panel
 * and the ConnectionsPanel tables are refreshed so they show the new object. The selection itself
 * is never stored here; it is read back from the target's getSettings.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.JOptionPane;
import javax.swing.event.ListDataListener;

final class ConnectionTypeComboModel implements ComboBoxModel {
	
	private List listeners;
	
	private ArrayList<DeviceType> types;

	private ConnectionPropertiesPanel panel;

	public ConnectionTypeComboModel(ConnectionPropertiesPanel panel) {
		this.panel = panel;
		this.listeners = new ArrayList();
		DeviceType[] ts = DeviceType.values();
		types = new ArrayList<DeviceType>();
		// The values are copied into an ArrayList so that one of them can be removed, since the
		// array from values() has a fixed length.
		for (DeviceType type : ts) {
			types.add( type );
		}
		// hide Remote
		types.remove( DeviceType.Remote );
	}

	@Override
	public final int getSize() {
		return types.size();
	}

	@Override
	public final Object getElementAt(int index) {
		return types.get(index);
	}

	@Override
	public final void addListDataListener(ListDataListener listener) {
		listeners.add(listener);
	}

	@Override
	public final void removeListDataListener(ListDataListener l) {
		listeners.remove(l);
	}

	/** Replaces the edited connection by one of the selected type. */
	@Override
	public final void setSelectedItem(Object object) {
		DeviceType oldType = panel.connection.getSettings();
		DeviceType newType = (DeviceType) object;
		
		// Choosing the current type again skips the swap but still refreshes the view below.
		if ( ! oldType.equals( newType ) ) {

			switch ( oldType ){
			case Unknown:
				// The wrapper leaves receivers before any new target is built.
				MidiDeviceWrapper proxy = (MidiDeviceWrapper) panel.connection;
				panel.instrumentMap.receivers.remove(proxy);
				PlaybackTarget replace;
				switch (newType) {
				case Direct:
					replace = unknownToDirect(proxy, panel.instrumentMap);
					panel.connection = (DirectConnection) replace;
					break;
				case Cable:
					replace = unknownToCable(proxy, panel.instrumentMap);
					panel.connection = (MidiCable) replace;
					break;
				case Remote:
					break;
				case Unknown :
					break;
				}
				break;
			case Cable:
				MidiCable cable = (MidiCable) panel.connection;
				// The cable is taken out of the list that sortCables returns and is then detached,
				// both before the replacement is built.
				panel.instrumentMap.sortCables().remove(cable);
				panel.instrumentMap.detachCable(cable);
				switch (newType) {
				case Direct:
					replace = cableToDirect(cable, panel.instrumentMap);
					panel.connection = (DirectConnection) replace;
					break;
				case Unknown:
					replace = cableToUnknown( cable, panel.instrumentMap );
					panel.connection = (MidiDeviceWrapper) replace;
					break;
				default:
					assert false : "unknown type: " + newType;
					break;
				}
				break;
			case Direct:
				DirectConnection direct = (DirectConnection) panel.connection;
				// the default connection keeps its type
				MidiOutManager midi;
				// For example, if the default connection's connector is this same DirectConnection
				// object, the user gets a message and the method returns at once. Nothing is
				// removed and no refresh happens.
				if ((midi = this.panel.instrumentMap).defaultConnection != null) {
					MidiDeviceConnection def = midi.defaultConnection;
					if (def.connector == direct) {
						panel.dialogs.showFormattedMessage( panel.view,
								 direct.getName() + " is default DGM connection.\n" +
								 "Cannot be changed to " + newType,
								 "Cannot change " + direct.getName(), false
						);
						return;
					}
				}
				panel.instrumentMap.sortDirectConnections()
						.remove(direct);
				// A new MidiDeviceConnection over the same direct connection serves as the removal key.
				// It removes the stored entry only if equality matches it.
				MidiDeviceConnection mc3 = new MidiDeviceConnection(direct, panel.instrumentMap);
				panel.instrumentMap.connections.remove( mc3 );
				switch (newType) {
				case Cable:
					replace = directToCable(direct, panel.instrumentMap);
					panel.connection = (MidiCable) replace;
					break;
				case Unknown:
					replace = directToUnknown(direct, panel.instrumentMap);
					panel.connection = (MidiDeviceWrapper) replace;
					break;
				default:
					assert false : "Unknown type: " + newType;
					break;
				}
				break;
			default:
				assert false : "Unknown type: " + oldType;
				break;
			}
		}

		// These calls run on every path except the refused default connection, so the tables and
		// the enabled controls match panel.connection.
		panel.view.refreshTables();
		panel.refreshState();
	}

	private void showCannotDeleteDialog(MidiCable cable) {
		String msg = cable.toString()
				+ " is used by one or more MidiConnections.\nCan not be deleted.";
		JOptionPane.showMessageDialog(panel.typeCombo, msg);
	}

	/**
	 * A direct target needs both a sorted-list entry and a MidiDeviceConnection in connections, while
	 * cables and wrappers get one list entry each. Delay carries over between cable and direct
	 * only.
	 */
	private static PlaybackTarget cableToDirect(MidiCable cable, MidiOutManager map) {
		DirectConnection direct = new DirectConnection(cable.device);
		direct.delay = cable.delay;
		map.sortDirectConnections().add(direct);
		MidiDeviceConnection connection = new MidiDeviceConnection(direct, map);
		map.connections.add(connection);
		return direct;
	}

	private static PlaybackTarget cableToUnknown(MidiCable cable, MidiOutManager map) {
		// Both the cable and the direct conversion to Unknown register the wrapper only in
		// receivers, the collection the Unknown case removes from.
		MidiDeviceWrapper wrapper = new MidiDeviceWrapper(cable.device);
		map.receivers.add(wrapper);
		return wrapper;
	}

	private static PlaybackTarget directToCable(DirectConnection connection, MidiOutManager map) {
		MidiCable cable = new MidiCable(connection.device);
		map.sortCables().add(cable);
		cable.delay = connection.delay;
		return cable;
	}

	private static PlaybackTarget directToUnknown(DirectConnection connection, MidiOutManager map) {
		MidiDeviceWrapper wrapper = new MidiDeviceWrapper(connection.device);
		map.receivers.add(wrapper);
		return wrapper;
	}

	private static PlaybackTarget unknownToCable(MidiDeviceWrapper wrapper, MidiOutManager map) {
		// A wrapper carries no delay, so the new cable starts from whatever MidiCable's
		// constructor sets.
		MidiCable cable = new MidiCable(wrapper.device);
		map.sortCables().add(cable);
		return cable;
	}

	private static PlaybackTarget unknownToDirect(MidiDeviceWrapper wrapper, MidiOutManager map) {
		DirectConnection connection = new DirectConnection(wrapper.device);
		map.sortDirectConnections().add(connection);
		MidiDeviceConnection mc = new MidiDeviceConnection(connection, map);
		map.connections.add(mc);
		return connection;
	}

	@Override
	public final Object getSelectedItem() {
		// Because the type is read from the target, the combo shows the new target's type after a
		// swap without any stored state.
		return panel.connection.getSettings();
	}

}
