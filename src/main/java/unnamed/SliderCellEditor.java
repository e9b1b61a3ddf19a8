package unnamed;

import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * Table cell editor that edits a number through a NumericField. The value is an Integer in
 * intMode and a Double in floatMode. Enter ends the edit.
 */
public class SliderCellEditor extends AbstractCellEditor implements TableCellEditor, NumericFieldListener {
	private static final long serialVersionUID = 1L;
	private final NumericField field;
	private final NumberMode mode;

	public SliderCellEditor(NumericField field, NumberMode mode) {
		this.field = field;
		this.mode = mode;
		field.setMode(mode);
		field.addListener(this);
	}

	@Override
	public Object getCellEditorValue() {
		if (mode == NumberMode.intMode)
			return Integer.valueOf(field.getIntValue());
		return Double.valueOf(field.getDouble());
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row,
			int column) {
		if (value instanceof Number) {
			if (mode == NumberMode.intMode)
				field.setValue(((Number) value).longValue());
			else
				field.setValueDouble(((Number) value).doubleValue());
		}
		return field.textField;
	}

	@Override
	public void valueChanged(NumericField source) {
	}

	@Override
	public void valueCommitted() {
		stopCellEditing();
	}
}
