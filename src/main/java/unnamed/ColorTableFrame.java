/*
 * Shows a BooleanTableModel in a scrolling table inside a window that ends the process when
 * closed.
 */
package unnamed;

import java.awt.BorderLayout;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public final class ColorTableFrame {
    private static void showColorTable() {
        JFrame frame = new JFrame("Editable Color Table");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        BooleanTableModel model = new BooleanTableModel();
        // Columns come from the model's names and classes, so the Boolean column shows check
        // boxes.
        JTable table = new JTable(model);
        frame.add(new JScrollPane(table), BorderLayout.CENTER);
        frame.setSize(400, 150);
        frame.setVisible(true);
        
    }
}
