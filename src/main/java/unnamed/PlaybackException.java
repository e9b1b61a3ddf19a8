/*
 * Checked exception with no message or cause.
 */
package unnamed;

public final class PlaybackException extends Exception {

	private static final long serialVersionUID = 3810840913037595961L;
	
	public PlaybackException() {
		super();
	}
}
