package unnamed;

public final class ChordRhythmFilter extends AbstractFilter {
    private static String typeName = "FuSt";

    @Override
    public final String getTypeName() {
        return typeName;
    }

    @Override
    public final void processTrack(Player player, RhythmPart rp, MetricPosition pos, TrailPoint point,
                                   TreeNode t, int index, boolean isPlayerTune, OptionsList options, long flags) {
        // With the player's enabled flag set, weights pass through unscaled; otherwise each weight
        // is multiplied by the part's current state value.
        double scaleFactor;
        if (player.flags.enabled) {
            scaleFactor = 1.0D;
        } else {
            scaleFactor = rp.state.value;
        }

        ToggleOptions opts = (ToggleOptions) options;
        ChordSequencePart cp = (ChordSequencePart) rp;
        SortedNodeSet nodes = t.getKey();

        for (DoubleLeaf leaf : nodes) {
            Strike strike = (Strike) leaf.strike;
            double weight = leaf.weight;
            boolean strikeFlag = strike.enabled;
            // Without firstStrikeOnly, every leaf is added with its scaled weight, struck or not.
            if (!cp.firstStrikeOnly) {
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
    public final void initTrack(TreeNode node, TrailPoint point, Tune tune) {
        SortedNodeSet nodeSet = node.getKey();
        Strike strike = Strike.strikeAt(point);
        // Counts one occurrence on the leaf returned by add.
        DoubleLeaf leaf = (DoubleLeaf) nodeSet.add(new DoubleLeaf(node, strike));
        leaf.increment();
    }
}
