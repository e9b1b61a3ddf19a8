/*
 * Learns which root chord indices follow a trail point and turns them into option weights.
 * buildFuture reads the segment's onset chord index and adds a leaf keyed by it under the tree
 * node, incrementing the leaf that add returns. addWeights then walks those leaves and adds each
 * weight, scaled by the owner's state value, at that chord index. accepts returns true, so every
 * trail point takes part.
 */
package unnamed;

import java.util.Iterator;

/**
 * Trail node weighting pitches by root chord index.
 */
public final class FuncRccDimension extends AbstractTrailNode
{
	private static String NAME = "BaFuRCC";

	public final boolean accepts(final TrailPoint pn)
	{
		return true;
	}

	public final String describe()
	{
		return NAME;
	}

	public final void addWeights(final Player anyPlayer, final RhythmPart owner,
	    final MetricPosition pulse, final TrailPoint pn, final TreeNode node,
	    final int index, final boolean resume, final OptionsList optionsList,
	    long time)
	{
		StateVariable stateVariable = owner.state;
		ArrayOptionsList ld = (ArrayOptionsList) optionsList;
		final SortedNodeSet nodes = node.getKey();
		for (Iterator i = nodes.iterator(); i.hasNext();)
		{
			DoubleLeaf leaf = (DoubleLeaf) i.next();
			OnRccDimension rccDimension = (OnRccDimension) leaf.reader;
			// For example, a leaf weight of 3 with a state value of 0.5 adds 1.5 at the leaf's
			// chord index.
			ld.addWeight(rccDimension.rccIndex, leaf.weight * stateVariable.value);
		}
	}

	public final void buildFuture(final TreeNode node,
	final TrailPoint pn, Tune tune)
	{
		final SortedNodeSet nodes = node.getKey();
		OnRccDimension rcc = OnRccDimension.fromSequence(pn);
		DoubleLeaf leaf = (DoubleLeaf) nodes.add(
		    new DoubleLeaf(node, rcc));
		leaf.increment();
	}

	private static void noOp()
	{
	}
}
