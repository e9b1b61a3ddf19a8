/*
 * Builds a two-row window whose "Button" column uses ButtonRenderer for drawing and a ButtonEditor
 * around a check box for editing, while the "String" column keeps the table's defaults.
 */
package unnamed;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

public final class ButtonTableFrame extends JFrame {

	public ButtonTableFrame() {
        super("JButtonTable Example");
        Object[][] data = { { "button 1", "foo" }, { "button 2", "bar" } };
        Object[] columnNames = { "Button", "String" };
        DefaultTableModel tableModel = new DefaultTableModel();
        tableModel.setDataVector(data, columnNames);
        JTable table = new JTable(tableModel);
        // The column is found by its header text, so renaming "Button" in columnNames makes
        // getColumn throw IllegalArgumentException.
        table.getColumn("Button").setCellRenderer(new ButtonRenderer());
        table.getColumn("Button").setCellEditor(new ButtonEditor(new JCheckBox()));
        JScrollPane scrollPane = new JScrollPane(table);
        getContentPane().add(scrollPane);
        setSize(400, 100);
        setVisible(true);
	}

	private static void showFrame() {
		ButtonTableFrame frame = new ButtonTableFrame();
		// The frame is already visible from its constructor; closing it ends the whole process.
		frame.addWindowListener(new ExitOnCloseAdapter());
	}
}
