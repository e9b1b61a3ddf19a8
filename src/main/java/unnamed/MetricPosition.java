/*
 * Tracks a position counter plus a generator counter, and optionally a list of cycle lengths used
 * to split the position into nested cycle counts. Subclasses turn a Tick into a position through
 * setFromTicks. setPosition stores the new value and then pushes this object to every registered
 * SegmentVisitor. The listener list is created on first registration and never holds the same
 * visitor twice.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class MetricPosition
{
	
	public long generatorNow = 0;
	public long position = 0;
	public long[] cycleLengths = null;
	public int cycleIndex = 0;
	
	public List listeners;
	
	public MetricPosition()
	{
	}
	
	private MetricPosition(long[] durations)
	{
		cycleLengths = durations;
		// The index starts at the last entry, which currentCycleLength then reads.
		cycleIndex = durations.length -1;
	}
	
	public final long getPosition()
	{
		return position;
	}

	public final long[] getCycleLengths()
	{
		return cycleLengths;
	}

	
	public final long getGeneratorNow()
	{
		return this.generatorNow;
	}
	
	private long currentCycleLength()
	{
		return cycleLengths[cycleIndex];
	}
	
	private int getCycleIndex()
	{
		return cycleIndex;
	}
	
	public String formatPosition()
	{
		return Long.toString(position);
	}
	
	/**
	 * For example, position 11 with cycle lengths {16, 4, 1} yields "2, 3, 0". The first length is
	 * only an upper bound on position and is not used as a divisor.
	 */
	public final String formatCycles()
	{
		long[] cDurs = cycleLengths;
		long rem = position;
		assert(rem < cDurs[0]): "";
		StringBuffer result = new StringBuffer();
		for(int i = 1; i < cDurs.length; i++)
		{
			long next = rem / cDurs[i];
			rem = rem % cDurs[i];
			result.append(next).append(", ");
		}
		result.append(rem);
		return result.toString();
	}
	

	public abstract void setFromTicks(Tick time);
	
	
	public final void setPosition(long timeVal)
	{
		position = timeVal;
		// Listeners run after the field is updated, so they read the new value.
		notifyListeners();
	}
	
	public final void notifyListeners() {
		if(listeners == null || listeners.size() <= 0)
		{
			return;
		}
		for( Iterator iter = listeners.iterator(); iter.hasNext() ; )
		{
			SegmentVisitor next = (SegmentVisitor)iter.next();
			next.handle(this);
		}
	}
	
	public final void addListener(SegmentVisitor l)
	{
		if(listeners == null) { listeners = new ArrayList(); }
		if(listeners.contains(l)) { return; }
		listeners.add(l);
	}
	
	public final void removeListener(SegmentVisitor l)
	{
		if(listeners == null) { return; }
		listeners.remove(l);
	}
	
	
	public void reset()
	{
		// Cycle lengths and listeners are left as they are.
		generatorNow = 0;
		position = 0;
	}

	private static boolean isEnabled()
	{
		return false;
	}

	
	private String describeCycle()
	{
		long shortestCycle = cycleLengths[cycleLengths.length-1];
		System.out.println("shortestCycle: " + shortestCycle);
		// Prints the last cycle length to standard output, then returns position modulo that
		// length.
		return new StringBuilder().append("BeatPos: ").append((position % shortestCycle)).toString();
	}

    @Override
	public String toString()
	{
		return new StringBuilder().append("PartNow [generatorNow=").append(this.generatorNow).append(", position=")
				.append(this.position).append("]").toString();
	}
	
	
}
