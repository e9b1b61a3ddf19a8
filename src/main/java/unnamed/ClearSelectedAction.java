/*
 * Clears the remote MIDI trigger of the session's selected event and refreshes the table; with no
 * selection it shows a "No event selected" message instead.
 */
package unnamed;

import java.awt.event.KeyEvent;

public final class ClearSelectedAction extends MenuAction{
    public ClearSelectedAction(String title){
	super(title, KeyEvent.VK_C);
    }
    public final void execute(){
	Workbench session = getSession();
	StateRampEvent ste = session.getSelectedEvent();
	if(ste != null){
	    ste.setRemoteMidiTrigger(null);
	    session.getEventTable().refresh();
	}
	else{
	    session.gui.showFormattedMessage(null,
                    "No event selected", 
                    "No event selected", 
			  false);
	}
    }
}
