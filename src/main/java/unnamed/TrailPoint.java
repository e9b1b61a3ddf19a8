/*
 * Node of a circular linked ring of trail points, each owning an AbstractTrailSpace whose cells
 * the ScoreDimension classes read and write. The strike searches walk backward through prev links
 * until they return to the start.
 */
package unnamed;

import java.util.Iterator;

public class TrailPoint extends LinkNode {
	private AbstractTrailSpace space;

	public TrailPoint() {
		super();
		space = null;
	}
	public TrailPoint(AbstractTrailSpace trailSpace) {
		super();
		this.space = trailSpace;
	}
	public TrailPoint getNextPoint() {
		return (TrailPoint) next;
	}
	public TrailPoint getPrevPoint() {
		return (TrailPoint) prev;
	}
	public AbstractTrailSpace getSpace() {
		return space;
	}
	public String toString() {
		return (this.getSpace().toString()+"\n");
	}
	private String describeSpace() {
		return this.getSpace().describe() ;
	}
	private boolean containsTime(long ticks) {
		long thisStart = OnsetPosition.fromSegment(this).collectTimeOption();
		long thisEnd = OffsetPosition.fromSegment(this).ticks.ticks;
		// Treats the span as half-open and wrapping: start 900 and end 60 contain 30 and 950 but
		// not 60, and equal start and end contain nothing.
		boolean result = ((thisStart < thisEnd)
			&& (thisStart <= ticks) && (ticks<thisEnd)
			|| (thisEnd < thisStart)
			&& ((thisStart <= ticks) || (ticks< thisEnd)));
		return result;
	}
	public final void resetAll() {
		for (Iterator i = this.getSpace().iterator(); i.hasNext();) {
			ScoreDimension sd = ((ScoreDimension) i.next());
			sd.reset();
		}
	}
	public final void setMark(int value) {
		this.mark = value;
	}
	private int getMark() {
		return mark;
	}
	public int mark;
	/**
	 * Checks this point first, then earlier points; returns null when no point in the ring is a
	 * strike.
	 */
	public final TrailPoint nextStrike() {
		TrailPoint nextTP = this;
		do {
			Strike isStrike = Strike.strikeAt(nextTP);
			if (isStrike.value) return nextTP;
		} while ((nextTP = nextTP.getPrevPoint()) != this);
		Strike isStrike = Strike.strikeAt(nextTP);
		if (isStrike.value) return nextTP;
		return null;

	}
	/**
	 * Starts at the previous point, so this point itself is checked last.
	 */
	public final TrailPoint previousStrike() {
		TrailPoint startTP = this.getPrevPoint();
		TrailPoint nextTP = startTP;
		do {
			Strike isStrike = Strike.strikeAt(nextTP);
			if (isStrike.value) return nextTP;
		} while ((nextTP = nextTP.getPrevPoint()) != this);
		Strike isStrike = Strike.strikeAt(nextTP);
		if (isStrike.value) return nextTP;
		return null;

	}

}
