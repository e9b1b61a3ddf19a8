/*
 * Counts trail points by scale index: every point is accepted, and buildFuture adds a counter leaf
 * for the point's index to the node's set, then increments the leaf returned.
 */
package unnamed;

public final class FuHfScaleProcessor extends AbstractTrailNode
{
	@Override
	public final boolean accepts(TrailPoint param) {
		return true;
	}
	@Override
	public final String describe() {
		return "CSFuHfScaleId";
	}
	@Override
	public final void buildFuture(final TreeNode fByScale, final TrailPoint param, final Tune cursor) {
		final SortedNodeSet fByScaleNumbers = fByScale.getKey();
		final ScaleIndex chord = ScaleIndex.fromTune(param);
		final DoubleLeaf counter = (DoubleLeaf) fByScaleNumbers.add(new DoubleLeaf(fByScale, chord));
		counter.increment();
	}
}
