/*
 * Adds a new event below the current table selection, then updates the menu items for the
 * resulting selection.
 */
package unnamed;

import java.awt.event.KeyEvent;

public final class NewEventAction extends MenuAction{
    public NewEventAction(){
	super("New state event", KeyEvent.VK_E);
    }
    public final void execute(){
	session.getEventTable().addEvent();
	application.updateMenuItems(session.getSelectedEvent());
    }   
}
