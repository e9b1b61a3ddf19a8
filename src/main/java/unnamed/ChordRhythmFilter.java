package unnamed;

public final class ChordRhythmFilter extends AbstractFilter {
    private static String typeName = "FuSt";

    @Override
    public final String describe() {
        return typeName;
    }

    @Override
    public final void addWeights(Player player, RhythmPart rp, MetricPosition pos, TrailPoint point,
                                   TreeNode t, int index, boolean isPlayerTune, OptionsList options, long flags) {
        // With the player's active flag set, weights pass through unscaled; otherwise each weight
        // is multiplied by the part's current state value.
        double scaleFactor;
        if (player.flags.active) {
            scaleFactor = 1.0D;
        } else {
            scaleFactor = rp.state.value;
        }

        ToggleOptions opts = (ToggleOptions) options;
        ChordSequencePart cp = (ChordSequencePart) rp;
        SortedNodeSet nodes = t.getKey();

        for (DoubleLeaf leaf : (Iterable<DoubleLeaf>) nodes) {
            Strike strike = (Strike) leaf.reader;
            double weight = leaf.weight;
            boolean strikeFlag = strike.value;
            // Without strikePositionFilter, every leaf is added with its scaled weight, struck or not.
            if (!cp.strikePositionFilter) {
                opts.addChord(strikeFlag, weight * scaleFactor, cp);
                continue;
            }
            // only the first leaf decides: add it if struck, otherwise stop
            if (strikeFlag) {
                opts.addChord(strikeFlag, weight * scaleFactor, cp);
                return;
            }
            break;
        }

    }

    @Override
    public final void buildFuture(TreeNode node, TrailPoint point, Tune tune) {
        SortedNodeSet nodeSet = node.getKey();
        Strike strike = Strike.strikeAt(point);
        // Counts one occurrence on the leaf returned by add.
        DoubleLeaf leaf = (DoubleLeaf) nodeSet.add(new DoubleLeaf(node, strike));
        leaf.increment();
    }
}
