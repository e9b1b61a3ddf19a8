/*
 * Paints each cell's background from the cell's value on top of the default label rendering: Long
 * values 1 to 7 each get their own colour, and any other value gets white.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public final class ColorCellRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 1L;

	public final Component getTableCellRendererComponent(JTable table, Object value, boolean
        isSelected, boolean hasFocus, int row, int column) {
        
        // The superclass sets text, font and selection colours first; the background set below
        // replaces the selection background, so a selected cell still shows its value colour.
        Component c = super.getTableCellRendererComponent(table, value, isSelected,
                hasFocus, row, column);
        System.out.println("getTableCellRenderer " + row + ", " + column);
        // Long.equals only matches another Long, so an Integer 7 or the String "7" falls through
        // to white.
        if (table.getValueAt(row, column).equals(new Long(7))) {
            c.setBackground(Color.YELLOW);
        } else if (table.getValueAt(row, column).equals(new Long(6))) {
            // Float components run from 0 to 1: full red, 0.2 green, 0.8 blue.
            c.setBackground(new Color(1, 0.2f, 0.8f));
        } else if (table.getValueAt(row, column).equals(new Long(5))) {
            c.setBackground(Color.CYAN);
        } else if (table.getValueAt(row, column).equals(new Long(4))) {
            c.setBackground(Color.GREEN);
        } else if (table.getValueAt(row, column).equals(new Long(3))) {
            c.setBackground(Color.MAGENTA);
        } else if (table.getValueAt(row, column).equals(new Long(2))) {
            c.setBackground(Color.ORANGE);
        } else if (table.getValueAt(row, column).equals(new Long(1))) {
            c.setBackground(Color.PINK);    
        } else {
            // White must be set explicitly because one renderer component paints every cell, so it
            // would otherwise keep the previous cell's colour.
            c.setBackground(Color.WHITE);
        }
        return c;
    }
}
