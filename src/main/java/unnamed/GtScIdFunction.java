/*
 * Counts, per tree node, how often each scale-chord value occurs, then turns those counts into
 * chord weights. buildFuture adds a leaf for the trail point's value, or gets one back from the
 * set, and increments it. addWeights later scales each leaf's weight by the part's state value, or
 * by 1.0 while the player's flags are active, and adds the positive results under the chord index.
 */
package unnamed;

public final class GtScIdFunction extends AbstractFilter
{
  private static String identifier = "CSFuGtScId";
  private static double weight = 0;

  @Override
  public final boolean accepts (TrailPoint tp)
  {
    return true;
  } // accepts

  @Override
  public final String describe (){return identifier;}
  public final void log (String msg){DebugUtil.log (new StringBuilder (String.valueOf (identifier)).append (" ").append (msg).toString ());}

  private static double getWeight (){return weight;}
  private static void setWeight (double w){weight = w;}

   @Override
   public final void addWeights (Player player, RhythmPart part, MetricPosition mp, TrailPoint tp, TreeNode neu, int level, boolean end, OptionsList ol, long shift)
     {
       StateVariable state    = part.state;
       double result = state.value;

       Flags playback = player.flags;
       // Active playback forces full weight, whatever the state value.
       if(playback.active) result = 1.0;

     GrowableOptionsList wol = (GrowableOptionsList)ol;

      for (DoubleLeaf f: (Iterable<DoubleLeaf>) neu.getKey ())
        {
          ScaleChordValue outpos = (ScaleChordValue)f.reader;
          double value = f.weight * result;
          // Products of zero or less add nothing; e.g. a leaf weight of 3 with a state value of 0
          // gives 0.
          if (value > 0)
            {
              wol.addWeight(outpos.chord.index, value);
              ScaleChord ch = outpos.chord;
            }
        }
     } // accumulate

    @Override
    public final void buildFuture (TreeNode neu, TrailPoint tp, Tune res)
    {
        SortedNodeSet stack = neu.getKey ();

        ScaleChordValue key = new ScaleChordValue (ScaleChordValue.fromParam (tp));
        // The leaf that add returns is the one incremented, which need not be the one built on
        // this line.
        DoubleLeaf leaf = (DoubleLeaf) stack.add (new DoubleLeaf (neu, key));
        leaf.increment ();
    }
}
