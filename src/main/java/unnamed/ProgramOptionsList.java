/*
 * A list of 128 IntOption entries valued 0 to 127, one per index, with a shared instance returned
 * by getList. Weight is added and drawn through the inherited OptionsList methods, and setEnabled
 * has no effect.
 */
package unnamed;

import java.util.ArrayList;

public final class ProgramOptionsList extends OptionsList {
        private final static int SIZE = 128;
	private static final ProgramOptionsList baseInstance2 = 
		new ProgramOptionsList();
	
	private boolean enabled;
	
	public ProgramOptionsList() {
	    options = new ArrayList(SIZE);
	    for (int i = 0; i < SIZE; i++) {
		options.add(new IntOption(i));
	    }
	}
	
	public static ProgramOptionsList getList() {
	    return baseInstance2;
	}

	public final void setEnabled(boolean addWeight) {
	}

	public final void reset() {
		super.reset();
	}

	private static void describeAll() {
	}

	private static OptionsList sharedInstance() {
		return baseInstance2;
	}

}
