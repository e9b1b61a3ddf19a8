/*
 * An Option whose description is the integer position given at construction; these are the entries
 * of GrowableOptionsList.
 */
package unnamed;

public final class IndexedOption extends Option {
    public int index;

    private GrowableOptionsList owner;    
    public IndexedOption(GrowableOptionsList board,
			 int size) {
	super();	
	index = size;
    }

    public final int getDescription() {
	return index;
    }
    
}
