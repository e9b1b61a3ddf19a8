/*
 * Picks a table header tooltip for each column from the toolTips array by model index, so tips
 * follow columns that are dragged to new places. A null array, an index outside it or an empty
 * entry all fall back to JTableHeader's own tooltip.
 */
package unnamed;

import java.awt.event.MouseEvent;

import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

public final class ToolTipTableHeader extends JTableHeader {
    public String[] toolTips;
    private ItemPanel info;

    public ToolTipTableHeader(ItemPanel info,
            TableColumnModel cm) {
        super(cm);
    }

    public final String getToolTipText(MouseEvent e) {
        int col = columnAtPoint(e.getPoint());
        // Outside any column, columnAtPoint gives -1, which converts to -1 and makes the lookup
        // below throw ArrayIndexOutOfBoundsException, so the tip becomes "".
        int realIndex = getTable()
                .convertColumnIndexToModel(col);

        String tip;
        try {
            tip = toolTips[realIndex];
        } catch (NullPointerException ex) {
            tip = "";
        } catch (ArrayIndexOutOfBoundsException ex) {
            tip = "";
        }

        if (tip.length() <= 0)
            tip = super.getToolTipText(e); // Use parent's tool tips
        return tip;
    }

    public final void setToolTips(String[] newToolTips) {
        toolTips = newToolTips;
    }
}
