/*
 * Interns sorted node sets in a static registry that gives each distinct set a dense int index,
 * counting from 0, so other dimensions can store a set as a single int. A TreeMap maps set to
 * index, and a list holds at position i the set with index i. The static initializer builds both
 * and interns a new TreeNodeSet first, so that set owns index 0. intern registers unseen sets,
 * findIndex only reads, and getSet maps an index back to its set.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

public class SetIndex  {    
    public SetIndex(){}
    static private int initialCount=0; 
    static private int noIndex=-1;
    

    static {
        // These assignments stand because the later field declarations have no initializers to
        // overwrite them.
        nextIndex=0;
        indexByValue=new TreeMap();
        valuesByIndex=new ArrayList();
        intern(new TreeNodeSet());
    }
    
    private static void checkSubset(TrailPoint tp,
            TrailSpaceSource src,Tune ps) {
       int[] pitches = PitchList.fromSegment(tp).strikePitches(); 
       SortedNodeSet manifest = src.getSpaceFor(OnsetPosition.fromSegment(tp).ticks).fromArray(pitches);
       SortedNodeSet exists = getSet(IndexedStruckSet.fromContext(tp).dimension); 
       assert manifest.isSubsetOf(exists) : "SubSet error: "+ps
                   +" at "+OnsetPosition.fromSegment(tp)
                   +". manifest set\n"
                   +manifest+" is not subset of existence set\n"+exists;
    }
            
    
    /*
     * Class attributes.
     */
    private static int nextIndex;
    private static TreeMap indexByValue;
    private static List valuesByIndex;

    public static SortedNodeSet getSet(int i) {
        return (SortedNodeSet)valuesByIndex.get(i);
    }

    /**
     * Return the integer index for the set, creating it if necessary.
     */
    public static int intern(SortedNodeSet set) {
        Integer i=null;
        assert indexByValue != null : "No setToIndex";
        // Keys compare by the sets' own ordering, so an equal set built separately gets the index
        // from its first intern and nextIndex stays unchanged.
        if (indexByValue.containsKey(set)) {
            i=(Integer)indexByValue.get(set);
        } else {
            indexByValue.put(set, new Integer(nextIndex));
            valuesByIndex.add(set);
            i=nextIndex;
            nextIndex++;
        }
        return i;
    }

    public static int findIndex(SortedNodeSet set){
    	int i;
    	if (indexByValue.containsKey(set)) {
    		i = intern(set);
    	} else {
    		// Absent sets get -1 and are not registered; getSet(-1) throws
    		// IndexOutOfBoundsException.
    		i=noIndex;
    	}
    	return i;
    }

    private static int lookup(TreeMap map,Object key) {
        Integer thisSet = (Integer)map.get(key);
        return thisSet.intValue();
    }
   	
    public static String intToString(int x) {
        return Integer.toString(x);
    } // end intToString
    
    private static void runSample() {
            SortedNodeSet testSet = new TreeNodeSet();
            for (int i=0; i<10; i++)
                testSet.add(new Integer(i));
            
            SortedNodeSet subsets= testSet.subsets(); 
            
            Iterator j =  subsets.iterator();
            while (j.hasNext()) {
                System.out.println((SortedNodeSet)j.next());
            }
    }

    private static String dump() {
        // The map size equals the list length because intern grows both together.
        int indexMax = indexByValue.size();
        String newline = "\n";
        StringBuffer s = new StringBuffer();
        for (int i=0;i<indexMax;i++) {
            s.append(i).append(":").append(getSet(i).toString()).append(newline);
        }
        return s.toString();
    }
   
} // end class
