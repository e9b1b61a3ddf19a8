/*
 * Base for weighted option lists: options holds Option objects, callers add weight to entries by
 * index, and draw picks one at random with probability proportional to its weight. Alongside the
 * per-option weights it keeps weightAcc, a running total of everything added, which hasWeight
 * tests. It also keeps weightAdded, a flag that callers set and clear. reset zeroes every option,
 * the total and the flag, and empties a small fixed array of registered DoubleLeaf nodes.
 * Subclasses fill options in their constructors.
 */
package unnamed;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class OptionsList implements Iterable {
	private static OptionsList baseInstance = new OptionsList();
	protected boolean weightAdded;
	public List options;

	/**
	 * Sum of every weight passed to addWeightAcc since the last reset; unlike the total in draw,
	 * it is not recomputed from the options.
	 */
	double weightAcc = 0.0;

	/**
	 * Capacity of writingNodes; registerWritingNode fills the slots in order, and
	 * clearWritingNodes and reset empty all of them.
	 */
	private static final int MAX_WRITING_NODES = 2;
	private DoubleLeaf[] writingNodes = null;
	private int writingNodesCount = 0;   

	private int trace = 0;
	public String label;

	public OptionsList() {
		writingNodes = new DoubleLeaf[MAX_WRITING_NODES];   
		writingNodesCount = 0;
	}

	public static OptionsList getBaseInstance() {
		return baseInstance;
	}
	
	public final int size() {
		return options.size();
	}

	/**
	 * Recomputes the total from the options on each call, so it also reflects weights set directly
	 * with setWeight. The walk starts at i = -1, so its first step reads index 0. With weights 0,
	 * 2, 0, 1 and a point of 2.5, the sum is 0 at index 0, 2 at index 1, still 2 at index 2 and 3
	 * at index 3, which is returned. With non-negative weights an option of zero weight is never
	 * returned, because only a positive addition can carry the sum past the point.
	 */
	public Option draw(boolean log) throws NoWeightException {
		int i; // index.
		Option d;
		
		int size = size();
		double weightTot = 0.0;
		// Sum up total weight.
		for (Object o : options) {
			d = (Option)o;
			double dWeight = d.getWeight();
			// With logging on, only options that carry weight are printed.
			if (log && dWeight > 0.0) {
				System.out.println("OptionsList.doDraw. Found weight "
					+ dWeight + " in option " + d);
			}
			weightTot = weightTot + dWeight;
		}
		if (weightTot == 0.0) {
			throw new NoWeightException();
		}
		double n = 
			randomFraction() * weightTot;
		double weightAcc = 0.0;
		i = -1;
		// Find the index to use as n 
		while ((weightAcc < n) && (i < size)) {
			i = i + 1;
			weightAcc = weightAcc + ((Option) options.get(i)).getWeight();			
		}
		return (Option) options.get(i);
	}

	/**
	 * The same draw as draw, over any list of Option objects passed in.
	 */
	private static Option drawFrom(List options2, boolean log)
			throws NoWeightException {
		int i; // index.
		int size = options2.size();
		double weightTot = 0.0;
		// Sum up total weight.
		for (Object o : options2) {
			Option d = (Option)o;
			double dWeight = d.getWeight();
			if (log && 
				dWeight > 0.0) {
				System.out.println("OptionsList.doDraw. Found weight "
						+ dWeight + " in option " + d);
			}
			weightTot = weightTot + dWeight;
		}
		if (weightTot == 0.0) {
			throw new NoWeightException();
		}
		double n = randomFraction() * weightTot;
		double __weightAcc__ = 0.0;
		i = -1;
		// Find the index to use as n 
		while (__weightAcc__ < n && i < size) {
			i = i + 1;
			__weightAcc__ = __weightAcc__ + ((Option) options2.get(i)).getWeight();			
		}
		return (Option) options2.get(i);
	}

	/**
	 * The same draw over an array; ArrayOptionsList.describeAll repeats this walk for its own
	 * array.
	 */
	protected static Option drawFromArray(Option[] options2, boolean log)
	throws NoWeightException {
	//#options
	int cardinal;
	int i; // index.
	cardinal = options2.length;
	double weightTot = 0.0;
	//Sum up total weight.
	for (int j = 0; j < cardinal; j++) {
		double dWeight = options2[j].getWeight();
		weightTot = weightTot + dWeight;
	}
	if (weightTot == 0.0) {
		throw new NoWeightException();
	}
	double n = randomFraction() * weightTot;
	double __weightAcc__ = 0.0;
	i = -1;
	// Find the index to use as n 
	while (__weightAcc__ < n && i < cardinal) {
		i = i + 1;
		__weightAcc__ = __weightAcc__ + options2[i].getWeight();			
	}
	return options2[i];

	}

	/**
	 * 
	 * @return The heaviest option or null if no weight was added to any.
	 */
	public final Option getHeaviest() {
		Option d;
		double weight = 0.0;
		Option c = null;
		for (Object o: options) {
			d = (Option)o;
			double d2LastWeight = d.getWeight();
			// The strict comparison means the first of several equally heavy options wins, and an
			// option with zero or negative weight is never returned.
			if (d2LastWeight > weight) {
				c = d;
				weight = d2LastWeight;
			}
		}
		return c;
	}

	public Iterator iterator() {
		return options.iterator();
	}

	public final Option get(int index) {
		return (Option) options.get(index);
	}

	private List getList() {
		return options;
	}

	protected final double getWeightAcc() {
		return weightAcc;
	}

	/**
	 * Repeats until Math.random gives a non-zero value, so the result lies strictly between 0 and
	 * 1. The draw point is therefore always above zero, which keeps a zero-weight option at the
	 * front of a list from being picked.
	 */
	public static double randomFraction() {
	    double d = 0;
	    while (d == 0) {
		d = Math.random();
	    }
		return d;
	}

	public final boolean isWeightAdded() {
		return weightAdded;
	}

	/**
	 * 
	 * @return True if weight has been added to this.
	 */
	public boolean hasWeight() {
		// Reads the running total rather than the options, so weight set directly with
		// Option.setWeight does not count here.
		if (weightAcc > 0) {
			return true;
		} else {
			return false;
		}
	}

	private String describeAll() {
		String s = "";
		for (Object o: options) {
			Option d = (Option)o;
			s = s + d.toString() + "\n";
		}
		return s;
	}

	public String toString() {
		return "OptionsList [list=" + options + ", weightAddedThisInPart="
				+ weightAdded + ", weightAcc_=" + weightAcc + ", writingNodes="
				+ Arrays.toString(writingNodes) + ", writingNodesCount="
				+ writingNodesCount + ", trace=0"
				+ ", string=" + label + "]";
	}

	public final String getLabel() {
		return label;
	}

	public final void addWeightAcc(double w) {
		weightAcc = weightAcc + w;
	}

	/**
	 * Non-positive weights are ignored and leave the total and the flag unchanged. An index
	 * outside 0 to size() - 1 fails the assertion when assertions are enabled; otherwise it is
	 * reported to DebugUtil.stopWithMessage and the weight is not added.
	 */
	public void addWeight(int i, double d) {		
		if (d <= 0.0)
			return;
		if (!(i >= 0 && i < size())) {
			assert false: "i=" + i + ", cardinal=" + size();
			DebugUtil.stopWithMessage("Out of bounds");
			return;
		}
		get(i).addWeight(d);
		addWeightAcc(d);
		weightAdded = true;
	}

	/**
	 * options is checked for null because the base constructor never sets it. All
	 * MAX_WRITING_NODES slots are cleared, not only those in use.
	 */
	public void reset() {
		if (options != null) {
			for (Object o: options) {
				Option d = (Option)o;
				d.reset();
			}
		}
		weightAcc = 0.0;
		weightAdded = false;
		for (int i = 0; i < MAX_WRITING_NODES; i++) {
			this.writingNodes[i] = null;
		}
		this.writingNodesCount = 0;
	}

	public final void clearWeightAdded() {
		this.weightAdded = false;
	}

	public final void setWeightAdded() {
		this.weightAdded = true;
	}

	/**
	 * writingNodesCount is both the next free slot and the number registered, so callers must
	 * clear the nodes before registering more than MAX_WRITING_NODES.
	 */
	private void registerWritingNode(DoubleLeaf n) {
                DebugUtil.log("OptionsList: registerWritingNode, top, " +
				"writingNodesCount: " + writingNodesCount);
		writingNodes[writingNodesCount] = n;
		writingNodesCount++;
                DebugUtil.log("OptionsList: registerWritingNode, bottom, " +
				"writingNodesCount: " + writingNodesCount);
	}

	public final void clearWritingNodes() {        
		for (int i = 0; i < MAX_WRITING_NODES; i++) {
			writingNodes[i] = null;
		}
		writingNodesCount = 0;
        }

	public final void setLabel(String string) {
		this.label = string;
	}

	/**
	 * Stops at the first empty slot, so the nodes are expected to be registered contiguously from
	 * slot 0.
	 */
	private String describeWritingNodes() {
		String s = "";
		if (writingNodes[0] == null) {
			s = "no weight added";
		} else {
			for (int i = 0; i < MAX_WRITING_NODES; i++) {
				DoubleLeaf n = writingNodes[i];
				if (n != null) {
					s = s + writingNodes[i].render();
				} else {
					return s;
				}
			}
		}
		return s;
	}

	private static void noOp() {
	}
}
