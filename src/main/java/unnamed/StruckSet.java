/*
 * Score dimension whose position lives in one static field, which only the private two-argument
 * constructor sets. The public constructor and getCopy leave that position unchanged, and
 * fromState looks up the dimension at a trail point by it.
 */
package unnamed;

public class StruckSet extends TransBase
  {
    private static Position dimension;
    private StruckSet (int arg1, int arg2){super ();dimension = newPosition (arg1, arg2);}

    public StruckSet (){super ();}
    @Override
    public final ScoreDimension getCopy (){return new StruckSet ();}
    @Override
    public final Position getPosition (){return dimension;}

    private static StruckSet fromState (TrailPoint tp)
      {
        assert tp != null:"StruckSet: getSDimension, null argument!";
        StruckSet sset = (StruckSet)ScoreDimension.dimensionAt (tp, dimension);
        return sset;
      }

    private static void isDebug () {assert false:"NI";}
   }
