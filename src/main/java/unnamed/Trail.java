/*
 * Doubly linked trail seeded with IndexedNode points labelled 0 to 10, with a cursor for lookups.
 * createNode finds the point whose onset-to-end span covers a tick by walking back and then
 * forward from the cursor, and leaves the cursor on the found point. toString joins the point
 * labels in iteration order.
 */
package unnamed;

import java.util.Iterator;

public class Trail extends AbstractTrail
{
	private AbstractTrailSpace head2;

	public Trail(int count)
	{
		// Always appends eleven nodes, 0 through 10, whatever count is.
		for(int i = 0; i < 11;i++)
			this.appendPoint(new IndexedNode(i));
	}

	private AbstractTrailSpace isEmpty()
	{
		return ((AbstractTrailSpace) null).copy();
	}

	@Override
	public TrailPoint getCursor()
	{
		return cursor;
	}

	// finds the point whose span contains Tick t, starting from the cursor
	@Override
	public TrailPoint createNode(Tick t)
	{
		// Starting at the cursor keeps the walk short when successive ticks lie near each other,
		// since the cursor moves to each result.
		TrailPoint ret = this.cursor;

		Tick t0 = Tick.getZero();
		t0.copyFrom(OnsetPosition.fromSegment(ret).ticks);

		// skip back while the onset lies after t
		while(t0.compareTicks(t) > 0)
		{
			ret = ret.getPrevPoint();
			t0.copyFrom(OnsetPosition.fromSegment(ret).ticks);
		}

		// Example: spans 0-480 and 480-960, cursor on the second, t = 100. The back loop moves to
		// the first point because 480 > 100, and the forward loop stops at once because its end
		// 480 > 100.
		t0.copyFrom(OnsetPosition.fromSegment(ret).ticks);
		t0.addTicks(Duration.from(ret).counter);

		// skip forward while the end lies at or before t
		while(t0.compareTicks(t) <= 0)
		{
			ret = ret.getNextPoint();
			t0.copyFrom(OnsetPosition.fromSegment(ret).ticks);
			t0.addTicks(Duration.from(ret).counter);
		}

		this.setCursor(ret);
		long ost = OnsetPosition.fromSegment(ret).ticks.ticks;
		long dur = Duration.from(ret).counter.ticks;
		long at = t.ticks;

		// The found span is half-open: a point covers its onset but not onset plus duration.
		assert(ost <= at && at < (ost + dur)) : "Trail: getPoint: error" + ", ost: " + ost + ", t: " + at + ", ost + dur: " +
			(ost + dur);

		return ret;
	}

	@Override
	public TrailPoint getTail()
	{
		return this.tail;
	}

	@Override
	public TrailPoint getHead()
	{
		return this.head;
	}

	@Override
	public Iterator iterator()
	{
		return new TrailIterator(this);
	}

	@Override
	public String toString()
	{
		String ret = "";
		for(TrailPoint nd : (Iterable<TrailPoint>) this)
			ret += nd.toString();
		return ret + "\n";
	}

	static private void noop()
	{

	}
}
