/*
 * Keeps a JTable, its EventTableModel and the StateEventPanel selection controller in step as
 * state events are added, removed, moved, cleared or updated. Each mutating method edits the model
 * first, fires a full data-changed notification, updates the controller's buttons and empty label,
 * and then reselects the affected row. The model, table and controller are supplied through
 * setters after construction. setTableModel must run before setTable, because setTable reads the
 * model's size.
 */
package unnamed;

import java.util.Iterator;

import javax.swing.JTable;

public class EventTableController implements StateEventRefreshable{
    
    public EventTableController(Workbench workbench){
	session = workbench;
    }
    static final boolean assertionsDisabled = !EventTableController.class.desiredAssertionStatus();
    private Workbench session;    
    private Session getSessionModel(){
	return session.session;
    }
    
    /**
     * Refreshes all rows and, when the event has a row index of 0 or more, reselects that row.
     */
    public final void onEventUpdated(StateRampEvent event){
	tableModel.fireTableDataChanged();
	if(event.row >= 0)
	    table.setRowSelectionInterval(event.row, event.row);
    }


    /**
     * Moves the selected event up one place by removing it and reinserting it one row higher, so
     * selected row 3 becomes row 2; row 0 or no selection (-1) does nothing.
     */
    public final void moveUp(){
	int currentRow = table.getSelectedRow();
	if(currentRow > 0){
	    StateRampEvent v = tableModel.removeEvent(currentRow);  
	    currentRow--;
	    tableModel.insertEvent(currentRow, v);
	    selectionController.updateButtons(currentRow);	
	    tableModel.fireTableDataChanged();
	    selectionController.scrollToRow(currentRow, 0);		
	    table.setRowSelectionInterval(currentRow, currentRow);
	}
    }
  
    public final void moveDown(){
        int currentRow = table.getSelectedRow();
	
        // A row must be selected and must not be the last one: with 5 events, only rows 0 to 3 can
        // move down.
        if(currentRow >= 0 && currentRow < tableModel.events.size() - 1){
	    StateRampEvent v = tableModel.removeEvent(currentRow);  
	    currentRow++;
	    tableModel.insertEvent(currentRow, v);
	    selectionController.updateButtons(currentRow);
	    selectionController.scrollToRow(currentRow, 0);
	    tableModel.fireTableDataChanged();
	    table.setRowSelectionInterval(currentRow, currentRow);
        }
    }

    public final void setTableModel(EventTableModel model){
	tableModel = model;
    }
    public final void setTable(JTable table){
	assert table != null;
	this.table = table;
 
	if(tableModel.events.size() > 0)
	    this.table.setRowSelectionInterval(0, 0);	   
    }

    public final boolean removeSelected(){
	int currentRow = table.getSelectedRow();
	boolean wasSelected = false;		
	if(currentRow != -1){
	    wasSelected = true;
	    tableModel.removeEvent(currentRow);	    
	    tableModel.fireTableDataChanged();				
	    
	    // Keeps the selection at the same index, clamped to the new last row: removing row 4 of 5
	    // leaves 4 events and selects row 3.
	    if(tableModel.events.size() > 0) {
		currentRow = Math.min(currentRow, tableModel.events.size() - 1);
		selectionController.updateButtons(currentRow); 
		table.setRowSelectionInterval(currentRow, currentRow);
		selectionController.scrollToRow(currentRow, 0);		
	    }
	    else{
		selectionController.setEmptyLabelVisible(true);
		selectionController.updateButtons(-1); 
	    }
	}
	return wasSelected;
    }

  
    
    public final void setSelectionController(StateEventPanel sep){
	this.selectionController = sep;
    }

    public final void activateRow(int row){
	assert (row >= 0);
	StateRampEvent evt = tableModel.getEvent(row);
	evt.updateState();
    }
    
    private MainFrame getMainFrame(){
	return session.gui;
    }

    public final StateRampEvent addEvent(){
	// The new event comes from the session model's resolveEvent, given the selected event, and is
	// inserted just below the selection; with no selection (-1) it goes in at row 0.
	StateRampEvent event = session.session.resolveEvent(getSelectedEvent());   
	int currentRow = table.getSelectedRow() + 1;  
	tableModel.insertEvent(currentRow, event);
	selectionController.updateButtons(currentRow);  
	selectionController.setEmptyLabelVisible(false);   
	tableModel.fireTableDataChanged();
	selectionController.scrollToRow(currentRow, 0);		

	table.setRowSelectionInterval(currentRow, currentRow);   	
	// The playback sliders are then set from the new event.
	session.getPlayback().applyEventToSliders(event);

	return event;
    }
    
    public final StateRampEvent getSelectedEvent(){
	// Returns null before setTable has run or when no row is selected.
	if(table == null){
	    return null;
	}
	int row = table.getSelectedRow();
	if(row < 0)
	    return null;
	return tableModel.getEvent(row);
    }
    
    
    public final void clearEvents(){
	// Empties the model's underlying event list directly and marks it changed, instead of removing
	// the events one by one through removeEvent.
	tableModel.events.events.clear();
	tableModel.events.markChanged(true);
	tableModel.fireTableDataChanged();
	/** clear screen and stuff */
	selectionController.setEmptyLabelVisible(true);
	selectionController.updateButtons(-1); 
    }
    
    
    public EventTableModel tableModel;
    public JTable table;
    public StateEventPanel selectionController;
	
    public final EventTableModel getTableModel(){
        return tableModel;
    }
    
    public final void refreshTableData(){
	tableModel.fireTableDataChanged();
    }
    
    public final void detachAll(){
	Iterator<StateRampEvent> iterator = tableModel.iterator();
	while(iterator.hasNext()){
	    iterator.next().setRemoteMidiTrigger(null);
	}
	refresh();
    }
    
    public final void refresh(){
	tableModel.fireTableDataChanged();
    }
    /**
     * Sets every event's version to 0, then refreshes the table.
     */
    public final void resetAll(){
	Iterator<StateRampEvent> iterator = tableModel.iterator();
	while(iterator.hasNext()){
	    StateRampEvent event = iterator.next();
	    event.version = 0;
	}
	refresh();
    }
}
