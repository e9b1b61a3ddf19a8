/*
 * Declares a checked exception with no instance state or methods of its own.
 */
package unnamed;

public final class LaunchException extends Exception {

	private static final long serialVersionUID = -680435307708113433L;
	
}
