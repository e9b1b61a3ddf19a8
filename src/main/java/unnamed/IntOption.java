package unnamed;

/**
 * An option of type integer. 0 is default.
 * 
 */
public final class IntOption extends Option {
    public int i = 0;
    
    /**
     * v is this option's integer. ProgramOptionsList gives option i the value i.
     */
    public IntOption(int v) {
	super();
	i = v;
    }

    public final int getDescription() {	
	return i;
    }

    private static void weightString() {	
    }

}
