/*
 * Clears the remote MIDI trigger of every event in the event table's model by setting it to null,
 * then refreshes the table.
 */
package unnamed;

import java.awt.event.KeyEvent;
import java.util.Iterator;

public final class ClearMappingsAction extends MenuAction{
    public ClearMappingsAction(String title){
	super(title, KeyEvent.VK_A);
    }
    public final void execute(){
	Workbench session = getSession();
	EventTableController table = session.getEventTable();
	Iterator iterator = table.tableModel.iterator();
	while(iterator.hasNext()){
	    ((StateRampEvent)iterator.next()).setRemoteMidiTrigger(null);
	}
	table.refresh();
    }
}
