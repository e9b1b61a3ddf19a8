/*
 * Holds an array of integer-valued options from RootCodes.createAll() and picks one value at
 * random, in proportion to the weight added to each. addWeight raises one option's weight and the
 * list's running total. describeAll sums the weights, draws a point within that sum and walks the
 * array to find where it lands. reset zeroes the inherited list state and each array option.
 */
package unnamed;

public class ArrayOptionsList extends OptionsList {

    private IntValueOption[]values = 
	RootCodes.createAll();
    private static ArrayOptionsList instance = new ArrayOptionsList();

    public static ArrayOptionsList getList() {
	return instance;
    }

    /**
     * Roulette-wheel draw: with weights 1 and 3 and a random fraction of 0.5, n is 2.0. The first
     * option brings the sum to 1 and the second to 4, so the second option's value is returned.
     */
    public final int describeAll() throws NoWeightException {	
	IntValueOption[]options2 = values;
	IntValueOption d;
	int dValue;
	
	int i; // index.
	int options2Length;
	options2Length = options2.length;
	double weightTot = 0.0;
		// Sum up total weight.
	for (int j = 0; j < options2Length; j++) {
	    double dWeight = options2[j].getWeight();
	    weightTot = weightTot + dWeight;
	}

	// With no weight on any option there is nothing to draw from, so callers get NoWeightException
	// instead.
	if (weightTot == 0.0) {
	    throw new NoWeightException();
	}
	double n = randomFraction() * weightTot;

	double __weightAcc__ = 0.0;
	i = -1;
	// Find the index to use as n 
	while (__weightAcc__ < n && i < options2Length) {
	    i = i + 1;
	    __weightAcc__ = __weightAcc__ + options2[i].getWeight();			
	}
	
	d = options2[i];
	dValue = d.value; 	
	
	assert RootCodes.isValid(dValue) : "";
	    
	return dValue;

    }

    public final void addWeight(int i, double d) {
	values[i].addWeight(d);    	
	addWeightAcc(d);
	weightAdded = true;
    }

    public final void reset() {
	super.reset();

	IntValueOption[]arr = values;
	int len = arr.length;
	for (int j = 0; j < len; j++) {
	    IntValueOption k = arr[j];
	    k.reset();
	}
    }

	private static OptionsList sharedInstance() {
            return instance;
        }

}
