/*
 * Checked exception that carries only a message string, passed to Exception.
 */
package unnamed;

public final class EventException extends Exception {
	public EventException(String s) {
		super(s);
	}

	private static final long serialVersionUID = 1L;
}
