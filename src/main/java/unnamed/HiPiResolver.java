/*
 * Chooses the next pitch for a part by stepping up or down from the current beat's pitch, steered
 * by the HprDimension value of the second trail point. Statistics gathered over the part's source
 * trail, at construction and on reset, pick a down strategy and the probabilities of holding the
 * pitch unchanged. resolve remembers the last segment key, so the direction state persists within
 * a segment and is cleared when the segment changes. Step sizes come from PitchOps, either to the
 * next note of a consonance category or by counting.
 */
package unnamed;

public class HiPiResolver implements Resolver
  {
    /**
     * By the name helpers, codes 3 and 5 are up strategies and 4 and 6 down strategies; resolve
     * compares strategy only against 3 and 4.
     */
    private static int sttUpCode     = 3;
    private static int sttDownCode   = 4;
    private static int dtUpCode      = 5;
    private static int dcDownCode    = 6;
    /**
     * Marks that no direction has been chosen yet for the current segment.
     */
    private static int noStrategyCode= -2;

    /**
     * Direction signs, added to a pitch and passed to the PitchOps calls.
     */
    private static int upDirection   =  1;
    private static int downDirection = -1;

    /**
     * Bounds for an hpr value between 0 and 1: below 0.40 the state turns up, above 0.60 it turns
     * down, and between them the previous state stays.
     */
    private static double trendLowThreshold    = 0.40;
    private static double sideLowThreshold     = 0.40;
    private static double trendHighThreshold   = 0.60;

    /**
     * Static, so shared by all instances; set to 0 on a new segment and counted up while the
     * segment key repeats.
     */
    private static int switchCount = 0;

    private static double upWeight, downWeight, neutralWeight, flatWeight, reserveWeight;

    private int counter;

    /**
     * Set by updateStatistics to the 4 or the 6 code; stays 0 until a trail has been seen.
     */
    private int strategy  = 0;

    /**
     * Current direction: noStrategyCode or one of the two direction signs.
     */
    private int state = noStrategyCode;

    /**
     * Chance of holding the pitch instead of stepping, used only in the non-scale branches of
     * resolve.
     */
    private double upProbability   = 0;
    private double downProbability = 0;

    private ChordPlayerPart source;

    /**
     * Statistics are gathered only when the part already has a source range; otherwise strategy
     * and the probabilities stay 0 until reset finds a trail.
     */
    public HiPiResolver (ChordPlayerPart part)
    {
      assert part != null;
      source =  part;
      CpoTrail trail;
      if ((trail = part.getSourceRange())!= null)
        {

          updateStatistics (trail);
        }
    }

    /**
     * Segment key of the previous resolve call; -1 before the first call.
     */
    private long lastKey = -1;

    @Override
    public final int resolve (TrailPoint tp1, TrailPoint tp2, PolyPlayer part, PitchOps ops)
    {
      // oldP is the semitone pitch of tp2's accent position; tp1 is not read.
      int newP, oldP = AccentPosition.forBeat (tp2).strike.semitones;

      HprDimension hprDim2   = HprDimension.read (tp2);
           // update has to run before value is read on the next line.
           hprDim2.update (tp2, part);
      double hpr2 = hprDim2.value;

      long key = LongSegment.fromSegment (tp2).value;
      // A new segment clears the direction, so the middle branch picks one afresh from hpr2.
      if (key != lastKey)
        {
          state = noStrategyCode;
          switchCount = 0;
        }
      else
        ++switchCount;
      // The next call compares its segment key against this segment key of tp2.
      lastKey = key;
      // Below 0 the pitch steps up: to the next triad note when tp2's on and off categories both
      // reach triad level, otherwise by counting.
      if (hpr2 < 0)
        {
          if (isWithin (tp2, ConsonanceCategory.TRIAD))
            newP = ops.computeWith (oldP + upDirection, upDirection, ConsonanceCategory.TRIAD, 0);
          else
            newP = ops.countBetween (oldP ,upDirection);
        }
      else if (hpr2 > 1)
        {
          // Above 1 the pitch steps down the same way, using the chord category.
          if (isWithin (tp2, ConsonanceCategory.CHORD))
            newP = ops.computeWith (oldP + downDirection, downDirection, ConsonanceCategory.CHORD, 0);
          else
            newP = ops.countBetween (oldP, downDirection);
        }
      else
        {
          // Between 0 and 1 a fresh state takes up below 0.5 and down from 0.5 on; e.g. hpr2 =
          // 0.45 gives up on a segment's first point, and on later points keeps the existing
          // state, since 0.45 lies between the thresholds.
          if (state == noStrategyCode)
            state = hpr2 < 0.5 ? upDirection : downDirection;
          else if (hpr2 < trendLowThreshold)
            state = upDirection;
          else if (trendHighThreshold < hpr2)
            state = downDirection;
          if (state == upDirection)
            {
              // A scale step is taken only under the matching strategy code; otherwise a triad
              // step is taken, with an upProbability chance of holding the pitch.
              if (strategy == sttUpCode)
                {
                  if (isWithin (tp2, ConsonanceCategory.SCALE))
                    newP = ops.computeWith (oldP + upDirection, upDirection, ConsonanceCategory.SCALE, 0);
                  else
                    newP = ops.countBetween (oldP, upDirection);
                }
              else
                {
                  if (isWithin (tp2, ConsonanceCategory.TRIAD))
                    if (Math.random () < upProbability)
                      newP = oldP;
                    else
                      newP = ops.computeWith (oldP + upDirection, upDirection, ConsonanceCategory.TRIAD, 0);
                  else
                    newP = ops.countBetween (oldP, upDirection);
                }
            }
          else
            {
              // Down mirrors up: code 4 selects scale steps, and otherwise downProbability decides
              // holds at chord level.
              if (strategy == sttDownCode)
                {
                  if (isWithin (tp2, ConsonanceCategory.SCALE))
                    newP = ops.computeWith (oldP + downDirection, downDirection, ConsonanceCategory.SCALE, 0);
                  else
                    newP = ops.countBetween (oldP, downDirection);
                }
              else
                {
                  if (isWithin (tp2, ConsonanceCategory.CHORD))
                    if (Math.random () < downProbability)
                      newP = oldP;
                    else
                      newP = ops.computeWith (oldP + downDirection, downDirection, ConsonanceCategory.CHORD, 0);
                  else
                    newP = ops.countBetween (oldP, downDirection);
                }
            }
        }
      // The message names the source part's label, so a negative pitch can be traced to its
      // resolver.
      assert newP >= 0:new StringBuilder ("newP: ").append (newP).append (", HiPiResolver for ").append (source.getLabel ()).toString ();
      return newP;
    }

    @Override
    public final void reset()
    {
      // Recomputes strategy and probabilities from the part's current trail. Without a trail,
      // nothing is recomputed.
      CpoTrail trail = source.getSourceRange();
      if (trail != null)
        updateStatistics (trail);
    }

    @Override
    public final ResolverMode getType()
    {
      return ResolverMode.Derived;
    }

    /* Collects the up/down statistics of the trail that drive the choice of
       strategy and the probabilities of keeping the pitch. */
    private void updateStatistics (CpoTrail trail)
    {
      TrailPoint tp;
      // These locals hide the static fields of the same names, so their counts last only for this
      // call; reserveWeight stays 0 here.
      double upWeight = 0, neutralWeight = 0, flatWeight = 0, reserveWeight = 0;

      // si sums the negative pitch differences to the next triad point and si0 counts them; f0
      // counts the positive ones, and cumszOff sums negative offsets.
      int si = 0, f0 = 0, si0 = 0, cumszOff = 0;

      assert trail.iterator () != null;
      for (TrailPoint point:(Iterable<TrailPoint>) trail)
        {
          // Only struck points are counted.
          if (Strike.strikeAt (tp = point).value != false)
            {
              TrailPoint ptp = tp.getPrevPoint ();
              OffsetDimension off = OffsetDimension.read (tp);
              int offv = off.offset;

              boolean up = isTrending (ptp, tp, ConsonanceCategory.TRIAD);
              boolean down = isTrending (ptp, tp, ConsonanceCategory.CHORD);

              // Each struck point falls into at most one bin by offset sign and trend: a positive
              // offset with a triad trend, a negative offset with a chord trend, or a zero offset
              // with either.
              if (offv > 0 && up)
                upWeight += 1;
              else if (offv < 0 && down)
                {
                  cumszOff += offv;
                  downWeight += 1;
                }
              else if (offv == 0 && up)
                neutralWeight += 1;
              else if (offv == 0 && down)
                flatWeight += 1;

              // The prolongation check looks at the previous point, which must be exactly at triad
              // level.
              OnCcDimension ndim = OnCcDimension.read (ptp);
              if (ndim.data.equals (ConsonanceCategory.TRIAD))
                {
                  int trend = findTrendValue (ptp);

                  AccentPosition strike = AccentPosition.forBeat (ptp);
                  int strvalue = strike.strike.semitones;
                  int diff = trend - strvalue;

                  // e.g. ptp at 7 semitones with the next triad point at 4 gives diff -3; when the
                  // case is prolonged, this adds -3 to si and 1 to si0.
                  boolean isProlonged = isBoundaryCase (ptp, tp);

                  if (isProlonged && diff != 0)
                    {
                      if (diff < 0)
                        {
                          si += diff;
                          si0 += 1;
                        }
                      else if (diff > 0)
                        f0 += 1;
                    }
                }
            } /* if strike */
        }  /* for */

      // Both sums are of negative values, so code 4 wins when offsets fell by less in total than
      // the triad differences; e.g. cumszOff -2 against si -5 picks 4.
      strategy = (cumszOff > si) ? sttDownCode : dcDownCode;
      double z = neutralWeight + f0 + si0 + upWeight + reserveWeight;
      // Hold chance is the neutral bin's share of neutral, f0, si0, up and reserve; e.g. neutral
      // 2, f0 1, si0 1 and up 4 give 2/8 = 0.25, and an empty denominator gives 0.
      upProbability = (z == 0) ? 0 : neutralWeight / z;

      z = flatWeight + f0 + si0 + upWeight + reserveWeight;
      // Same share with the flat bin in place of the neutral one.
      downProbability = (z == 0) ? 0 : flatWeight / z;
    }

    private static boolean isTrending (TrailPoint tp, TrailPoint atp, ConsonanceCategory ch)
    {
      // True when the earlier point's on and off categories and the later point's on category all
      // reach at least level ch.
      boolean isTrending = OnCcDimension.read (tp).data.compareLevel (ch) >= 0 && OffCcValue.forBeat (tp).value.compareLevel (ch) >= 0 && OnCcDimension.read (atp).data.compareLevel (ch) >= 0;
      return isTrending;
    }

    /* Walks forward to the next TRIAD point and returns its pitch. */
    private static int findTrendValue (TrailPoint ptp)
    {
                    assert OnCcDimension.read (ptp).data.equals (ConsonanceCategory.TRIAD):"oh no 1!";
      OnCcDimension andim;

      TrailPoint ap = ptp;

      // Starts from the point after ptp, so ptp itself is never returned; a later triad point must
      // exist, as the loop has no other exit.
      do {
           ap = ap.getNextPoint ();
           andim = OnCcDimension.read (ap);
         } while (!andim.data.equals (ConsonanceCategory.TRIAD));
        assert andim.data.equals (ConsonanceCategory.TRIAD):"oh no 2!";

      AccentPosition astrike = AccentPosition.forBeat (ap);
      int trend = astrike.strike.semitones;
      return trend;
    }

    private static boolean isBoundaryCase (TrailPoint ptp, TrailPoint tp)
    {
      boolean isProlonged;
      // Uses exact triad equality, not compareLevel: triad both on and off at ptp, and a non-triad
      // on category at tp.
      isProlonged = OnCcDimension.read (ptp).data.equals (ConsonanceCategory.TRIAD) && OffCcValue.forBeat (ptp).value.equals (ConsonanceCategory.TRIAD) && !(OnCcDimension.read (tp).data.equals (ConsonanceCategory.TRIAD)) ;
      return isProlonged;
    }

    /**
     * Maps up codes 5 and 3 to names; any other value gives a message naming it.
     */
    private static String upStrategyName (int upStrategyIndex)
    {
      String didStrategyName;
      switch (upStrategyIndex)
        {
        case 5: // dtUpCode
          didStrategyName = "DT_UP";
          break;
        case 3: // sttUpCode
          didStrategyName = "STT_UP";
          break;
        default:
          didStrategyName = new StringBuilder ("Unknown up strategy: ").append (upStrategyIndex).toString ();
        }
      return didStrategyName;
    }

    /**
     * Maps down codes 4 and 6 to names; any other value gives a message naming it.
     */
    private static String downStrategyName (int downStrategyIndex)
    {
      String downStrategyName;
      switch (downStrategyIndex)
        {
        case 4: // sttDownCode
          downStrategyName = "STT_DOWN";
          break;
        case 6: // dcDownCode
          downStrategyName = "DC_DOWN";
          break;
        default:
          downStrategyName = new StringBuilder ("Unknown down strategy: ").append (downStrategyIndex).toString ();
        }
      return downStrategyName;
    } // downStrategyName

    private static boolean isWithin (TrailPoint ptp, ConsonanceCategory c)
    {
      boolean proceed;

      // Both the on and the off category of the point must reach level c, and a compareLevel
      // result of 0 counts as reaching it.
      proceed = OnCcDimension.read (ptp).data.compareLevel (c) >= 0 && OffCcValue.forBeat (ptp).value.compareLevel (c) >= 0;
      return proceed;
    } // isWithin

  } // HiPiResolver
