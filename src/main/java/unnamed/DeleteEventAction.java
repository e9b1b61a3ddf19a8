/*
 * Menu action that removes the session's selected event, then passes the session's new selected
 * event to the application's updateMenuItems.
 */
package unnamed;

import java.awt.event.KeyEvent;

public final class DeleteEventAction extends MenuAction{
    public DeleteEventAction(){
	super("Delete current event", KeyEvent.VK_D);
	MenuRegistry.state.add(this);
	MenuRegistry.players.addInverse(this);
	MenuRegistry.sessionClose.addInverse(this);
    }
    public final void execute(){
	session.removeSelectedEvent();
	application.updateMenuItems(session.getSelectedEvent());
    }
}
