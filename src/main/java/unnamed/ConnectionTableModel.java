/*
 * Adapts the manager's connection list to a five-column Swing table that reports every cell as
 * read-only. Each row is the connection at the same index in setup.connections. Each cell is read
 * from that connection whenever the table asks, so edits to the list show up once a data-changed
 * event is fired.
 */
package unnamed;

import javax.swing.table.AbstractTableModel;

/**
 * Model of the connections table.
 */
final class ConnectionTableModel extends AbstractTableModel {
	private String[] columnNames = { "Name", "Cable", "Bus", "Remote",
			"Total delay" };

	private MidiOutManager setup;
	private static int nameColumn = 0;
	private static int unusedColumn = nameColumn;
	private static int busColumn = unusedColumn + 2;
	private static int cableColumn = busColumn - 1;
	private static int unusedColumnTwo = busColumn;
	private static int remoteColumn = busColumn + 1;
	private static int delayColumn = remoteColumn + 1;

	private static final long serialVersionUID = 5228697022029376141L;

	private ConnectionsPanel parentPanel;

	public ConnectionTableModel(ConnectionsPanel parent, MidiOutManager setup) {
		this.setup = setup;
	}

	public final String getColumnName(int col) {
		return this.columnNames[col].toString();
	}

	public final boolean isCellEditable(int row, int col) {
		return false;
	}

	public final int getColumnCount() {
		return columnNames.length;
	}

	public final int getRowCount() {
		// The row count follows the live list, so added or removed connections appear only after
		// the owning panel fires a data-changed event.
		return setup.connections.size();
	}

	public final Object getValueAt(int row, int col) {
		MidiDeviceConnection conn = getConnection(row);
		Object val = null;
		// The cases follow the header order in columnNames: name, cable, bus, remote name, then
		// the weight, which is shown under "Total delay".
		switch (col) {
		case 0:
			val = conn.describe();
			break;
		case 1:
			val = conn.getCable();
			break;
		case 2:
			val = conn.bus;
			break;
		case 3:
			val = conn.destination.name;
			break;
		case 4:
			val = conn.getWeight();
			break;
		default:
			assert false : "new column?" + col;
		}
		return val;
	}

	public final void setValueAt(Object obj, int row, int col) {
		MidiDeviceConnection link = getConnection(row);
		// Only the cable column writes back, replacing the connection's connector with the chosen
		// MidiCable; any other column only fires an update.
		if (col == 1) {
			MidiCable newCable = (MidiCable) obj;
			link.connector = newCable;
		}

		fireTableCellUpdated(row, col);
	}

	public final MidiDeviceConnection getConnection(int pos) {
		// The cast assumes every element of setup.connections is a MidiDeviceConnection.
		return (MidiDeviceConnection) setup.connections.get(pos);
	}
}
