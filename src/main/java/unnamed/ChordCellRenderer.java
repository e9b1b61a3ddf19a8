/*
 * Draws a table cell for a scale step and adds a 3-pixel border that reports the step's status in
 * the project context: green when placed, yellow when only a candidate. The FROM side checks the
 * step's chord and the TO side checks its scale chord. The row list is held by reference and read
 * by row index, so setRows must be called whenever the table's rows change.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public final class ChordCellRenderer extends
		DefaultTableCellRenderer {
	private StepType side;
	List rows;
	private ProjectContext core;
	
	public ChordCellRenderer(
			StepType s, List tModel, ProjectContext core2) {
		super();
		this.side = s;
		this.rows = tModel;
		core = core2;
	}

	@Override
	public final Component getTableCellRendererComponent(
			JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {
		
		// The row index is used directly on the list, so the list order must match the table's
		// view order.
		ScaleStep step = (ScaleStep) rows.get(row);
		JLabel label = (JLabel) super
				.getTableCellRendererComponent(table, value,
						isSelected, hasFocus, row, column);
		Color color = colorFor(step, side); 
		if (color != null) {
			label.setBorder(
					BorderFactory.createLineBorder(color, 3)
			);	
		}
		return label;
	}
	/**
	 * Returns null when the item is neither placed nor a candidate, or when the side is neither
	 * FROM nor TO; the caller then keeps the default border.
	 */
	private Color colorFor(ScaleStep note, StepType side) {
		Color color = null;
		if (side == StepType.FROM) {
			Chord chord = note.weightString();
			if (core.isChordPlaced(chord))
				return 
			Color.GREEN;
			else if (core.isChordCandidate(chord))
				return
			Color.YELLOW;
		}
		else if (side == StepType.TO)
		{
			ScaleChord scale = note.getDescription();
			if (core.isScalePlaced(scale))
				return 
			Color.GREEN;
			else if (core.isScaleCandidate(scale))
				return
			Color.YELLOW;
		}
		return color;
	}

	public final void setRows(List r) {
		rows = r;
	}
}
