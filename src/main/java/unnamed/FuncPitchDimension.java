package unnamed;

import java.util.Iterator;

/**
 * Trail node weighting pitches by offset, root chord index and
 * consonance category.
 */
public final class FuncPitchDimension extends AbstractTrailNode
{
	private static final String NAME = "BaFuP";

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
		final int index, final boolean resume, final OptionsList optionsList, long time)
	{
		StateVariable stateVariable = owner.state;
		ProgramOptionsList ld = (ProgramOptionsList) optionsList;
		final BassPlayer player = (BassPlayer) anyPlayer;
		// Three levels: offset branches, then root chord index branches, then leaves keyed by
		// consonance category.
		final SortedNodeSet nodes = node.getKey();
		// enable strike
		boolean striking = isStriking(owner);
		for (Iterator i = nodes.iterator(); i.hasNext();)
		{
			ListBranch offsetBranch = (ListBranch) i.next();
			OffsetDimension offsetDimension = (OffsetDimension) offsetBranch.reader;
			SortedNodeSet x = offsetBranch.children; // index the next level
			for (Iterator i2 = x.iterator(); i2.hasNext();)
			{
				ListBranch rccBranch = (ListBranch) i2.next();
				OnRccDimension rccDimension = (OnRccDimension) rccBranch.reader;
				SortedNodeSet leaves = rccBranch.children;
				for (Iterator i3 = leaves.iterator(); i3.hasNext();)
				{
					DoubleLeaf leaf = (DoubleLeaf) i3.next();
					OnCcDimension ccDimension = (OnCcDimension) leaf.reader;
					ConsonanceCategory consonanceCategory = ccDimension.data;
					int index2 = computeValue(
						player, pn, offsetDimension, rccDimension, consonanceCategory, striking);
					// Each leaf weight is scaled by the state variable before it goes to the pitch
					// it maps to.
					ld.addWeight(index2, leaf.weight * stateVariable.value);
				}
			}
		}
	}

	/**
	 * True when striking is enabled and the clock is on the boundary
	 * of the last cycle.
	 */
	private static boolean isStriking(final RhythmPart owner)
	{
		if (!owner.allowNonAuthenticRepeat)
		{
			return false;
		}
		long ticks = owner.getClock().getPosition();
		CycleSignature signature = owner.getCycleSignature();
		// The last cycle length decides striking: with a last entry of 1920, tick 3840 strikes and
		// 3841 does not. An empty cycles array throws.
		return ticks % signature.cycles[signature.cycles.length - 1] == 0;
	}

	public final void buildFuture(final TreeNode node,
	final TrailPoint pn, Tune tune)
	{
		OffsetDimension offset = OffsetDimension.read(pn);
		// The returned branch is used, not the new one, so points with equal dimensions share one
		// path.
		ListBranch branch = (ListBranch) node.getKey().add(
			new ListBranch(node, offset));
		OnRccDimension rcc = OnRccDimension.fromSequence(pn);
		ListBranch rccBranch = (ListBranch) branch.children.add(new ListBranch(branch, rcc));
		OnCcDimension cc = OnCcDimension.read(pn);
		// the leaf is created with the root chord index branch as its parent
		DoubleLeaf leaf = (DoubleLeaf) rccBranch.children.add(
		    new DoubleLeaf(rccBranch, cc));
		// Counts one more occurrence of this offset, chord index and category path.
		leaf.increment();
	}

	/**
	 * Computes the pitch for one combination of offset, chord index and
	 * consonance category at the segment's onset.
	 */
	private static int computeValue(final BassPlayer player, final TrailPoint segment,
		final OffsetDimension offset, final OnRccDimension rccDimension, final ConsonanceCategory consonanceCategory, final boolean striking)
	{
		
		OnsetPosition onsetPosition = OnsetPosition.fromSegment(segment);
		Tick ticks = onsetPosition.ticks;
		final PitchOps pitchOps = player.tonalityProvider.getSpaceFor(ticks);
		final int rccIndex = rccDimension.rccIndex;
		// The accent comes from getPrevPoint, not the segment itself; its strike gives the lower bound
		// and the offset is added on top.
		AccentPosition accent = AccentPosition.forBeat(segment.getPrevPoint());
		int lower = accent.strike.semitones;
		return pitchOps.computeFull(
		    lower, lower + offset.offset, rccIndex, consonanceCategory, player.getLoPB(), player.getHiPB(), striking);
	}

	private static void noOp()
	{
	}
}
