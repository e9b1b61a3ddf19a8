/*
 * Each node keeps a time key, a track part and a grid of trail points, and reaches its neighbours
 * through the inherited next and prev links. A node covers times from its own key up to its
 * successor's key. That range wraps past the largest key back to the smallest.
 */
package unnamed;

/**
 * Node of a circular list keyed by time, holding a track part.
 */
public class RingNode extends LinkNode
{
	private RingNode(long key, TrackPart forItem)
	{
		assert forItem != null;
		this.key = key;
		payload = forItem;
	}

	private long key;

	@Override
	public String toString()
	{
		return "KNode: " + key;
	}

	private RingNode getSuccessor()
	{
		RingNode next = (RingNode) this.next;
		assert next != null;
		return next;
	}

	private long getKey()
	{
		return key;
	}

	private TrailPoint[][] segments;

	private void setSegments(TrailPoint[][] segments)
	{
		this.segments = segments;
	}

	private TrailPoint getFirstSegment()
	{
		if(segments[0].length == 0)
			return null;

		// The first segment must start exactly at this node's key; an empty first row yields null.
		assert OnsetPosition.fromSegment(segments[0][0]).collectTimeOption() == key;
		return segments[0][0];
	}

	private TrackPart payload;

	private TrackPart getPayload()
	{
		return payload;
	}

	private boolean inRange(long time)
	{
		long start = this.key;
		long next = getSuccessor().key;

		// Half-open range up to the successor's key, wrapping around the ring
		if(start < next && start <= time && time < next || next < start
			&& (start <= time || time < next))
			return true;

		return false;
	}

	private RingNode getPredecessor()
	{
		return (RingNode) prev;
	}
}
