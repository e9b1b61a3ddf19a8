/*
 * Unchecked exception that relativize throws when two paths share no leading element.
 */
package unnamed;

public final class RelativePathException extends RuntimeException {
	private static final long serialVersionUID = 4416995391717848319L;

	public RelativePathException(final String message) {super(message);}
}
