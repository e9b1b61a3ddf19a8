/*
 * Holds one column of Integer values that HeaderSortListener sorts in place; that listener reads
 * and writes the sort fields directly, and the header name reflects them.
 */
package unnamed;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

final class SortableTableModel extends AbstractTableModel {

	/**
	 * These fields are shared with HeaderSortListener, which flips sortAscending or changes
	 * sortColumn on header clicks.
	 */
	protected int sortColumn = 0; // column to be sorted before displaying
	protected boolean sortAscending = true; // ascending or descending
	private int spareCount;
	protected int columnCount = 1; // number of columns
	Vector values = new Vector(); // to hold data

	public SortableTableModel() {

		super();
		// create some fake values to ease testing
		values.removeAllElements();
		values.addElement(new Integer(24976600));
		values.addElement(new Integer(24));
		values.addElement(new Integer(2497));
		values.addElement(new Integer(249766));
		values.addElement(new Integer(2497660));
		values.addElement(new Integer(6600));
		values.addElement(new Integer(76600));
		values.addElement(new Integer(976600));
		values.addElement(new Integer(4976600));
	}

	@Override
	public final int getRowCount() {
		// A null list counts as no rows.
		if (values == null)
			return 0;
		return values.size();
	}

	@Override
	public final int getColumnCount() {
		return columnCount;
	}

	@Override
	public final String getColumnName(int columnIndex) {

		String value = "data";

		// add indicator to be displayed on column header
		if (columnIndex == sortColumn) {
			// The sorted column gets an arrow, e.g. column 0 ascending reads "data >>".
			value += sortAscending ? " >>" : " <<";
		}
		return value;
	}

	private static String headerPrefix() {
		return "data ";
	}

	@Override
	public final boolean isCellEditable(int rowIndex, int columnIndex) {
		return false;
	}

	@Override
	public final Object getValueAt(int rowIndex, int columnIndex) {

		// Rows outside the list read as an empty string rather than throwing.
		if (rowIndex < 0 || rowIndex >= getRowCount()) {
			return "";
		}

		if (columnIndex > 1) {
			return "";
		} else {
			return values.elementAt(rowIndex);
		}
	}
}
