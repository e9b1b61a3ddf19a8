/*
 * Presents four lists kept on a ConnectionsPanel (remote destinations, direct connections, cables
 * and unassigned device wrappers) as one table, with rows in that order. The constructor stores in
 * the panel the lists the MidiOutManager supplies, and every row accessor first calls locateRow,
 * which writes the shared group and index fields that the accessor then reads. getValueAt fills
 * four read-only columns for each group. setValueAt moves an entry between lists when its type
 * changes, sets its mode or delay, and then fires a cell update and refreshes the panel.
 */
package unnamed;

import java.util.List;

import javax.sound.midi.MidiDevice;
import javax.swing.table.AbstractTableModel;

final class DeviceTableModel extends AbstractTableModel {

    /**
     * The manager whose lists seed the panel; setValueAt also updates its direct connections when
     * a row moves into or out of the direct group.
     */
    private MidiOutManager source;
    /**
     * Headers indexed by the COLUMN_ constants; getColumnName reads this array directly, so a
     * column outside 0–3 throws ArrayIndexOutOfBoundsException.
     */
    private String[] columnNames = {"Name", "Type", "Instrument mode", "Delay (ms)"};
    private static final long serialVersionUID = 3997393664897525671L;
    private static final int COLUMN_NAME = 0;
    private static final int COLUMN_TYPE = 1;
    private static final int COLUMN_INSTRUMENT_MODE = 2;
    private static final int COLUMN_DELAY = 3;
    /**
     * Group codes in the same order as the rows: remotes first, then direct connections, cables
     * and devices.
     */
    private static final int GROUP_REMOTE = 0;
    private static final int GROUP_DIRECT = 1;
    private static final int GROUP_CABLE = 2;
    private static final int GROUP_DEVICE = 3;
    /**
     * Scratch result of the last locateRow call; getValueAt, setValueAt and getItemAt each read it
     * straight after locating, so nothing may call locateRow in between.
     */
    int group = 0;
    int index = 0;
    /**
     * Owning panel that holds the four lists every row lookup reads.
     */
    final ConnectionsPanel model;

    public DeviceTableModel(ConnectionsPanel owner, MidiOutManager source) {
        this.model = owner;
        this.source = source;
        // Field assignment, so the panel and the manager refer to the same remote list object; the
        // same holds for receivers below.
        owner.remotes = source.remoteDestinations;
        owner.directConnections = source.sortDirectConnections();
        owner.midiCables = source.sortCables();
        owner.deviceWrappers = source.receivers;
    }

    // Maps a table row to its group (remote, direct, cable, device) and the index inside that group.
    final void locateRow(int row) {

        // Subtracts each group's size in turn, e.g. with sizes 2, 3, 1, 4: row 5 gives 5−2=3,
        // 3−3=0, 0<1, so cable index 0; row 7 gives 5, 2, then 1, so device index 1. A negative
        // row stops here as a remote with a negative index.
        if (row < model.remotes.size()) {
            //it's a remote device
            group = GROUP_REMOTE;
            index = row;
            return;
        } else {
            row -= model.remotes.size();
        }
        if (row < model.directConnections.size()) {
            //it's is a direct connection
            group = GROUP_DIRECT;
            index = row;
            return;
        } else {
            row -= model.directConnections.size();
        }
        if (row < model.midiCables.size()) {
            //it's is a midi connection
            group = GROUP_CABLE;
            index = row;
            return;
        } else {
            // The last group has no bounds check, so any row past the cables counts as a device,
            // and a row beyond getRowCount yields an index that deviceWrappers.get rejects.
            row -= model.midiCables.size();
            //it's an available device
            group = GROUP_DEVICE;
            index = row;
        }
    }

    @Override
    public final String getColumnName(int col) {
        return columnNames[col];
    }

    @Override
    public final boolean isCellEditable(int rowIndex, int columnIndex) {
        // JTable never opens an editor on this model, so the changes in setValueAt happen only
        // when code calls it directly.
        return false;
    }

    @Override
    public final int getColumnCount() {
        // Must stay equal to columnNames.length.
        return 4;
    }

    @Override
    public final int getRowCount() {
        // Must match the partition locateRow uses, or rows would map past the last list.
        return (model.remotes.size() + model.directConnections.size() + model.midiCables.size() + model.deviceWrappers.size());
    }

    @Override
    public final Object getValueAt(int rowIndex, int columnIndex) {

        // Stays null for a column outside 0–3.
        Object value = null;
        locateRow(rowIndex);
        switch (group) {
            case GROUP_REMOTE:
                switch (columnIndex) {
                    case COLUMN_NAME:
                        value = model.remotes.get(index).name;
                        break;
                    case COLUMN_TYPE:
                        value = "Remote";
                        break;
                    case COLUMN_INSTRUMENT_MODE:
                        value = model.remotes.get(index).channelDistributionMode;
                        break;
                    case COLUMN_DELAY:
                        value = model.remotes.get(index).delay;
                        break;
                }
                break;
            case GROUP_DIRECT:
                switch (columnIndex) {
                    case COLUMN_NAME:
                        value = model.directConnections.get(index).getName();
                        break;
                    case COLUMN_TYPE:
                        value = "Direct";
                        break;
                    case COLUMN_INSTRUMENT_MODE:
                        value = model.directConnections.get(index).distributionMode;
                        break;
                    case COLUMN_DELAY:
                        value = model.directConnections.get(index).delay;
                        break;
                }
                break;
            case GROUP_CABLE:
                switch (columnIndex) {
                    case COLUMN_NAME:
                        value = model.midiCables.get(index).device.getDeviceInfo().getName();
                        break;
                    case COLUMN_TYPE:
                        value = "Cable";
                        break;
                    case COLUMN_INSTRUMENT_MODE:
                        value = "--";
                        break;
                    case COLUMN_DELAY:
                        value = model.midiCables.get(index).delay;
                }
                break;
            case GROUP_DEVICE:
                switch (columnIndex) {
                    case COLUMN_NAME:
                        value = model.deviceWrappers.get(index).getDeviceInfo().getName();
                        break;
                    case COLUMN_TYPE:
                        value = "?";
                        break;
                    case COLUMN_INSTRUMENT_MODE:
                        value = "--";
                        break;
                    case COLUMN_DELAY:
                        value = "--";
                        break;
                }
                break;
            default:
                // Unreachable in practice, since locateRow always sets one of the four groups.
                assert false : "";
        }
        return value;
    }

    @Override
    public final void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        locateRow(rowIndex);
        // aValue must be a String here. Only the listed group and type pairs act, and a remote row
        // ignores type changes. A moved entry is appended, so it lands at the end of its new group
        // and the row numbers of later rows shift.
        if (columnIndex == COLUMN_TYPE) {
            String s = (String) aValue;
            if (group == GROUP_DIRECT) {
                DirectConnection directConnection = model.directConnections.get(index);
                if (s.equals("Cable")) {
                    model.midiCables.add(new MidiCable(directConnection.device));
                    // List.remove(int) removes by position, the index locateRow found.
                    model.directConnections.remove(index);
                    // The manager drops the direct connection, while the new cable is only added
                    // to the panel's list.
                    source.removeDirectConnection(directConnection);
                } else if (s.equals("?")) {
                    model.directConnections.remove(index);
                    model.deviceWrappers.add(new MidiDeviceWrapper(directConnection.device));
                    source.removeDirectConnection(directConnection);
                }


            } else if (group == GROUP_CABLE) {
                if (s.equals("Direct")) {
                    MidiCable cable = model.midiCables.get(index);
                    DirectConnection directConnection = new DirectConnection(cable.device);
                    model.directConnections.add(directConnection);
                    model.midiCables.remove(index);
                    // The connection given to source wraps the same device in a new
                    // DirectConnection, not the instance added to directConnections.
                    source.connections.add(new MidiDeviceConnection(new DirectConnection(directConnection.device), source));
                } else if (s.equals("?")) {
                    MidiCable cable = model.midiCables.get(index);
                    model.deviceWrappers.add(new MidiDeviceWrapper(cable.device));
                    // Removes by object, using equals, rather than by position; the assert checks
                    // that the cable was found.
                    boolean removed = model.midiCables.remove(cable);
                    assert removed : "No!";
                    // Logs each remaining cable after the removal.
                    for (MidiCable m : model.midiCables) {
                        DebugUtil.log("**** m: " + m);
                    }
                }

            } else if(group == GROUP_DEVICE) {
                if(s.equals("Direct")) {
                    MidiDeviceWrapper wrapper = model.deviceWrappers.get(index);
                    MidiDevice device = wrapper.device;
                    model.directConnections.add(new DirectConnection(device));
                    source.connections.add(new MidiDeviceConnection(new DirectConnection(device), source));
                    model.deviceWrappers.remove(index);
                } else if(s.equals("Cable")) {
                    MidiDeviceWrapper wrapper = model.deviceWrappers.get(index);
                    model.midiCables.add(new MidiCable(wrapper.device));
                    model.deviceWrappers.remove(index);
                }
            }
        } else if (columnIndex == COLUMN_INSTRUMENT_MODE) {
            // aValue must be a ConnectorType; only remote and direct rows take a mode, and other
            // groups fail the assert when assertions are enabled.
            if (group == GROUP_REMOTE) {
                ConnectorType type = (ConnectorType) aValue;
                model.remotes.get(index).channelDistributionMode = type;
            } else if (group == GROUP_DIRECT) {
                ConnectorType type = (ConnectorType) aValue;
                model.directConnections.get(index).distributionMode = type;
            } else {
                assert false : "";
            }
        } else if (columnIndex == COLUMN_DELAY) {
            // Delay parse: null or empty gives 0; otherwise the trimmed text is parsed as a long,
            // and negative or unparsable input gives 0. For example "  250 " gives 250, "-5" gives
            // 0 and "abc" gives 0. Device rows ignore the value.
            String text = (String) aValue;
            long l = 0;
            if (text == null || text.length() == 0) {
                l = 0;
            } else {
                String trim = text.trim();
                try {
                    l = Long.parseLong(trim);
                    if (l < 0) {
                        l = 0;
                    }
                } catch (Exception e) {
                    l = 0;
                }
            }
            if (group == GROUP_REMOTE) {
                model.remotes.get(index).delay = l;
            } else if (group == GROUP_DIRECT) {
                // With assertions enabled a delay edit on a direct row stops here; with them
                // disabled the delay is stored like the others.
                assert false : "should never be called editing is done in MidiReceiver editor";
                model.directConnections.get(index).delay = l;
            } else if (group == GROUP_CABLE) {
                model.midiCables.get(index).delay = l;
            }
            // With toggle true and extend false, JTable flips the selection of just this cell in
            // the remote table.
            model.remoteTable.changeSelection(rowIndex, columnIndex, true, false);
        }
        // Only this one cell is reported, even when a type change has moved the row to another
        // group; the panel's refresh runs afterwards.
        fireTableCellUpdated(rowIndex, columnIndex);
        model.refresh();
    }

    /**
     * Returns the entry behind a table row; all four list element types are used as
     * PlaybackTarget, so callers need not know the group.
     */
    public final PlaybackTarget getItemAt(int row) {
        locateRow(row);
        PlaybackTarget target = null;
        switch (group) {
            case GROUP_REMOTE:
                target = model.remotes.get(index);
                break;
            case GROUP_CABLE:
                target = model.midiCables.get(index);
                break;
            case GROUP_DIRECT:
                target = model.directConnections.get(index);
                break;
            case GROUP_DEVICE:
                target = model.deviceWrappers.get(index);
                break;
        }
        return target;
    }
}
