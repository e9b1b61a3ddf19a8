/*
 * Edits Long cells through one NumericField and writes into the model as the user types, not only
 * at the end. getTableCellEditorComponent must come first: it records the cell's row, column and
 * starting value, and every later callback uses them. Each value change, Enter commit or loss of
 * focus stores the field's Long at those coordinates. Cancelling writes the starting value back
 * and sends editingCanceled; stopping only sends editingStopped.
 */
package unnamed;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import javax.swing.JTable;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableModel;

public final class LongCellEditor implements NumericFieldListener, FocusListener,
        TableCellEditor {
    /**
     * One field serves every cell, so only one cell can be edited at a time.
     */
    private NumericField numericField;

    private TableModel model;

    private int rowIndex, columnIndex;

    /**
     * Set when editing starts; cancelCellEditing needs it, so cancelling must follow
     * getTableCellEditorComponent.
     */
    private Long originalValue;

    /**
     * List of CellEditorListeners.
     */
    private List listeners;


    public LongCellEditor(TableModel model) {
        listeners = new ArrayList();
        numericField = new NumericField().setColumns(6);

        this.model = model;

        // These registrations route typing to valueChanged and Enter to valueCommitted, and make
        // losing focus commit the value.
        numericField.addListener(this);
        numericField.addFocusListener(this);
    }

    public final void addCellEditorListener(CellEditorListener listener) {
        listeners.add(listener);
    }

    private void fireEditingEvent(boolean stopped) {
        ChangeEvent event = new ChangeEvent(this);
        // Listeners are copied to an array first, so a listener that removes itself during
        // notification does not disturb the loop.
        Object[] current = listeners.toArray();
        for (int i = 0; i < current.length; i++) {
            CellEditorListener l = (CellEditorListener) current[i];
            if (stopped) l.editingStopped(event); else l.editingCanceled(event);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.swing.CellEditor#cancelCellEditing()
     */
    public final void cancelCellEditing() {
       // Puts back the value the cell held when editing began, then notifies listeners.
       System.out.println("CancelCellEditing called");
       // Both the field and the model are reset, because valueChanged has already written the
       // intermediate values into the model.
       numericField.setValue(originalValue.longValue());
       model.setValueAt(originalValue, rowIndex, columnIndex);
       fireEditingEvent(false);
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.swing.CellEditor#getCellEditorValue()
     */
    public final Object getCellEditorValue() {
        // JTable stores this value into the model when it receives editingStopped.
        return numericField.getLongValue();
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.swing.CellEditor#isCellEditable(java.util.EventObject)
     */
    public final boolean isCellEditable(EventObject arg0) {
        return true;
    }

    public final void removeCellEditorListener(CellEditorListener listener) {
        listeners.remove(listener);
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.swing.CellEditor#shouldSelectCell(java.util.EventObject)
     */
    public final boolean shouldSelectCell(EventObject arg0) {
        return true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.swing.CellEditor#stopCellEditing()
     */
    public final boolean stopCellEditing() {
        // No check is made, so stopping always succeeds.
        fireEditingEvent(true);
        return true;
    }

    public final Component getTableCellEditorComponent(JTable table, Object value,
            boolean isSelected, int row, int column) {    
  
        // The value is read from the model, not taken from the value argument; a cell that does
        // not hold a Long throws ClassCastException here.
        Long v = (Long) model.getValueAt(row, column);
        numericField.setValue(v.longValue());
        originalValue = v;
        rowIndex = row;
        columnIndex = column;

        return numericField.textField;
    }

    public final void valueChanged(NumericField source) {
        // Each edit goes straight into the model, so the table shows the new value before editing
        // stops.
        model.setValueAt(numericField.getLongValue(), rowIndex,
                columnIndex);
    }

    public final void valueCommitted() {
        model.setValueAt(numericField.getLongValue(), rowIndex,
        columnIndex);
       System.out.println("SetValue on model at enterPressed");
    }

    public final void focusGained(FocusEvent evt) {

        Object o = evt.getSource();

        System.out.println("Gained focus from " + o);
    }

    public final void focusLost(FocusEvent evt) {
        // Leaving the field commits the value the same way Enter does.
        valueCommitted();

    }
}
