/*
 * Checked exception with no message or cause.
 */
package unnamed;

public final class ZendadorException extends Exception {

	private static final long serialVersionUID = -5703301695252436299L;
	
	public ZendadorException() {
		super();
	}
}
