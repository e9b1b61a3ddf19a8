package unnamed;

/**
 * Only the private constructor can create an instance, and it ignores both handles.
 */
public class DualHolder {

	/** First handle; never assigned */
	private CircleHandle first;
	/** Second handle; never assigned */
	private CircleHandle second;
	
	private DualHolder(CircleHandle first, CircleHandle second) {
		
	}
	
	/** Does nothing. */
	private static void doNothing() {
	}
	
	/** Fails whenever assertions are enabled. */
	private static void checkAssertion() {
		assert false;
	}
	
}
