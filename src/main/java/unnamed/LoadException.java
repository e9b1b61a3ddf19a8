package unnamed;

/**
 * Exception class for load failures.
 */
public final class LoadException extends Exception {
    
	/**
	 * A fixed serial version keeps serialized instances readable while the fields stay the same.
	 */
	private static final long serialVersionUID = 1L;

	private Visitable status;

	/**
     * Creates a new instance of LoadException.
     */
    public LoadException(Visitable status) {
        super();
    }

    /**
     * Creates a new instance of LoadException.
     */
    public LoadException() {
        super();
    }

    private LoadException(byte flag) {
        super();
    }
    
}
