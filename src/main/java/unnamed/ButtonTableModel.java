package unnamed;

import javax.swing.JButton;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * Five rows of Long and Boolean, plus a third column computed on each read.
 */
public final class ButtonTableModel extends AbstractTableModel implements
        TableModel {
	/**
	 * All first-column values are Long, which LongCellEditor's cast requires.
	 */
	private Object[][] data = { { new Long("1"), Boolean.TRUE },
            { new Long("2"), Boolean.TRUE }, 
            { new Long(3), Boolean.FALSE }, 
            { new Long(4), Boolean.TRUE },
            { new Long(5), Boolean.FALSE } };
	private String[] columnNames = { "Name", "Boolean" };

    public ButtonTableModel() {
        super();
    }
    
    public final int getColumnCount() {
        // One more than the names. Column 2 has no backing data.
        return columnNames.length + 1;
    }

    public final String getColumnName(int col) {
        if (col == 2)
            return "Buttons";
        return columnNames[col];
    }

    public final int getRowCount() {
        return data.length;
    }

    public final Object getValueAt(int row, int col) {
        if (col == 2)
            return new JButton("Baar");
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
       // Rows hold only two entries, so column 2 has nothing to write to.
       if (col == 2)
           return;
       data[row][col] = value;
    }

    // This method is required to make the
    // some cell contents editable.

    public final boolean isCellEditable(int row, int col) {
        // Every cell reports editable, including the button column.
        return true;
    }
}
