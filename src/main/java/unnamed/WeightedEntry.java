package unnamed;

/**
 * Describes one entry in a frequency list of clipID, pitchSet.
 * 
 *      @invar signatures must never be null.
 */
public class WeightedEntry extends Option {    
    
    //An index into a referring table.
    int index = -10000;
    RelPitchClass signature = null;    
    private double weight2 = 0;
    
    /**
     * Creates a weightstrings entry
     */
    protected WeightedEntry() {
	signature = new RelPitchClass();
    }

    public WeightedEntry(int i, RelPitchClass p) {
	super();
	index = i;
	//Copy so this object doesn't change when the argument changes
	signature = new RelPitchClass(p);    	
    }

    /**
     * Orders by index first, then by pitch set. Example: index 3 sorts before index 5. Weight is
     * ignored, so equals treats entries with the same index and pitch set as equal.
     */
    public int compareTo(Object d) {
        WeightedEntry r = (WeightedEntry) d;
        //Index match
        int i;
        if ((i = index - r.index) == 0) {
            //Pitchset match
	    return signature.compareTo(r.signature);
	} else {
	    return i;
	}
    }

    public boolean equals(Object d) {
        if (compareTo(d) == 0) {
	    return true;
	} else {
	    return false;
	}
    }

    private double getWeight2() {
        return weight2;
    }

    public final int getDescription() {
	return index;
    }

    public final RelPitchClass weightString() {
	return signature;
    }

    public String toString() {
	return "i " + index + " rf " + signature;
    }

    /**
     * Keeps this entry's own signature object and sets it from o. o must not be null.
     */
    protected final void setValues(int i, RelPitchClass o) {
	assert o != null : "";
	index = i;
	signature.setFrom(o);
    }

    /**
     * Same as setValues, but also replaces the weight with w and weight2 with w2.
     */
    protected final void setValuesWithWeight(int i,
			RelPitchClass o, double w, double w2) {
	assert o != null : "";
	index = i;
	signature.setFrom(o);
	setWeight(w);
	weight2 = w2;
    }

    void setIndex(int index) {
        this.index = index;
    }

    
    private void setWeight2(double d) {
        this.weight2 = d;
        
    }

    private static void noOp() {
    }

}
