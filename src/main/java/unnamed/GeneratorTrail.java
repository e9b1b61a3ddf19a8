/*
 * Circular trail of n points, each holding its own copy of the given trail space and marked with
 * its index. Lookups walk backwards from the cursor to the point whose onset-to-offset span covers
 * a tick, and refresh resets every point's dimensions and puts the cursor back at the head.
 */
package unnamed;

import java.util.Iterator;

public class GeneratorTrail 
        extends AbstractTrail
{
	public GeneratorTrail(AbstractTrailSpace s , int n )
	{
		storage_ = s;
	
for ( int i = 0 ; i < n ; ++i )
  { final TrailPoint sg = new TrailPoint( s.copy() );
    sg.mark = i;
    appendPoint( sg );
}
	  cursor = getHead();
	  closeLoop();
	}
		
	@Override
	public final TrailPoint createNode(Tick t )
	{
		return getPoint( t.ticks );
	}
	
	/**
	 * @param t2
	 * @return Trail point S with OST <= t2 and OFF > t2
	 */
	public final TrailPoint getPoint(long t2 )
	{
		assert( t2 >= 0 ) : "Negative argument: " + t2 ;
		
		TrailPoint sg = getCursor();
		long k = 0;
		
		// Walks backwards, wrapping round the closed loop, and stops only on a point with onset <=
		// t2 < offset; with assertions on it fails after 1000 steps. The cursor itself is not
		// moved.
		for (;;) {
			OnsetPosition ost = OnsetPosition.fromSegment( sg );
			OffsetPosition off = OffsetPosition.fromSegment( sg );
			if ( t2 >= ost.ticks.ticks && off.ticks.ticks > t2 ) 
				break;
			sg = sg.getPrevPoint();
			assert(k++ < 1000 ) : 
				"Looping, cannot find " + t2 + " in this trail\n" + toString() ;
		}
		
		OnsetPosition ost = OnsetPosition.fromSegment( sg );
		OffsetPosition off = OffsetPosition.fromSegment( sg );
		long outt = ost.ticks.ticks;
		long offt = off.ticks.ticks;
		assert( outt <= t2 && t2 < offt ) : 
"GTrail: getPoint: error, ost: " + outt + ", t: " + t2 + ", off: " + offt ;
		return sg;
	}
	
	private AbstractTrailSpace getStorage()
	{
		return storage_.copy();
	}

	private AbstractTrailSpace storage_ = null;
	private static void initStatic()
	{
	}

	public final void refresh() {
		for ( TrailPoint p:(Iterable<TrailPoint>) this  ) {
			for (Iterator iter = p.getSpace().iterator(); iter.hasNext();) {
				ScoreDimension d = (ScoreDimension) iter.next();
				d.reset(); }  }
		
		cursor = getHead();
	}
	
		

}
