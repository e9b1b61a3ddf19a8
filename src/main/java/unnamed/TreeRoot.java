/*
 * Root node that builds its tree in the constructor. For each trail point the visitor accepts, it
 * calls visit from roll point 0, with measurement start buildDepth and free-roll bound treeDepth,
 * and leaves collapsing undone. addWeights later walks the built tree from depth 0 with a given
 * start, stops at treeDepth, and hands the nodes it reaches to the stored visitor.
 */
package unnamed;

public class TreeRoot extends ParentNode
{
	public AbstractTrailNode visitor = null;
	private PatternSequence spec = null;
	private int treeDepth = 0;
	private int buildDepth = 0;

	public TreeRoot
	(
		PatternSequence spec,
		int buildDepth,
		int treeDepth,
		AbstractTrailNode visitor,
		Tune tune,
		AbstractTrail trail // collapse is not done here
	)
	{
		super(null, null);
		this.spec = spec;
		this.visitor = visitor;
		this.buildDepth = buildDepth;
		this.treeDepth = treeDepth;
		// Either the specification has a repeating cycle, or its prefix alone covers every level
		// up to treeDepth.
		assert spec.cycle.length != 0 || spec.prefix.length >= treeDepth: "Not enough dimensions to read!";
		assert buildDepth <= treeDepth: "TNHRoot, error, buildDepth " + buildDepth 
			+ " cannot be larger than treeDepth " + treeDepth;
		for (TrailPoint rch: (Iterable<TrailPoint>) trail)
		{
			TrailPoint p2;
			// The comparison always holds, so every accepted point is visited.
			if ((p2 = rch) == rch)
			{
				if (visitor.accepts(p2))
				{
					visit
					(
						spec,
						rch,
						visitor,
						p2,
						buildDepth,
						0,
						treeDepth,
						tune
					);
				}
			}
			else
			{
				assert false: "Always the same?";
			}
		}
	}
	
	// ==================================================================
	
	public final void addWeights
	(
		Player player,
		RhythmPart copy,
		MetricPosition domain,
		TrailPoint trail,
		int buildDepth, // measurement start depth
		long time,
		boolean followOthers,
		OptionsList list
	)
	{
		// The requested start may lie anywhere from the constructor's buildDepth up to treeDepth.
		assert buildDepth <= this.treeDepth && buildDepth >= this.buildDepth:
			"TNHRoot.addWeights: error: min: " + buildDepth
			+ ", treeDepth: " + treeDepth + ", buildDepth: " + this.buildDepth;
		
		// The same trail point serves as both the origin and the first reading point.
		this.propagate( player,
			trail,
			trail,
			domain,
			copy, 
			this.spec,
			0, 
			buildDepth,
			this.treeDepth,
			this.visitor,
			time, 
			followOthers,
			list);
	}
	
	// ==================================================================
	
	private PatternSequence getSpec( )
	{
		return spec;
	}
	
	public final AbstractTrailNode getVisitor( )
	{
		return visitor;
	}
	
	private static final void noOp( )
	{
		
	}
}
// end class TreeRoot =====================================================
