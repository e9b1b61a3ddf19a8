/*
 * Acts as a TableColumnModel that holds no columns. Every mutator and listener registration does
 * nothing; counts, margins, widths and indexes report 0, and column lookups, the column list and
 * the selected columns return null. The only real object is the NullSelectionModel made in the
 * constructor, which setSelectionModel never replaces.
 */
package unnamed;

import java.util.Enumeration;

import javax.swing.ListSelectionModel;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public final class NullColumnModel implements TableColumnModel {
	private ListSelectionModel selectionModel;
	
	public NullColumnModel() {
		super();
		// Callers asking for a selection model get an object rather than null.
		this.selectionModel = new NullSelectionModel();
	}

	public final void addColumn(TableColumn aColumn) {

	}

	public final void removeColumn(TableColumn column) {

	}

	public final void moveColumn(int columnIndex, int newIndex) {

	}

	public final void setColumnMargin(int newMargin) {

	}

	public final int getColumnCount() {
		return 0;
	}

	public final Enumeration getColumns() {
		// Returns null, not an empty enumeration, so callers that walk the columns must check for
		// null.
		return null;
	}

	public final int getColumnIndex(Object columnIdentifier) {
		// Gives 0 for any identifier.
		return 0;
	}

	public final TableColumn getColumn(int columnIndex) {
		return null;
	}

	public final int getColumnMargin() {
		return 0;
	}

	public final int getColumnIndexAtX(int xPosition) {
		return 0;
	}

	public final int getTotalColumnWidth() {
		return 0;
	}

	public final void setColumnSelectionAllowed(boolean flag) {

	}

	public final boolean getColumnSelectionAllowed() {
		return false;
	}

	public final int[] getSelectedColumns() {
		// Returns null rather than an empty array.
		return null;
	}

	public final int getSelectedColumnCount() {
		return 0;
	}

	public final void addColumnModelListener(TableColumnModelListener x) {

	}

	public final void removeColumnModelListener(TableColumnModelListener x) {

	}

	public final void setSelectionModel(ListSelectionModel newModel) {

	}

	public final ListSelectionModel getSelectionModel() {
		return selectionModel;
	}

}
