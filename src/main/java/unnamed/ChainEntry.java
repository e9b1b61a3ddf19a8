/*
 * Pairs one StateRampEvent with a duration and writes the pair as an XML element carrying event-id
 * and duration attributes. The Node constructor reads such an element back, resolving the id
 * through a StateEventManager, while the other constructor wraps an event directly. The two
 * setters report each change to the owning EventChain through notifyChanged(true).
 */
package unnamed;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ChainEntry {
	
	private static String entryTag = "entry";
	private static final String durationAttr = "duration";
	private static final String eventIdAttr = "event-id";
	/**
	 * A non-numeric duration or event-id makes parsing throw NumberFormatException. An id with no
	 * matching event throws PitchSetException.
	 */
	public ChainEntry(Node node, StateEventManager eventsList, EventChain eventJumbler) throws PitchSetException{
		jumbler = eventJumbler;
		assert jumbler != null : "no jumbler";
		assert node != null : "no node";
		duration = Long.parseLong(XmlUtil.getAttribute(node, durationAttr));
		int eventId = Integer.parseInt(XmlUtil.getAttribute(node, eventIdAttr));
		event = eventsList.findEventById(eventId);
		if(event == null){
			throw new PitchSetException("Title", "No such event: " + eventId);
		}
	}

	/**
	 * Keeps the default duration of 4000; newEvent may be null, which hasEvent then reports as
	 * false.
	 */
	public ChainEntry(EventChain eventJumbler, StateRampEvent newEvent){
		jumbler = eventJumbler;
		event = newEvent;
	}
	
	public final int getEventId(){
		return event.id;
	}
	
	public final StateRampEvent getEvent(){
		return event;
	}
	
	public final Object getComment(){
		return event.comment;
	}
	
	public final long getDuration(){
		return duration;
	}
	
	public final long getMaxDuration(){
		return event.getLatestTime();
	}
	
	/**
	 * Use these setters rather than the public fields when the chain must hear of the change:
	 * writing event or duration directly skips notifyChanged.
	 */
	public final void setEvent(StateRampEvent newEvent){
		event = newEvent;
		jumbler.notifyChanged(true);
	}
	
	public final void setDuration(long newDuration){
		duration = newDuration;
		jumbler.notifyChanged(true);
	}
	
	public final boolean hasEvent(){
		return event != null;
	}
	
	/**
	 * Inverse of the Node constructor; getEventId dereferences event, so the entry must hold an
	 * event before it is written.
	 */
	public final void writeXml(Document doc, Element parentElement){
		Element entryElement = doc.createElement(entryTag);
		parentElement.appendChild(entryElement);
		entryElement.setAttribute(eventIdAttr, Integer.toString(getEventId()));
		entryElement.setAttribute(durationAttr, Long.toString(duration));
	}
	public long duration = 4000;
	public StateRampEvent event;
	EventChain jumbler;	
}
