package unnamed;

/**
 * Exception class for loading and saving sessions.
 */
public final class SessionException extends Exception {
	
	/**
	 * An explicit serial version keeps serialized exceptions compatible while the class shape is
	 * unchanged.
	 */
	private static final long serialVersionUID = 998633686318165644L;

	/**
	 * Creates a new instance of SessionException.
	 */
	public SessionException() {
		super();
	}
	
	/**
	 * Creates a new instance of SessionException.
	 */
	public SessionException(String message) {
		super(message);
	}
}
