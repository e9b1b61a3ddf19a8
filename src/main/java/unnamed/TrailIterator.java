/*
 * Walks the linked points of an AbstractTrail from its head along next links. The walk stops at
 * null or when it comes back around to the head, so circular and open lists both end. remove
 * unlinks the point last returned by next, repairs its neighbours and the trail's head and tail,
 * and is allowed once per next.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class TrailIterator implements Iterator {
private LinkNode current =  null;
private LinkNode nextNode = null;
private AbstractTrail trail = null;
private boolean canRemove = false ;
public TrailIterator(AbstractTrail trail) {
	this.trail = trail ;
	nextNode = trail.getHead() ;
	canRemove = false ;

}
/* remove operation:
 * CASES
 *  index NOT first, not last
 *  index first, not last
 *  index last, not first
 */
public final boolean hasNext() {
	
	if (nextNode != null)
		return true ;
	return false ;
}
public final Object next() {
	if (nextNode == null) {
		throw new NoSuchElementException("TrailIterator has no more elements") ;
	}
	 
	current = nextNode ;
	canRemove = true ;
	// nextNode is taken before any remove, so unlinking current leaves the walk intact.
	nextNode = current.next ;
	// Reaching the head again means a circular list has been fully visited.
	if (nextNode == trail.getHead()) {
		nextNode = null ;
	}
	return  current ;
}

public final void remove() {

	if (!canRemove)
		throw new IllegalStateException("TrailIterator: Error: next has not been called, at least not since last " +
				"call to remove") ;
	
	canRemove = false ;
	
	final TrailPoint node1 = (TrailPoint) current.prev;
	final TrailPoint node2 = (TrailPoint) current.next;
	
	if (node1 != null) { 
		node1.next = node2 ;
	}
	if (node2 != null) {
		node2.prev = node1 ;
	}
	
	// A sole node leaves the trail empty; otherwise a removed head passes to its successor and a
	// removed tail to its predecessor.
	if (current == trail.getHead() && current == trail.getTail()) {
		// last node
		trail.setHead(null) ;
		trail.setTail(null) ;
		
	}
	else if (current == trail.getHead()) {
		trail.setHead(node2) ;
	}
	if (current == trail.getTail()) {
		trail.setTail(node1) ;
	}

	// linkables clear up
	current.prev = null ;
	current.next = null ;
	
	current = null ;
	
}

/**
 * Removes the points at positions 0, 2, 4 and so on, then logs what remains.
 */
private static void selfTest() {
	int i = 11 ;
	AbstractTrail jay = new Trail(i) ;
	Iterator iter = jay.iterator() ;
	i = 0 ;
		
	while (iter.hasNext()) {
		final IndexedNode pole = (IndexedNode) iter.next() ;
		DebugUtil.log(""+pole+", "+i) ;
		DebugUtil.log("count % 2: "+(i % 2)) ;
		if ((i % 2) == 0) {
			iter.remove() ;  
		}
		i++ ;
	}
	
	int count = 0 ;
	
	DebugUtil.log("Check") ;
	
	for (Object o : jay) {
		final IndexedNode pole = (IndexedNode) o ;
		DebugUtil.log(""+pole+", "+count++) ;
	}
}

}
