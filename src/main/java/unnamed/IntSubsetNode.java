/*
 * Stores a set of non-negative ints as a sorted array without duplicates, and lists all of its
 * subsets. addElement keeps the array in order on each insertion. getChildren builds every subset
 * by copying the subsets found so far and adding the next element to each copy, then collects them
 * in a TreeSet.
 */
package unnamed;

import java.util.Iterator;
import java.util.TreeSet;

public class IntSubsetNode extends IntTuple {
    /**
     * Kept ascending, without repeats, and exactly size long; addElement replaces it with a new
     * array on each insertion.
     */
    private int[] values;
    private int size = 0;
    public IntSubsetNode() {
        values = new int[0]; size = 0;
    }
    /**
     * Copies the source's elements in index order without sorting, so the copy is sorted only if
     * the source was.
     */
    private IntSubsetNode(IntTuple i) {
        size = i.size();
        values = new int[size];
        for (int j = 0; j < size; j++) {
            values[j] = i.getElement(j);
        }
    }
    /**
     * Goes through addElement, so the input {3, 1, 3} becomes [1, 3].
     */
    private IntSubsetNode(int[] ints) {
        this();
        for (int i=0; i<ints.length; i++) {
            addElement(ints[i]);
        }
    }
    
    @Override
    public final int getElement(int i) {
        return values[i];
    }
    @Override
    public final int size() {
        return size;
    }
    @Override
    public final void addElement(int a) {
        // This check runs only when assertions are enabled.
        assert a >= 0 : "negative!";
        if (contains(a)) {
            return;
        }
        int[] result = new int[size+1];
        int i;
        // Example: with values [1, 4] and a = 3, the loop copies 1 and stops at i = 1, 3 goes into
        // slot 1, and the second loop shifts 4 into slot 2, giving [1, 3, 4].
        for (i=0; i<size && values[i] < a; i++) {
            result[i] = values[i];
        }
        // size grows before the second loop so that its bound reaches the new last slot.
        size++;
        result[i] = a;
        i++;
        for ( ; i< size; i++) {
            result[i] = values[i-1];
        }
        values = result;
    }
    @Override
    public final IntTuple[] getChildren() {
        TreeSet subs = new TreeSet();
        DebugUtil.log("subs at top: " + subs);
        subs.add(new IntSubsetNode());
        // For [1, 2]: after element 1 the set holds {} and {1}; after element 2 it adds {2} and
        // {1, 2}, four subsets in all, the empty set included. The separate singleton repeats what
        // the empty set already yields, and the TreeSet keeps only one of the two if its ordering
        // treats them as equal.
        for (int i=0; i<size; i++) {
            TreeSet subs1 = new TreeSet();
            // New subsets go into subs1 first, because adding to subs while iterating over it
            // would make the iterator fail.
            for (Iterator iter=subs.iterator(); iter.hasNext(); ) {
                IntSubsetNode newSub = new IntSubsetNode((IntTuple)iter.next());
                newSub.addElement(values[i]);
                subs1.add(newSub);
            }
            IntSubsetNode newSub = new IntSubsetNode();
            newSub.addElement(values[i]);
            subs1.add(newSub);
            // add the lists from subs1 to subs:
            for (Iterator iter=subs1.iterator(); iter.hasNext(); ) {
                subs.add((IntSubsetNode)iter.next());
            }

        }
        DebugUtil.log("subs at bottom: " + subs);
        IntTuple[] result = (IntTuple[])subs.toArray(new IntTuple[subs.size()]);
        return result;
    }
    
    // test
    private static void demo() {
        IntSubsetNode node = new IntSubsetNode();
        for (int i=4; i>0; i--) {
            node.addElement(i);
        }
        DebugUtil.log(node.toString());
        IntSubsetNode fullSet = node;

        //getChildren:
        TreeSet subs = new TreeSet();
        DebugUtil.log("subs at top: " + subs);
        subs.add(new IntSubsetNode());
        for (int i=0; i<fullSet.size; i++) {
            TreeSet subs1 = new TreeSet();
            for (Iterator iter=subs.iterator(); iter.hasNext(); ) {
                IntSubsetNode newSub = new IntSubsetNode((IntTuple)iter.next());
                newSub.addElement(fullSet.values[i]);
                subs1.add(newSub);
            }
            IntSubsetNode newSub = new IntSubsetNode();
            newSub.addElement(fullSet.values[i]);
            subs1.add(newSub);
            // add the lists from subs1 to subs:
            for (Iterator iter=subs1.iterator(); iter.hasNext(); ) {
                subs.add((IntSubsetNode)iter.next());
            }

        }
        DebugUtil.log("subs at bottom: " + subs);
        IntTuple[] s =  (IntTuple[])subs.toArray(new IntTuple[subs.size()]);
        for (int i = 0; i < s.length; i++) {
            DebugUtil.log(s[i].toString());
        }
        DebugUtil.log(s.length + " subsets");
    }
}
