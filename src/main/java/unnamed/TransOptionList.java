/*
 * Keeps one weighted option per TransType, with a shared instance returned by getList. addWeight
 * finds the option whose transType equals the given one and adds the weight both to it and to the
 * list total. describeAll returns the transType of the option that is currently heaviest.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;

public class TransOptionList extends OptionsList {
    private static final TransOptionList instance = new TransOptionList();
    
    /**
     * Builds one VoicingOption per TransType returned by TransType.getAll(), kept in that array's
     * order.
     */
    public TransOptionList() {
	TransType np[] = TransType.getAll();
	options = new ArrayList(np.length);
	for (TransType trans : np) {
	    options.add(new VoicingOption(trans));		
	}
    }
    
    public static TransOptionList getList() {
        return instance;
    }    

    /**
     * getHeaviest returns null when no option has positive weight, so this needs weight added
     * since the last reset.
     */
    public final TransType describeAll() {
	VoicingOption dx = 
	    (VoicingOption)getHeaviest();
	return dx.transType;
    }
    
    /**
     * A transType with no matching option changes nothing, apart from failing the assertion when
     * assertions are enabled.
     */
    public final void addWeight(TransType np,
				double w) {
	assert !np.isUndef(): 
	    "HiSonTransOptionslist: addWeight: np is undef";
	for (Object d : options) {
	    VoicingOption dx = (VoicingOption)d;
	    if (dx.transType.equals(np)) {
		dx.addWeight(w);
		addWeightAcc(w);
		weightAdded = true;
		return;
	    }
	}
	assert false: "option not found for " + np;
    }

    private static void noOp() {
    }

    private static OptionsList describeWritingNodes() {
        return instance;
    }

}
