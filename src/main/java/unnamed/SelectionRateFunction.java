/*
 * Counts scale indices per tree node and weights each one against the scale index of the previous
 * trail point. buildFuture keys its leaves by the trail point's scale index. addWeights finds the
 * best pitch distance from the previous index to each leaf's index and weighs that transition
 * through NameTable.
 */
package unnamed;

 public final class SelectionRateFunction extends AbstractFilter
{
  private static String prefix = "SCFuSR: ";
  private static double scale = 0;

  @Override
  public final String describe (){return prefix;}

  private static double getScale (){return scale;}
  private static void setScale (double w){scale = w;}

   @Override
   public final void addWeights (Player player, RhythmPart part, MetricPosition mp, TrailPoint labelTail, TreeNode current, int level, boolean end, OptionsList ol, long shift)
     {
        StateVariable state  = part.state;
        ChoiceOptionsList	wol = (ChoiceOptionsList)ol;
        // The point before labelTail is the reference that every leaf's index is compared with.
        TrailPoint pTP = labelTail.getPrevPoint ();
        ScaleIndex pIndex = ScaleIndex.fromTune (pTP);

        for (DoubleLeaf f: (Iterable<DoubleLeaf>) current.getKey ())
          {
            ScaleIndex index = (ScaleIndex)f.reader;
            int scDist = NameTable.findBestPitch (pIndex, index);
            RelPitchClass d = RelPitchClass.getDefault ();
            // The distance goes into a fresh default pitch class, which then serves as the
            // transition step.
            d.setValue (scDist);
            double value = NameTable.getTransitionWeight (pIndex, index, d);

            wol.updateFirst (index.index, d, f.weight * value * state.value * SelectionRateFunction.scale, value);
            // A transition weight of exactly 1 clears the writing nodes right after this leaf's
            // update.
            if (value == 1) wol.clearWritingNodes ();
          }
        }

    @Override
    public final void buildFuture (TreeNode neu, TrailPoint tp, Tune res)
    {
        SortedNodeSet stack	 = neu.getKey ();
        ScaleIndex ipos 		= ScaleIndex.fromTune (tp);
        DoubleLeaf key = new DoubleLeaf (neu, ipos);
        key = (DoubleLeaf)stack.add (key);
        key.increment ();
    }
}
