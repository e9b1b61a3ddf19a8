package unnamed;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JTable;

/**
 * Edits a table cell as a button: a click on it ends the edit and keeps the cell's value.
 */
public class ButtonEditor extends DefaultCellEditor {

	private final JButton button;
	private String label;

	public ButtonEditor(JCheckBox checkBox) {
		super(checkBox);
		button = new JButton();
		button.setOpaque(true);
		button.addActionListener(new EditorStopListener(this));
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected,
			int row, int column) {
		if (isSelected) {
			button.setForeground(table.getSelectionForeground());
			button.setBackground(table.getSelectionBackground());
		} else {
			button.setForeground(table.getForeground());
			button.setBackground(table.getBackground());
		}
		label = value == null ? "" : value.toString();
		button.setText(label);
		return button;
	}

	@Override
	public Object getCellEditorValue() {
		return label;
	}

	@Override
	public void fireEditingStopped() {
		super.fireEditingStopped();
	}
}
