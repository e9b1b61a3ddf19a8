/*
 * An Option carrying a fixed integer value, which getDescription returns; ArrayOptionsList draws
 * these values.
 */
package unnamed;

public final class IntValueOption extends Option {
	
	int value = 0;
	
	public IntValueOption(int i) {
		super();
		value = i;
	}

	final int getDescription() {
		return value;
	}

	private static void weightString() {
	}

}
