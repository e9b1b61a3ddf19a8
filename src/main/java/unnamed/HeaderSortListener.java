package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collections;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

final class HeaderSortListener extends MouseAdapter {

	private JTable table;
	private SortableTableModel model;

	public HeaderSortListener(SortableTableModel model, JTable table) {
		super();
		this.model = model;
		this.table = table;
	}

	@Override
	public final void mouseClicked(MouseEvent e) {
		TableColumnModel columnModel = table.getColumnModel();
		int viewColumn = columnModel.getColumnIndexAtX(e.getX());
		// The view index is converted to a model index, because columns can be reordered by
		// dragging.
		int column = viewColumn < 0 ? -1 : columnModel.getColumn(viewColumn).getModelIndex();

		if (column < 0)
		{
			return; // no column to be sorted on
		}
		// Clicking the sorted column again flips the direction; clicking another column keeps the
		// current direction.
		if (model.sortColumn == column)
		{
			model.sortAscending = !model.sortAscending;
		}
		else
		{
			model.sortColumn = column;
		}

		// update column header to show new sort settings
		TableColumn col;
		int i = 0;
		// Each TableColumn caches its header text, so each one is reset from the model to show the
		// new marker.
		while (i < model.columnCount)
		{

			col = columnModel.getColumn(i);
			// code for the model of the column (not the view)
			col.setHeaderValue(model.getColumnName(col.getModelIndex()));
			i++;
		}
		// After this repaint, the Vector is sorted in place and a whole-table change event reloads
		// every row.
		table.getTableHeader().repaint();

		// sort model
		Collections.sort(model.values, new AscendingComparator(
				model.sortAscending));
		// update displayed rows to reflect new sorting
		table.tableChanged(new TableModelEvent(model));
		table.repaint();
	}
}
