/*
 * A trail value holding a start and an end Tick, ordered by start and then by end. buildTrailPoint
 * fills the ticks from the boundaries around a point. readTrailPoint and onRange copy pairs
 * between points found through the static sharedSink position. getChildren keeps child nodes whose
 * span, wrapped by the period, contains the current position.
 */
package unnamed;

import java.util.Iterator;

public class TrailPair extends ValueBase {

	/**
	 * This field is static, so every TrailPair shares the position set by the most recently built
	 * (counter, i) instance. getPosition and fromPoint both read it.
	 */
	private static Position sharedSink = null;
	
	private static String label = "StrBou: ";
	
	private Tick start, end;

	private static boolean assertionsDisabled = !TrailPair.class.desiredAssertionStatus();

	public TrailPair() {
		start = new Tick();
		end = new Tick();
	}

	public TrailPair(int counter, int i) {
		this();
		sharedSink = newPosition(counter, 4);
	}

	private TrailPair(final TrailPair orig) {
		start = new Tick(orig.start);
		end = new Tick(orig.end);
	}

	@Override
	public final ScoreDimension getDefault() {
		return new TrailPair();
	}

	@Override
	public final ScoreDimension getCopy() {
		return new TrailPair(this);
	}

	@Override
	public final String getLabel() {
		return label;
	}

	@Override
	public int compareTo(Object o) {
		TrailPair strBou = (TrailPair)o;
		int diff;
		if((diff = start.compareTo(strBou.start)) != 0) return diff;
		return end.compareTo(strBou.end);
	}

	@Override
	public final Position getPosition() {
		return sharedSink;
	}
	
	public static TrailPair fromPoint(TrailPoint point) {
		return (TrailPair)dimensionAt(point, sharedSink);
	}
	
	@Override
	public final TreeNode[] getChildren(AbstractTrailNode trailNode, MetricPosition position, long period, TrailPoint point, TreeNode curNode) {
		long diff, pos;
		int count = 0;

		pos = position.getPosition();
		
		// diff is the position within the current cycle, and each child's bounds are reduced by
		// the same period before they are compared with it.
		diff = pos % period;
		
		SortedNodeSet nodeSet = curNode.getChildSet();
		TreeNode[] children = AbstractTrailNode.getNodePool();
		
		children[0] = null;
		Iterator iter = nodeSet.iterator();
		// Stops one slot short of the array length so that a terminating null always fits.
		while(iter.hasNext() && count < children.length - 1) {
			TreeNode child = (TreeNode)iter.next();
			TrailPair strBou = (TrailPair)child.reader;
			Tick s = strBou.start, e = strBou.end;
			long sTicks = s.ticks % period, eTicks = e.ticks % period;
			// For example, with period 100, a child spanning 80 to 20 wraps and matches diff 90
			// and diff 10 but not 50.
			if( (sTicks < eTicks && sTicks <= diff && diff < eTicks) // start < now < end, return child
					|| (sTicks == eTicks) // start == end == now, return child
					|| (eTicks < sTicks && (sTicks <= diff || diff < eTicks)) // end < start, and now > start, or now < end, return child 
				) {
				children[count++] = child;
			}
		}
		// A marked trail node gets every match, ending with null. Otherwise one match is picked at
		// random into slot 0. With no matches, slot 0 stays null.
		if(trailNode.isMarked()) children[count] = null;
		else {
			// The index is spread over 0 to count-1. For example, three matches give floor(r*3),
			// which is 0, 1 or 2.
			children[0] = children[(int) Math.floor(Math.random() * count)];
			children[1] = null;
		}
		if(children[0] == null) return null;
		if(!assertionsDisabled && children[0] == null && children != null) throw new AssertionError("");
		return children;
	}

	private Tick getEnd() {
		return end ;
	}
	
	private Tick getStart() {
		return start;
	}
	
	@Override
	public final String init() {
		return start.toString() + ", " + end.toString();
	}
	
	@Override
	public final void buildTrailPoint(TrailPoint point) {
		TrailPoint strBou = PartOTrail.findBoundaryFrom(point), endBou = PartOTrail.findNextBoundary(point);
		// When both lookups return the same boundary, both ticks are zeroed instead of being read
		// from onsets.
		if(strBou == endBou) {
			start.setTicks(0);
			end.setTicks(0);
			return;
		}
		start.copyFrom(OnsetPosition.fromSegment(strBou).ticks);
		end.copyFrom(OnsetPosition.fromSegment(endBou).ticks);
	}

	private void copyFrom(TrailPair other) {
		start.copyFrom(other.start);
		end.copyFrom(other.end);
	}

	@Override
	public final void readTrailPoint(TrailPoint point) {
		copyFrom(fromPoint(point));
	}

	@Override
	public final void onRange(TrailPoint from, TrailPoint to, long trackCount, PartOTrail curRun) {
		// Overwrites the pair stored at to with the values of the pair stored at from.
		fromPoint(to).copyFrom(fromPoint(from));
	}	
}
