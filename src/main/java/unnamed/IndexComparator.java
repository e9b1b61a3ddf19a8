/*
 * Orders Indexed objects by ascending getIndex(), returning the difference of the two indices, so
 * index 3 against index 5 gives -2.
 */
package unnamed;

import java.util.Comparator;

        /** Compares elements based on their index.
         */
       public class IndexComparator implements Comparator {
    	   	private static int compareIndexed(Indexed in1, Indexed in2) {
                assert(in1 != null) : "IndexComparator: obj1 == null";
                assert(in2 != null) : "IndexComparator: obj2 == null";
    	    	return in1.getIndex() - in2.getIndex();
    	   	}
    	   	public int compare(Object obj1, Object obj2) {
    	    	Indexed in1 = (Indexed) obj1;
    	    	Indexed in2 = (Indexed) obj2;
                assert(obj1 != null) : "IndexComparator: obj1 == null";
                assert(obj2 != null) : "IndexComparator: obj2 == null";
    	    	return in1.getIndex() - in2.getIndex();

    		}
       }
