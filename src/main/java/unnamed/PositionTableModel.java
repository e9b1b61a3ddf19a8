/*
 * Supplies a fixed 50 by 15 table whose cells show their own coordinates, e.g. row 2, column 3
 * reads "(2, 3)".
 */
package unnamed;

import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

final class PositionTableModel extends AbstractTableModel implements TableModel {

	PositionTableModel(AlignTableHeaderDemo alignTableHeaderDemo) {
	}

	private AlignTableHeaderDemo owner;

	@Override
	public final int getRowCount() {
		return 50;
	}

	@Override
	public final int getColumnCount() {
		return 15;
	}

	@Override
	public final Object getValueAt(int row, int col) {
		return "(" + row + ", " + col + ")";
	}

}
