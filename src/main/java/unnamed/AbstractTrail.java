package unnamed;

import java.util.Iterator;

/**
 * Doubly linked list of TrailPoint. It stays open while being built and becomes circular after
 * closeLoop.
 */
public abstract class AbstractTrail implements Iterable {

	public TrailPoint head = null ;
	protected TrailPoint tail = null  ;
	public TrailPoint cursor = null ;
	
	public AbstractTrail() {
		cursor = null ;
	}
	
	private boolean isEmpty() {
		if (getHead() == null)
			return true ;
		return false ;
	}



	/**
	 * Counts until next is null or returns to the head, so it works before and after closeLoop; 0
	 * when empty.
	 */
	public final int size() {

		TrailPoint node = getHead() ;
		
		if (node == null) return 0 ;
		
		TrailPoint term = node ;
		int count = 0 ;
		do {
			count++ ;
			node = (TrailPoint) node.getNext() ;
		}
		while (node != null && node != term) ;
		return count ;
	}

	// GETTERS
	
	public TrailPoint getCursor() {
		return cursor ;
	}

	public TrailPoint getHead() {
		return head ;
	}
	
	public TrailPoint getTail() {
		return tail ;
	}

	
	public abstract TrailPoint createNode(Tick t) ;

  @Override
public Iterator iterator() {
    return new TrailIterator(this);
  }

@Override
public String toString() {
	String answer = "" ;
	if (isEmpty()) {
		return answer ;
	}
	answer += getHead().getSpace().toDetailedString()+"\n" ;
	
	Iterator trailIter = iterator() ;
	
	while (trailIter.hasNext()) {
		answer += ((TrailPoint) trailIter.next()).toString() ;
	}
	return answer ;
}



/**
 * The first node becomes head, tail and cursor; later nodes move only the tail, leaving the cursor
 * at the first node.
 */
public final void appendPoint(TrailPoint trailNode) {
	if (getHead() == null) {
		setHead(trailNode) ;
		setTail(trailNode) ;
		setCursor(trailNode) ;
	}
	else {
		getTail().insertAfter(trailNode) ;
		setTail(trailNode) ;
	}
	
	
}


/**
 * Needs at least one node. Afterwards tail.next is head and head.prev is tail.
 */
public final void closeLoop() {
	getTail().next = getHead() ;
	getHead().prev = getTail() ;
}

public final void setCursor(TrailPoint cursor) {
	this.cursor = cursor ;
}

protected final void setHead(TrailPoint head) {
	this.head = head ;
}

protected final void setTail(TrailPoint tail) {
	this.tail = tail ;
}
}
