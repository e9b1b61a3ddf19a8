/*
 * Keeps one numeric vector per tree node and feeds it to a WeightedAccumulator. buildFuture stores
 * the first vector as the node's only DoubleLeaf and folds later ones into it with
 * MeanTracker.updateMean; addWeights adds that leaf's values, scaled by the rhythm part's state
 * value.
 */
package unnamed;

public final class ArrayValueNode
extends AbstractTrailNode 
{
	
	@Override
	public final String describe()
	{
		return "FVRM";
	}

	@Override
	public final boolean accepts(TrailPoint point)
	{
		final StcSet stcContext = StcSet.fromContext(point);

		if (stcContext.index > 0)
		{
			return true;
		}

		return false;
	}

	@Override
	public final void setLabel(String name) {}

	@Override
	public final void addWeights(Player vPlayer, RhythmPart rPart, 
			MetricPosition pos, TrailPoint point, TreeNode node, 
			int strength, boolean isUnified, OptionsList options,
			long time) 
	{
		final SortedNodeSet ns = node.getKey();
		final DoubleLeaf dContext = (DoubleLeaf) ns.first();
		final ValueVector vContext = (ValueVector) dContext.reader;
		((WeightedAccumulator) options).addValues(
				vContext.values,
				rPart.state.value, 
				vContext.values.length);
	}

	@Override
	public final void buildFuture(TreeNode node, TrailPoint point, Tune tune) 
	{
		final SortedNodeSet ns = node.getKey();
		final ValueVector vContext = ValueVector.fromNode(point);
		final double[] address = vContext.values;

		DoubleLeaf dn; 

		if (!ns.isEmpty())
		{
			// The weight is read before the increment below, so each update sees the count of
			// earlier vectors.
			dn = (DoubleLeaf) ns.first();
			final DoubleLeaf dContext = dn;
			final double weight = dContext.weight;
			final ValueVector vContext2 = (ValueVector) dn.reader;
			final double[] array = vContext2.values;
			final ValueVector vContext3 = ValueVector.fromNode(point);
			final double[] array2 = vContext3.values;

			// The stored array is updated in place over its own length, so the incoming vector
			// must be at least as long.
			for (int i = 0; i < array.length; i++)
			{
				array[i] = MeanTracker.updateMean(array[i], weight, array2[i]);
			}

		}
		else
		{
			dn = new DoubleLeaf(node, new ValueVector(address));
			ns.add(dn);
		}

		dn.increment();
	}


}
