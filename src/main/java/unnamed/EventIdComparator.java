/*
 * Orders StateRampEvent objects by ascending id by subtracting the second id from the first;
 * StateEventManager.sortEvents sorts its event list with it.
 */
package unnamed;

import java.util.Comparator;

final public class EventIdComparator implements Comparator {
	
	
	private StateEventManager manager;

	public EventIdComparator(StateEventManager manager) {
	}
	
	
	static private int compareIds(StateRampEvent o1,StateRampEvent o2) {
		return o1.id-o2.id;

	}

	final public int compare(Object o1, Object o2) {
		StateRampEvent e1 = (StateRampEvent) o1;
		StateRampEvent e2 = (StateRampEvent) o2;
		
		return e1.id-e2.id;
	}
	

}
