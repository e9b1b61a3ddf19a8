package unnamed;

/**
 * Rule "MFV" keeps a running average of DeltaGene values per tree node and passes it with the
 * state value to AverageAccumulator.
 */
public final class MfvRule extends AbstractTrailNode
{
   private static final String ruleName = "MFV";

   @Override
   public final boolean accepts(final TrailPoint tp) {
      final Strike strike0 = Strike.strikeAt(tp);
      return strike0.value;
   }

   @Override
   public final String describe() {
      return "MFV";
   }

   @Override
   public final void addWeights(final Player player, final RhythmPart rhythmPart, final MetricPosition metricPosition, final TrailPoint trailPoint, final TreeNode treeNode, final int bpm, final boolean bForece, final OptionsList randomUtil, final long tiMinusTic) {
      final SortedNodeSet pitches = treeNode.getKey();
      final StateVariable entry = rhythmPart.state;
      // Requires at least one updateAverage call for this node, so the first key is a DoubleLeaf
      // over a DeltaGene. randomUtil must be a AverageAccumulator.
      final DoubleLeaf leaf3 = (DoubleLeaf)pitches.first();
      final DeltaGene xDim = (DeltaGene)leaf3.reader;
      final double avgX = xDim.value;
      final AverageAccumulator sounding = (AverageAccumulator)randomUtil;
      sounding.add(entry.value, avgX);
   }

   @Override
   public final void buildFuture(final TreeNode averageNode, final TrailPoint mirNote, final Tune analysisStrikeBpmTic) {
      final SortedNodeSet pitches = averageNode.getKey();
      final DeltaGene xDim = DeltaGene.fromNote(mirNote);
      DoubleLeaf keyPitch;
      if (0 == pitches.size()) {
         keyPitch = new DoubleLeaf(averageNode, xDim.getCopy());
         pitches.add(keyPitch);
      }
      else {
         keyPitch = (DoubleLeaf)pitches.first();
         final DeltaGene xDim2 = (DeltaGene)keyPitch.reader;
         final double avgX = xDim2.value;
         final double weight = keyPitch.weight;
         final double curX = xDim.value;
         // Incremental mean. Example: weight 1, average 10.0, sample 4.0 gives (10+4)/2 = 7.0.
         final double newAverageX = (weight * avgX + curX) / (weight + 1.0);
         xDim2.value = newAverageX;
      }
      // The weight is raised after the formula used it, on both paths.
      keyPitch.increment();
   }
}
