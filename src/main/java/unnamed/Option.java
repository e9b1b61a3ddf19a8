/*
 * Base for a weighted choice. Its weight starts at zero, grows through addWeight, can be
 * overwritten by setWeight and returns to zero on reset. equals is defined as compareTo returning
 * 0, so subclasses that are searched or sorted supply their own compareTo.
 */
package unnamed;

public abstract class Option implements Comparable {
    private double weight = 0;
    private String description = null;

    public Option() {
	description = "An option";
    }

    public int compareTo(Object d) {
	assert false: "Option: "
			+ getClass().getName() + " compareTo N/I";
	return 0;
    }

    public boolean equals(Object d) {
	if (compareTo(d) == 0) {
	    return true;
	} else {
	    return false;
	}
    }
    
    private String getDescription() {
	return description;
    }

    public final double getWeight() {
	return weight;
    }

    public String toString() {
	return describeValue() + ", " + weightString();
    }

    public String describeValue() {
	return description + " valueToString N/I";
    }

    private String weightString() {
	return Double.toString(weight);
    }

    public final void setWeight(double w) {
	weight = w;
    }

    public void reset() {
	weight = 0.0;
    }

    public final void addWeight(double w) {
	weight += w;
    }

}
