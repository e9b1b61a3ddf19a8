package unnamed;

/**
 * Rule "FPR" keeps a running average of HprDimension values per tree node. Applying it passes the
 * state value and that average to AverageAccumulator.
 */
public final class FprRule extends AbstractTrailNode
{
   private static String ruleName;

   @Override
   public final boolean accepts(final TrailPoint trailPoint) {
      final Strike strike0 = Strike.strikeAt(trailPoint);
      return strike0.value;
   }

   @Override
   public final String describe() {
      return FprRule.ruleName;
   }

   @Override
   public final void addWeights(final Player player, final RhythmPart rhythmPart, final MetricPosition metricPosition, final TrailPoint trailPoint, final TreeNode treeNode, final int bpm, final boolean bForece, final OptionsList randomUtil, final long tiMinusTic) {
      final SortedNodeSet pitches = treeNode.getKey();
      final StateVariable entry = rhythmPart.state;
      // Requires updateAverage to have run for this node, so the first key is a DoubleLeaf reading
      // an HprDimension. randomUtil must be a AverageAccumulator.
      final DoubleLeaf leaf3 = (DoubleLeaf)pitches.first();
      final HprDimension xDim = (HprDimension)leaf3.reader;
      final double avgX = xDim.value;
      final double curX = entry.value;
      ((AverageAccumulator)randomUtil).add(curX, avgX);
   }

   static {
      FprRule.ruleName = "FPR";
   }

   @Override
   public final void buildFuture(final TreeNode averageNode, final TrailPoint mirNote, final Tune analysisStrikeBpmTic) {
      final SortedNodeSet pitches = averageNode.getKey();
      final HprDimension xDim = HprDimension.read(mirNote);
      DoubleLeaf keyPitch;
      if (0 == pitches.size()) {
         // The first sample seeds the average directly.
         keyPitch = new DoubleLeaf(averageNode, xDim.getCopy());
         pitches.add(keyPitch);
      }
      else {
         keyPitch = (DoubleLeaf)pitches.first();
         final HprDimension xDim2 = (HprDimension)keyPitch.reader;
         final double avgX = xDim2.value;
         final double weight = keyPitch.weight;
         final double curX = xDim.value;
         // Incremental mean using the weight before this sample. Example: weight 3, average 2.0,
         // sample 6.0 gives (6+6)/4 = 3.0.
         final double newAverageX = (weight * avgX + curX) / (weight + 1.0);
         xDim2.value = newAverageX;
      }
      // The weight grows by one per sample on both paths.
      keyPitch.increment();
   }
}
