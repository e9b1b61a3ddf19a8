package unnamed;

import java.awt.Container;

import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JTable;

public final class TableDemo {

    private static void showTableDemo() {
        ButtonTableModel  ttm = new ButtonTableModel();

        NullColumnModel  dtcm = new NullColumnModel ();

        JTable table = new JTable(ttm);

        // Rows are 40 pixels tall, with a 10-pixel vertical margin between them.
        table.setRowHeight(40);

        table.setRowMargin(10);

        // Column 0 is edited through a LongCellEditor bound to the model.

        LongCellEditor editor = new LongCellEditor(ttm);
        // The editor writes into ttm directly, so it must be the same model the table shows.
        table.getColumnModel().getColumn(0).setCellEditor(editor);

        // Finally, take care of custom rendering to enable a
        // coloring of table entries.

        ColorCellRenderer colorRenderer = new ColorCellRenderer();

        table.getColumnModel().getColumn(0).setCellRenderer(colorRenderer);

        JFrame frame = new JFrame("Tabeller");

        Container pane = frame.getContentPane();

        pane.setLayout(new BoxLayout(pane, BoxLayout.Y_AXIS));

        // Without a scroll pane the table does not add its header, so it is placed in the box
        // above the table.
        pane.add(table.getTableHeader());

        pane.add(table);

        // Sizes the frame to the preferred size of header and table.
        frame.pack();
        frame.setVisible(true);
    }

}
