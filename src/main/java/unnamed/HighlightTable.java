/*
 * Table that renders like a plain JTable but gives column 9 of the pending row the panel's
 * highlight color. It does this only while the state panel is marked dirty, and the state panel is
 * read on every render.
 */
package unnamed;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public final class HighlightTable extends JTable
{
	private static final long serialVersionUID = 1L;

	public HighlightTable(ResolverRulesPanel parent, ResolverRulesPanel dm)
	{
		// dm becomes the table model; parent is kept separately for the dirty flag and pending
		// row, though both have the same panel type.
		super(dm);
		highlightState = parent;
	}
	
	@Override
	public Component prepareRenderer(TableCellRenderer renderer, int row, int column)
	{
		Component comp = super.prepareRenderer(renderer, row, column);
		if(column == 9)
		{
			if(highlightState.dirty)
				if(row == highlightState.pendingRow)
					comp.setBackground(ResolverRulesPanel.highlightColor);
		}
		return comp;
	}
	
	private ResolverRulesPanel highlightState;
	
}
