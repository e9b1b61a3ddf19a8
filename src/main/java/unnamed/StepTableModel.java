/*
 * Presents the editor's modulation intervals to a JTable, one row per interval, showing active,
 * interval and weight as cost. Every call reads the list afresh through the controller, so rows
 * follow the list without a copy. Toggling the active column goes through the map, rebuilds it and
 * repaints that cell. Editing cost writes the weight straight onto the step.
 */
package unnamed;

import javax.swing.table.AbstractTableModel;

/**
 * Table model for the modulation steps: active flag, interval and cost.
 */
@SuppressWarnings("serial")
final class StepTableModel extends AbstractTableModel {
	
	private ModulationEditor controller;
	
	StepTableModel(ModulationEditor controller) {
		this.controller = controller;
	}

	@Override
	public final boolean isCellEditable(int row, int col) {
		// Interval is read-only, and the cost column falls through to the final true.
		if (col == 1) return false;
		// For example, if the selected step sits at row 2, only row 2's checkbox accepts a click.
		if (col == 0) {
			// The active checkbox is only editable for the selected step
			return this.controller.modulationMap.modulationIntervals.get(row) ==
					this.controller.selectedStep;
		}
		return true;
	}
	
	@Override
	public final int getRowCount() {
		return this.controller.modulationMap.modulationIntervals.size();
	}
	
	// Meta information about table model in general
	// (NOT the contents given a coordinate or row)
	@Override
	public final int getColumnCount() {
		return 3;
	}
	
	@Override
	public final String getColumnName(int col) {
		String label = null;
		switch(col) {
		case 0: label = "Active"; break;
		case 1: label = "Interval"; break;
		case 2: label = "Cost"; break;
		// With assertions disabled an unknown column yields a null name.
		default: assert false: "Unknown column: " + col;
		}
		return label;
	}
	
	@Override
	public final Class<?> getColumnClass(int col) {
		Class<?> clazz = null;
		switch (col) {
		// Reporting Boolean makes JTable draw a checkbox, and Double gives a numeric editor, which
		// is what lets setValueAt cast the incoming values.
		case 0: clazz = Boolean.class; break;
		case 1: clazz = String.class; break;
		case 2: clazz = Double.class; break;
		default: assert false: "Unknown column";
		}
		return clazz;
	}

	@Override
	public final Object getValueAt(int row, int col) {
		final ModulationInterval step =
				(ModulationInterval) this.controller.modulationMap.modulationIntervals.get(row);
		Object result = null;
		switch (col) {
		case 0: result = step.active; break;
		case 1: result = step.interval; break;
		case 2: result = step.weight; break;
		default: assert false;
		}
		return result;
	}

	@Override
	public final void setValueAt(Object value, int row, int col) {
		final ModulationInterval step =
				(ModulationInterval) this.controller.modulationMap.modulationIntervals.get(row);		
		switch (col) {
		case 0: {
			final boolean b = ((Boolean)value).booleanValue();
			System.out.println("setValueAt, old=" + step.active + ", new value: " + b);
			// The state is set through the map before rebuilding it, and the cell update fires
			// last so the table repaints from the changed step.
			this.controller.modulationMap.setActive(step, b);
			this.controller.modulationMap.rebuildMap();
			fireTableCellUpdated(row,  col);
			break;
		}
		case 2: {
			final double wt = ((Double)value).doubleValue();
			step.weight = wt;
			// And do nothing on consequent update
			break;
		}
		default: assert false;
		}
	}	
}
