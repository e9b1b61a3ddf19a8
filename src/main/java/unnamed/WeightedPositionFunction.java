/*
 * Keeps each trail point's space in one composite list per node and, when weights are added, picks
 * one position whose onset ticks fit the current timeline. addWeights matches the onsets in the
 * list against the timeline's cycle lengths and phase, and against the target's offset within
 * their common cycle, copying the matches into the shared static buffer. The part's position
 * preference then chooses one match, and the timeline syncs to it. setTarget must run before
 * addWeights, and the buffer must be large enough for every match.
 */
package unnamed;

public class WeightedPositionFunction extends AbstractPositionFunction
  {
    private static String prefix = "CSFuP ";
    /**
     * Progress type copied onto the timeline's state when a position is chosen.
     */
    private Progress type = Progress.NOT;
    private SyncTimeline target2;
    public WeightedPositionFunction (ChordSequencePart part) {super (part);}

    @Override
    public final boolean accepts (TrailPoint tp) {return true;}
    private SyncTimeline getTarget (){return target2;}
    private Progress getType (){return type;}
    @Override
    public final String describe (){return prefix;}

    private static void allocateBuffer (int l) { if (buffer == null || buffer.length < l) buffer = new EventTypeTable[l]; }

    @Override
    public final void addWeights (Player player, RhythmPart part, MetricPosition mp, TrailPoint tp, TreeNode neu, int index, boolean finish, OptionsList ol, long shift)
      {
        assert part != null:"no callinInpart";
        assert part.getLabel() != null:"no log in inpart";
        part.getLabel ();
        StringBuilder message = new StringBuilder ("Adding weight for position at depth=").append (index).append (" and type=");
        message.append (this.type);

        // The node holds one leaf that carries the composite position list built by buildFuture.
        DoubleLeaf child = (DoubleLeaf)neu.getKey ().first ();
        CompositePosition pList = (CompositePosition)child.reader;
        EventTypeTable[] values = pList.items;

        // The metric position is cast to a SyncTimeline, whose cycle lengths and position are the
        // periods and phase that get tested.
        SyncTimeline aor = (SyncTimeline)mp;
        long[] periods		= aor.getCycleLengths ();
        long phaseOffset	= aor.getPosition ();
        SyncTimeline channelTarget = this.target2;
        // cycle is the common measure of this timeline and the target, and entry is the target's
        // offset within it; e.g. a target at 10 ticks with cycle 4 gives entry 2.
        long cycle = aor.gcdWith (channelTarget);
        long cycleOffset	= channelTarget.getPosition ();
        long entry = cycleOffset % cycle;
        // Matches go into the shared static buffer, which must be sized beforehand through
        // ensureBuffer or allocateBuffer.
        EventTypeTable[] result = buffer;
        player.getLogger ();

        int count;
        // When nothing matches, no position is synced and the timeline keeps its state.
        if ((count = findMatchingPositionsMod (values, phaseOffset, periods, cycle, entry, result)) > 0)
          {
            PositionPreference pref			= mode.positionPreference;
            aor.state = this.type;
            selectPosition (buffer, count, pref);
            aor.syncTo (selectPosition (buffer, count, pref));
            return;
          }

        assert (player) != null;
        assert (part) != null;
      }


    /**
     * Tries the periods in order and stops after the first one that yields any match; a candidate
     * matches when its onset ticks and the phase leave the same remainder.
     */
    private static int findMatchingPositions    (EventTypeTable[] source, long phase,	long[] phaseOffsets,		EventTypeTable[] result)
      {
        int found = 0;
        int length = source.length;
        for (int i = 0; found == 0 && i < phaseOffsets.length; ++i)
          {
            long current = phaseOffsets[i];
                for (int k = 0; k < length; ++k)
                  {
                    EventTypeTable candidate = source[k];
                    OnsetPosition cpo = OnsetPosition.dimensionIn (candidate);
                    Tick cpt = cpo.ticks;
                    long curComp = cpt.ticks;

                    if ((curComp % current) == (phase % current))
                      result[found++] = candidate;
                  } // for k
          } // for i
        return found;
      } // findMatchingPositions


    /**
     * Like findMatchingPositions, but a candidate must also sit at entry within the cycle; e.g.
     * period 4, phase 6, cycle 8 and entry 2: onset 10 gives 10 % 4 = 2 = 6 % 4 and 10 % 8 = 2, so
     * it matches.
     */
    private static int findMatchingPositionsMod (EventTypeTable[] source, long phase, long[] phaseOffsets, long cycle, long entry, EventTypeTable[] result)
      {
        // result must have room for every candidate, since the second pass can match them all.
        int found = 0;
        int length = source.length;
        for (int i = 0; found == 0 && i < phaseOffsets.length; ++i)
          {
            long current = phaseOffsets[i];
                for (int k = 0; k < length; ++k)
                  {
                    EventTypeTable candidate = source[k];
                    OnsetPosition cpo = OnsetPosition.dimensionIn (candidate);
                    Tick cpt = cpo.ticks;

                    long curComp = cpt.ticks;

                    if (((curComp % current) == (phase % current)) && ((curComp % cycle) == entry))
                      result[found++] = candidate;
                  } // for k
          } // for i
        if (found == 0)
          {
            // fall back to matching on the cycle entry alone
            for (int k = 0; k < length; ++k)
              {
                EventTypeTable candidate = source[k];
                OnsetPosition cpo = OnsetPosition.dimensionIn (candidate);
                Tick cpt = cpo.ticks;

                long curComp = cpt.ticks;

                if ((curComp % cycle) == entry) result[found++] = candidate;
              } // for k
          }
        return found;
      } // findMatchingPositionsMod


    /**
     * Early takes the first match, Late the last, and Random a uniform index below found; e.g.
     * found = 3 and a random value of 0.7 give index 2.
     */
    private static EventTypeTable selectPosition (EventTypeTable[] result, int found, PositionPreference pref)
      {
        assert found > 0;
        EventTypeTable actual = null;
        switch (pref)
          {
            case Early:
              actual = result[0];
              break;
            case Random:
            {
              int eIdx = (int)Math.floor (found * Math.random ());
              actual = result[eIdx];
            }
            break;
            case Late:
              actual = result[found - 1];
              break;
            default:
              // Any other preference stops through DebugUtil and leaves actual null.
              DebugUtil.stop ();
            }
        return actual;
      } // selectPosition


@Override
public final void buildFuture (TreeNode neu, TrailPoint tp, Tune res)
{
  SortedNodeSet stack = neu.getKey ();
  EventTypeTable snn = (EventTypeTable)tp.getSpace ();
  // Same one-leaf rule as the base class: the first point creates the list, and later points are
  // appended to it.
  assert !(stack.size () != 0 && stack.size () != 1);
  if (stack.size () == 0)
    {
      CompositePosition posList = new CompositePosition (snn);
      stack.add (new DoubleLeaf (neu, posList));
    }
  else
    {
    TreeElement  par = (DoubleLeaf)stack.first ();
    CompositePosition wpgl = (CompositePosition)((DoubleLeaf)par).reader;
      wpgl.add (snn);
    }
  assert !(stack.size () != 0 && stack.size () != 1);
}


    /**
     * Must be called before addWeights, which reads the target for the cycle computation.
     */
    @Override
    public final void setTarget (SyncTimeline synchr) {this.target2 = synchr;}

    /**
     * The type set here is copied onto the timeline when a position is chosen.
     */
    @Override
    public final void setPositionType (Progress progr){this.type = progr;}

  } // WeightedPositionFunction
