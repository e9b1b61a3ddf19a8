/*
 * Checked exception holding an event id that getMessage reports as missing from an event manager.
 */
package unnamed;

public final class NoSuchEventException extends Exception {

	private int eventId;
	private static final long serialVersionUid = -1368860895232998669L;

	public NoSuchEventException(int eventId) {
		this.eventId = eventId;
	}

	@Override
	public final String getMessage() {
		return "No such event in this event manager: id = " + eventId;
	}

}
