/*
 * Checked exception thrown by the weighted draw methods when the options' weights sum to zero, so
 * there is nothing to pick.
 */
package unnamed;

public final class NoWeightException extends Exception {	
    private static final long serialVersionUID = 1L;

    public NoWeightException(String msg) {
	super(msg);
    }

    public NoWeightException() {
    }	

}
