/*
 * Keeps a weighted list of distinct (index, pitch set) entries gathered from the trail points of
 * the given tracks, plus two slots, firstSlot and secondSlot, that can hold entries outside the
 * list. updatePending adds weight to a list entry found by value, and updateFirst and updateSecond
 * grow or replace their slot. draw then picks among the list entries and both slots in proportion
 * to weight. All three update methods add to the running total that OptionsList.hasWeight reads,
 * and reset clears the list and both slots.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * A frequency list of clipIDs, pitchsets.
 */
public final class ChoiceOptionsList extends OptionsList {
    private WeightedEntry pendingOption = null;
    private WeightedEntry firstSlot = null;
    private WeightedEntry secondSlot = null;

    /**
     * contains uses WeightedEntry.equals, which compares index then pitch set, so each pair enters
     * the list once; the list is then sorted by that same order.
     */
    public ChoiceOptionsList(ScaleChordTrack[] tracks) {
	List v = new ArrayList();
	for (int k = 0; k < tracks.length; k++) {
	    ScaleChordTrack tr = tracks[k];
	    Iterator i = tr.iterator();
	    while (i.hasNext()) {
		TrailPoint t = (TrailPoint) i.next();		
		ChordIndex iv = ChordIndex.readFrom(t);
		int w = iv.index;		
		RelPitchClass o = 
		    new RelPitchClass(PitchSetRelation.readFrom(t).pitchSet);
		WeightedEntry tran = new WeightedEntry(w, o);
		if (!v.contains(tran)) {
		    v.add(tran);
		}

	    }
	}
	options = v;
	Collections.sort(options);
	// The two slots and the reusable lookup key are kept outside options; draw and getList count
	// the slots separately after the list.
	firstSlot = new WeightedEntry();
	secondSlot = new WeightedEntry();
	pendingOption = new WeightedEntry();
    }

    /**
     * Returns null rather than throwing when nothing has weight. The wheel runs through the list
     * entries first, then firstSlot, then secondSlot. With list weights summing to 2 and each slot
     * at 1, a point of 3.5 passes the list, reaches 3 after firstSlot and so falls to secondSlot.
     */
    public final Option draw(boolean log) {
	int cardinal;// #options
	int i; // index.
	double n; // index randomized 0 - cardinal.
	double weightAcc; // Weight accumulator.
	WeightedEntry d; //The current option.

	cardinal = options.size();
	double weightTot = 0.0;
	for (Iterator it = options.iterator(); it.hasNext();) {
	    d = (WeightedEntry)it.next();
	    weightTot += d.getWeight();
	}
	weightTot += 
	    firstSlot.getWeight() + secondSlot.getWeight(); 
	if (weightTot == 0) return null;
	n = randomFraction() * weightTot;
	weightAcc = 0.0;
	i = 0;
	// Note that if index == cardinal
	// the for loop quits and 
	// index refers to the last option.	
	while ((weightAcc < n) && (i < cardinal)) {
	    d = (WeightedEntry) options.get(i);
	    weightAcc += d.getWeight();
	    i++;
	}
	// i is incremented after each addition, so the entry whose weight crossed n sits at i - 1.
	if (weightAcc >= n) {
	    return (Option) options.get(i - 1);
	} else {
	    weightAcc += firstSlot.getWeight();
	    if (weightAcc >= n) {
		return firstSlot;
	    } else {
		return secondSlot;
	    }
	}
    }
    
    /**
     * Returns the heaviest entry among the list and both slots. On a tie the earlier entry is
     * kept, and the result is null when nothing is above zero.
     */
    private Option getList() {
	Option d;
	double weight = 0;
	Option c = null;
	for (Iterator i = options.iterator(); i.hasNext();) {
	    d = (Option) i.next();
	    double d2LastWeight = d.getWeight();
	    if (weight < d2LastWeight) {
		c = d;
		weight = d2LastWeight;
	    }
	}
	if (weight < firstSlot.getWeight()) {
	    c = firstSlot;
	    weight = c.getWeight();
	}
	if (weight < secondSlot.getWeight()) {
	    c = secondSlot;
	}
	return c;
    }

    /**
     * pendingOption is reused as a search key, so no entry is allocated per update; indexOf finds
     * the list entry equal to it by index and pitch set. When nothing matches, the weight is still
     * added to the list total.
     */
    public final void updatePending(int index,
		RelPitchClass o, double w) {
	pendingOption.setValues(index, o);
	int i;
	if ((i =
		options.indexOf(pendingOption)) >= 0) {
	    ((WeightedEntry) options.get(i)).addWeight(w);
	} else {
	    DebugUtil.stop();
	}
	addWeightAcc(w);
	weightAdded = true;
    }

    /**
     * Weight for the same pair accumulates. A different pair takes the slot only when its single
     * weight beats the slot's whole current weight, and it then replaces that weight rather than
     * adding to it.
     */
    public final void updateSecond(int i,
	        RelPitchClass o, double d, double d2) {
	if (secondSlot.index == i		
		&& secondSlot.signature.equals(o))
	 {
		secondSlot.addWeight(d);
	    } else if (d > secondSlot.getWeight()) {
		secondSlot.setValuesWithWeight(i, o, d, d2);

	    }
	addWeightAcc(d);
    }

    /**
     * Same rule as updateSecond, applied to firstSlot.
     */
    public final void updateFirst(int i,
			RelPitchClass o, double d, double d2) {
	if (firstSlot.index == i && firstSlot.signature.equals(o)) {
	    firstSlot.addWeight(d);
	} else if (d > firstSlot.getWeight()) {
	    firstSlot.setValuesWithWeight(i, o, d, d2);
	}
	addWeightAcc(d);
    }

    public final void reset() {
	super.reset();

	firstSlot.reset();
	secondSlot.reset();
    }

    private static void describeAll() {
    }      

}
