/*
 * Builds a two-level count per tree node, first by scale index and then by root pitch set, and
 * later scores each counted move from the previous point. buildFuture adds or reuses a branch for
 * the point's scale index and increments a leaf for its root pitch set under that branch.
 * addWeights measures the interval from the previous point's pitch set to each leaf's pitch set,
 * skips the move that repeats both index and pitch set, and passes the transition weight to the
 * second update slot.
 */
package unnamed;

 public class SimAbsFunction extends AbstractTrailNode
{
  private static String prefix = "CSFuSA: ";
  private static double scale = 0;

  @Override
  public final boolean accepts (TrailPoint tp)
  {
    return true;
  } // accepts

  @Override
  public final String describe (){return prefix;}

  private static double getScale (){return scale;}
  private static void setScale (double w){scale = w;}

   @Override
   public final void addWeights (Player player, RhythmPart part, MetricPosition mp, TrailPoint tp, TreeNode current, int level, boolean end, OptionsList ol, long shift)
        {
          StateVariable state  = part.state;
          ChoiceOptionsList	wol = (ChoiceOptionsList)ol;
          // The previous trail point supplies both the reference scale index and the reference
          // pitch set.
          TrailPoint pstep = tp.getPrevPoint ();
          ScaleIndex grounded = ScaleIndex.fromTune (pstep);
          RootPitchSet ppset = RootPitchSet.readFrom (pstep);

          for (ListBranch next:(Iterable<ListBranch>) current.getKey ())
            {
            ScaleIndex nextIndex = (ScaleIndex)next.reader;
            for (DoubleLeaf f: (Iterable<DoubleLeaf>) next.children)
              {
                RootPitchSet cpset	= (RootPitchSet)f.reader;
                RelPitchClass step = RelPitchClass.getDefault ();
                // The step is written into a fresh default instance and runs from the previous
                // pitch set to the candidate's.
                RelPitchClass.intervalInto (cpset.pitchSet, ppset.pitchSet, step);
                // skip the unchanged position itself
                if (grounded.equals (nextIndex) && step.equals (RelPitchClass.zero))
                    continue;
                else
                  {
                  double likeness = NameTable.getTransitionWeight (grounded, nextIndex, step);
                    // A transition weight of exactly 1 clears the writing nodes before this leaf's
                    // update is added.
                    if (likeness == 1)
                        wol.clearWritingNodes ();
                double value = f.weight * likeness * state.value * SimAbsFunction.scale;
                // The assertion needs a positive product, so leaf weight, likeness, state value
                // and the static scale must all be nonzero, with no mixed signs.
                assert value > 0:"CSFuSimAbs, f: ".concat (String.valueOf (f.weight)).concat (", likness: ").concat (String.valueOf (likeness)).concat (", state: ").concat (String.valueOf (state.value)).concat (", scaling: ").concat (String.valueOf (scale));
                wol.updateSecond (nextIndex.index, step, value, likeness);
                  }
                }
            }

        } // accumulate

    @Override
    public final void buildFuture (TreeNode neu, TrailPoint tp, Tune res)
    {
        SortedNodeSet stack = neu.getKey ();
        ScaleIndex ipos	= ScaleIndex.fromTune (tp);

        // The branch returned by add is the one whose children receive the pitch-set leaf.
        ListBranch key = (ListBranch)stack.add (new ListBranch (neu, ipos));
        SortedNodeSet mstack	= key.children;
        RootPitchSet ppset 	= RootPitchSet.readFrom (tp);
        DoubleLeaf piLeaf 		= new DoubleLeaf (key, ppset);
        piLeaf = (DoubleLeaf) mstack.add (piLeaf);
        piLeaf.increment ();
    } // addPosition

}// SimAbsFunction
