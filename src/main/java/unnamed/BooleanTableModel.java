package unnamed;

import javax.swing.table.AbstractTableModel;

/**
 * Fixed five-row table. Column 0 holds a read-only string and column 1 an editable Boolean.
 */
final class BooleanTableModel extends AbstractTableModel {
	private static final long serialVersionUID = 1L;
	private Object[][] data = { { "1", Boolean.TRUE }, { "2", Boolean.TRUE },
            { "3", Boolean.FALSE }, { "4", Boolean.TRUE },
            { "5", Boolean.FALSE } };
private String[] columnNames = { "English", "Boolean" };

public final int getColumnCount() {
    return columnNames.length;
}

public final String getColumnName(int col) {
    return columnNames[col];
}

public final int getRowCount() {
    return data.length;
}

public final Object getValueAt(int row, int col) {
    return data[row][col];
}

public final Class getColumnClass(int col) {

   // return the class for the value
   // contained in the column.

    return getValueAt(0, col).getClass();
}

// This method is required to allow the
// contents of the table to be changed

public final void setValueAt(Object value, int row, int col) {
   data[row][col] = value;
}

// This method is required to make the
// some cell contents editable.

public final boolean isCellEditable(int row, int col) {
    // Only column 0 is locked. Every other column is editable.
    if (col == 0)
       return false;
  return true;
}


}
