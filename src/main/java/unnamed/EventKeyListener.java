package unnamed;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Map;
import java.util.TreeMap;

/**
   Maps characters to StateRampEvent objects and calls updateState()
   on matching events when the corresponding key is typed;
   also capable of triggering events based on their raw key text.
*/
public final class EventKeyListener extends KeyAdapter{
    
    public EventKeyListener(){	
    }
    
    public final void keyTyped(KeyEvent ke){
	StateRampEvent event = null;
	try{
	    char keyChar = ke.getKeyChar();	    
	    event = (StateRampEvent)eventsByKey.get(String.valueOf(keyChar));
	    if(event != null){
		event.updateState();
		System.out.println("this should not happen: triggered event from " + getClass().getName());
	    }	    
	}
	catch(Exception e){
	    // Exceptions are logged, not rethrown, so one failing event does not break key handling.
	    DebugUtil.log("Excep: " + e + " when processing " + event);
	}
    }

    public final void register(StateRampEvent event){
	eventsByKey.put(event.keyText, event);
    }
    
    public final void unregister(StateRampEvent event){
	// The key is kept with a null value, so later lookups find null and do nothing.
	eventsByKey.put(event.keyText, null);
    }

    public final void triggerByKeyText(String keyText){
	StateRampEvent triggered = null;
	try{
	    triggered = (StateRampEvent)eventsByKey.get(keyText);
	    if(triggered != null)
		triggered.updateState();
	}
	catch(Exception e){
	    DebugUtil.log("Excep: " + e + " when processing " + triggered);
	}
    }

    /**
     * A TreeMap needs mutually comparable keys and rejects a null key, so keyText must not be
     * null.
     */
    public Map eventsByKey = new TreeMap();
   
}
