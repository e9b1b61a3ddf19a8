/*
 * Wraps an event for display in a combo box, showing its id and comment, or a placeholder when
 * there is no event.
 */
package unnamed;

public final class EventItem{
	
	public EventItem(EntryEditor data, StateRampEvent event){
		this.event = event;
	}
	
	public final StateRampEvent getEvent(){
		assert event != null : "no event";
		return event;
	}
	
	@Override
	public final String toString(){
		if(event == null) return "No event selected";
		else return event.id + ":" + event.comment;
	}

	StateRampEvent event;
	private EntryEditor editor;
}
