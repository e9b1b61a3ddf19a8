package unnamed;

import java.awt.event.KeyEvent;

public final class ClearAllAction extends MenuAction{
    public ClearAllAction(){
	super("Clear all", KeyEvent.VK_C);
	MenuRegistry.state.add(this);
    }
    public final void execute(){
	Workbench session = getSession();	
	MainFrame gui = session.gui;
	boolean doRemove = gui.confirmAction("Remove all state events in session '" + 
	  session.getSessionSettings().directory.getName() + "'?",
	  "Clear all external controls");
	// Only after confirmation: sounding notes are stopped, events are dropped from the event chains,
	// the table and playback, and pack shrinks the frame to the remaining content.
	if(doRemove){
	    MidiPort.clearAllNotes();
	    for(StateRampEvent event : session.getStateEvents().events)
		session.getEventChains().removeEventEntries(event);
	    session.getEventTable().clearEvents();
	    session.getPlayback().clearSliders();
	    session.gui.frame.pack();
	}
    }
}
