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
        // A previous point is required.
        TrailPoint pTP = labelTail.previous ();
        ChordIndex pIndex = ChordIndex.readFrom (pTP);

        for (DoubleLeaf f: (Iterable<DoubleLeaf>) current.getKey ())
          {
            ChordIndex index = (ChordIndex)f.reader;
            // The distance becomes the interval passed to similarity.
            int scDist = RootPitchSet.distance (pIndex, index);
            RelPitchClass d = RelPitchClass.defaultInstance ();
            d.setValue (scDist);
            double value = RootPitchSet.similarity (pIndex, index, d);

            // When similarity is exactly 1, the clear follows the addition of this weight.
            wol.addRatedWeight (index.index, d, f.weight * value * state.value * SelectionRateFunction.scale, value);
            if (value == 1) wol.clearWritingNodes ();
          }
        }

    @Override
    public final void buildFuture (TreeNode neu, TrailPoint tp, Tune res)
    {
        SortedNodeSet stack	 = neu.getKey ();
        ChordIndex ipos 		= ChordIndex.readFrom (tp);
        // The leaf that add returns is the one counted.
        DoubleLeaf key = new DoubleLeaf (neu, ipos);
        key = (DoubleLeaf)stack.add (key);
        key.increment ();
    }
}
