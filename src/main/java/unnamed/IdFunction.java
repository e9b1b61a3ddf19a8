/*
 * Records, per tree node, a leaf for each pair of chord index and relative pitch class met on the
 * trail, and later turns those leaves into pending choice weights. buildFuture builds the channel
 * key from the trail point's chord index and pitch set, then increments the leaf that add returns.
 * addWeights reads each leaf back and passes its index and pitch class on with a weight.
 */
package unnamed;

public final class IdFunction extends AbstractFilter
{
  private static String identifier = "CSFI";
  private static double scale = 0;

  @Override
  public final boolean accepts (TrailPoint tp)
  {
    return true;
  } // accepts

  @Override
  public final String describe (){return identifier;}

  public final void log (String msg){DebugUtil.log (new StringBuilder (String.valueOf (identifier)).append (" ").append (msg).toString ());}

  private static double getScale (){return scale;}
  private static void setScale (double w){scale = w;}

   @Override
   public final void addWeights (Player player, RhythmPart part, MetricPosition mp, TrailPoint tp, TreeNode neu, int level, boolean end, OptionsList ol, long shift)
     {
        // The static scale is read once and applied to every leaf.
        double result = IdFunction.getScale ();
        StateVariable state    = part.state;
       ChoiceOptionsList wol = (ChoiceOptionsList)ol;
      for (DoubleLeaf f: (Iterable<DoubleLeaf>) neu.getKey ()) {
                            ChannelInfo outpos = (ChannelInfo)f.reader;
                            int index       	 = outpos.index;
                            RelPitchClass pc		 = outpos.rrPr;
                            // the scale acts as a lower bound for the weight
                            double value = Math.max (result, state.value * f.weight);
                // e.g. scale 0, leaf weight 2 and state value 0.5 give 1.0, which is passed on;
                // when both terms are 0, nothing is updated.
                if (value > 0) wol.updatePending(index, pc, value);
                }
        } // accumulate

    @Override
    public final void buildFuture (TreeNode neu, TrailPoint tp, Tune res)
    {
        SortedNodeSet stack = neu.getKey ();
        ChordIndex ipos	= ChordIndex.readFrom (tp);
        int index = ipos.index;
        PitchSetRelation pset 		= PitchSetRelation.readFrom (tp);
        RelPitchClass pc = pset.pitchSet;
        ChannelInfo key = new ChannelInfo (index, pc);
        // The leaf returned by add is the one incremented, which need not be the one built here.
        DoubleLeaf leaf = (DoubleLeaf) stack.add (new DoubleLeaf (neu, key));
        leaf.increment ();
    }
}
