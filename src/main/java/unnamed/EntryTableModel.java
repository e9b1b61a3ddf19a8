/*
 * Shows an EventChain's entries as table rows, one per entry in chain order, with the event id,
 * the event comment, the event's latest time and the entry's own duration as columns.
 */
package unnamed;

import javax.swing.table.AbstractTableModel;

public class EntryTableModel extends AbstractTableModel {
	private static final String[] columnNames = {"Event ID",
		"Event comment",
		"Event max duration",
		"Trigger duration",
		"Ch",
		"Pitch",
		"Comment"
	};
	
	private static final int colId = 0;
	private static final int colComment = 1;
	private static final int colMaxDuration = 2;
	private static final int colTriggerDuration = 3 ;
	
	
	@Override
	public String getColumnName(int col) {
		return columnNames[col];
	}
	
	
	
	public EntryTableModel(EventChain _jumbler){
		jumbler = _jumbler;
	}
	
	@Override
	public int getRowCount(){
		return jumbler.size();
	}
	
	/**
	 * Only the first four of the seven names in columnNames are shown, because the count is fixed
	 * here.
	 */
	@Override
	public int getColumnCount(){
		return 4;
	}
	
	@Override
	public Object getValueAt(int row, int col){
		// Rows are read live from the chain on every call, so callers must fire a table change
		// after editing the entries list.
		Object value = null;
		ChainEntry entry = jumbler.getEntry(row);
		switch(col){
		case colId:
			value = entry.getEventId();
			break;
		case colComment:
			value = entry.getEvent().comment;
			break;
		case colMaxDuration:
			value = entry.getEvent().getLatestTime();
			break;
		case colTriggerDuration:	
			value = entry.duration;
			break;
		default:
			assert false : "Unknown index: " + col;
			break;
		}
		return value;
	}
	
	private EventChain jumbler;

}
