/*
 * Trail point with an integer label, an owning space and an active flag. The label is what
 * toString prints. It walks to its neighbors through the inherited next and prev links, cast to
 * TrailPoint.
 */
package unnamed;

public final class IndexedNode extends TrailPoint
{
	private int value = 0;
	private AbstractTrailSpace owner = null;
	private boolean active = true;

	public IndexedNode(int i)
	{
		// Nodes built here keep owner null, so getSpace returns null for them.
		value = i;
	}

	private IndexedNode(AbstractTrailSpace dg)
	{
		owner = dg;
	}

	private boolean isActive()
	{
		return active;
	}

	private void activate()
	{
		active = true;
	}

	private void deactivate()
	{
		active = false;
	}

	@Override
	public final String toString()
	{
		return Integer.toString(value);
	}

	@Override
	public final AbstractTrailSpace getSpace()
	{
		return owner;
	}

	@Override
	public final TrailPoint getNextPoint()
	{
		// The cast assumes every linked neighbor is a TrailPoint.
		return (TrailPoint) this.next;
	}

	@Override
	public final TrailPoint getPrevPoint()
	{
		return (TrailPoint) this.prev;
	}

	private static void noop()
	{

	}
}
