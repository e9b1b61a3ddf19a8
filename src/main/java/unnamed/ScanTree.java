package unnamed;

/**
 * Root built from every point of the origin trail, then pruned and measured to size the position
 * function buffers.
 */
public class ScanTree extends ParentNode
{
	private int count = 0;
	private AbstractPositionFunction metric = null;
	private PatternSequence spec = null;

	private int buildDepth = 0;
	private int treeDepth = 0;

	public ScanTree
	(
		PatternSequence spec, // the dimensions specification
		int count,
		int buildDepth,
		int treeDepth,
		int timeWindow,
		AbstractPositionFunction metric,
		AbstractTrail origin, // trail where inference is run for
		boolean reread
	)
	{
		super(null, null);
		this.spec = spec;
		this.metric = metric;
		// count stays 0, so ancestor(...) in the loop and in accumulate returns the point itself.
		this.count = 0;
		this.treeDepth = treeDepth;
		this.buildDepth = buildDepth;
		assert origin != null: "no origin:" + origin;
		for (TrailPoint point: (Iterable<TrailPoint>) origin)
		{
			this.visitRange(spec, ScanTree.ancestor
			(
				point, this.count), this.metric, point, buildDepth, 0, treeDepth, 0, 0, null);
		}				
		// Pruning must follow the visits of all points, and measuring must follow pruning, so the
		// buffer size reflects the tree that is actually traversed.
		this.collapse( 0);
		int depth = this.measure(buildDepth, 0);
		// size the position function buffers for the measured depth
		AbstractPositionFunction.ensureBuffer( depth);
	}	
	
	public final void accumulate
	(
		TrailPoint origin,
		SyncTimeline domain,
		SyncTimeline timeline, // target timeline to calculate the pitch for
		Editor editor,
		Progress posType
	)
	{
		// The metric is the visitor of the walk below, so it must get its position type and target
		// before propagate.
		metric.setPositionType( posType);
		metric.setTarget( domain);
		propagate( editor,
			origin,
			ScanTree.ancestor( origin, this.count), 
			timeline, 
			timeline.track,
			this.spec, 
			0, 
			this.buildDepth,
			this.treeDepth,
			this.metric,
			0, false, null);
	}

	// walks the given number of steps back along the trail
	private static TrailPoint ancestor(TrailPoint base, int back)
	{
		TrailPoint current = base;
		// back = 0 returns base; stepping past a point with a null prev throws on the next step.
		for (int i = 0; i < back; i++)
		{
			TrailPoint is = current;
			current = (TrailPoint)is.prev;
		}
		return current;
	}

	// ==================================================================
	
	private int getCount( )
	{
		return this.count;
	}

	private PatternSequence getSpec( )
	{
		return spec;
	}

	private AbstractPositionFunction getMetric( )
	{
		return metric;
	}
}
// end class ScanTree =====================================================
