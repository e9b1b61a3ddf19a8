/*
 * Checked exception holding a message; only code inside the class can create it.
 */
package unnamed;

public final class SequenceException extends Exception {

	private static final long serialVersionUID = 6224279287594387646L;
	
	private SequenceException(String mesg) {
		super(mesg);
	}

	@SuppressWarnings("unused")
	private static void reset() {
		
	}
}
