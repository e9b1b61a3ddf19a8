/*
 * Provides one shared list of IndexedOption entries numbered 0 to size - 1, starting with 50
 * entries. grow replaces the shared list with a fresh, larger one when an index would not fit.
 * Weights on the old list are not carried over, and references taken from getList() before growing
 * still point to the old list.
 */
package unnamed;

import java.util.ArrayList;

public final class GrowableOptionsList extends OptionsList {
    private static GrowableOptionsList instance =
	new GrowableOptionsList(50);

    private GrowableOptionsList(int size) {
	options = new ArrayList(size);
	for (int i = 0; i < size; i++) {
	    options.add(new IndexedOption(this, i));
	}
    }

    private void rebuild(int size) {
	options =
	    new ArrayList(size);
	for (int i = 0; i < size; i++) {
	    options.add(new IndexedOption(this, i));
	}
    }

    public static GrowableOptionsList getList() {
        return instance;
    }

    
    private int describeAll() throws NoWeightException {
	Option option = draw(false);
	IndexedOption d = (IndexedOption) option;
	return d.index;

    }

    /**
     * With 50 entries, grow(49) changes nothing, while grow(50) needs 51 entries and builds a new
     * list of 51.
     */
    public static void grow(int possibleIndex) {
	if (!(instance.size() >= possibleIndex + 1)) {
	    instance = new GrowableOptionsList(possibleIndex + 1);
	    System.out.println("New Optionslist created: size: " + possibleIndex);
	}
    }

    private static OptionsList sharedInstance() {
        return instance;
    }

}
