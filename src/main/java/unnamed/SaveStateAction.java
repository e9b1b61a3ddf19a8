/*
 * Calls syncValue on every theme target of every response section in the selected event, then
 * marks the session as modified.
 */
package unnamed;

import java.awt.event.KeyEvent;
import java.util.Iterator;

public final class SaveStateAction extends MenuAction{
    public SaveStateAction(){
	super("Save state to current event", KeyEvent.VK_S);	
    }
    public final void execute(){		
	// Expects a selected event, since the event is used without a null check.
	StateRampEvent event = session.getSelectedEvent();
	Iterator iterator = event.responseSections.iterator();
	while(iterator.hasNext()){
	    Iterator targets = ((ResponseSection)iterator.next()).themeTargets.iterator();
	    while(targets.hasNext()){
		((ThemeTarget)targets.next()).syncValue();
	    }
	}
	session.session.setModified(true);	
    }
}
