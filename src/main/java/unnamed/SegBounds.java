package unnamed;

import java.util.Iterator;

/**
 * A segment given by its left and right boundary ticks.
 */
public final class SegBounds extends ValueBase{
    /**
     * The left and the right boundary of the segment.
     */
    Tick left;
    private Tick right;
    private static Position type;
    private static String label;

    static
    {
        type = null;
        label = "SB: ";
    }

    public SegBounds()
    {
        left = new Tick();
        right = new Tick();
    }

    /**
     * Overwrites the static type shared by every SegBounds, so read and getPosition use the most
     * recent value for all instances.
     */
    public SegBounds(int onset, int secondary)
    {
        this();
        type = newPosition(onset, 3);
    }
    
    /**
     * Builds new Tick objects, so changing the copy leaves the origin's boundaries untouched.
     */
    private SegBounds(final SegBounds origin)
    {
        left = new Tick(origin.left);
        right = new Tick(origin.right);
    }
    
    @Override
    public final ScoreDimension getDefault()
    {
        return new SegBounds();
    }

    @Override
    public final ScoreDimension getCopy()
    {
        return new SegBounds(this);
    }
    
    @Override
    public final String getLabel()
    {
        return label;
    }

    /**
     * Orders by left boundary first and uses the right boundary only to break ties; anything other
     * than a SegBounds throws ClassCastException.
     */
    @Override
    public final int compareTo(final Object b)
    {
        SegBounds other = (SegBounds)b;
        int comp;
        if(0 != (comp = left.compareTo(other.left)))
            return comp;
        return right.compareTo(other.right);
    }

    @Override
    public final Position getPosition()
    {
        return type;
    }
    
    public static SegBounds read(final TrailPoint tp)
    {
        return (SegBounds)dimensionAt(tp, type);
    }
    
    /**
     * Collects the children whose segment, taken modulo the bar length, contains the
     * position within the bar. If history is requested all matches are returned,
     * otherwise one of them is chosen at random. Returns null if nothing matched.
     */
    @Override
    public final TreeNode[] getChildren(AbstractTrailNode node
                                          , final MetricPosition metricPosition
                                          , final long barLength
                                          , final TrailPoint endHint
                                          , final TreeNode pitches)
    {
        // A zero barLength throws ArithmeticException here.
        final long positionInBar = metricPosition.getPosition() % barLength;

        SortedNodeSet keys = pitches.getChildSet();
        TreeNode[] children = AbstractTrailNode.getNodePool();
        children[0] = null;
        int count = 0;
        // Stops one slot short of the array end so a null terminator always fits.
        for(Iterator it = keys.iterator(); it.hasNext() && count < (children.length-1);)
            {
                TreeNode child = (TreeNode) it.next();
                SegBounds bounds = (SegBounds) child.reader;
                long leftPos = (bounds.left.ticks % barLength);
                long rightPos = (bounds.right.ticks % barLength);

                // With barLength 100, left 90 and right 10 wrap, so 95 and 5 match but 50 does
                // not; equal ends modulo the bar match every position.
                if((leftPos < rightPos && leftPos <= positionInBar && positionInBar < rightPos) || 
                    (rightPos <= leftPos && (leftPos <= positionInBar || positionInBar < rightPos)))
                { /* the segment contains the position, also when it wraps around the bar end */
                    children[count++] = child;
                }
            }

        // In both branches a null marks the end of the list; with no match children[0] stays null
        // and null is returned.
        if(node.isMarked())
        {
            System.out.println("SegBounds.getHistoryChild, exist, k: "+count);
            DebugUtil.stopForTraceCall();
            children[count] = null;
        }
        else
            {
                // With count zero this picks index zero, which is still null.
                children[0] = children[(int)Math.floor((Math.random() * count))];
                children[1] = null;
        }
        return children[0] == null ? null : children;
    }
    
    public final Tick getLeft()
    {
        return left;
    }

    private Tick getRight()
    {
        return right;
    }

    @Override
    public final String init()
    {
        return new StringBuilder(left.toString()).append(", ").append(this.right.toString()).toString();
    }
    
    /**
     * Takes the boundaries from the onset and offset positions of the given point.
     */
    @Override
    public final void buildTrailPoint(TrailPoint pos)
    {
        left.copyFrom(OnsetPosition.fromSegment(pos).ticks);
        right.copyFrom(OffsetPosition.fromSegment(pos).ticks);
    }

    
    private void mergeWith(final SegBounds b)
    {
        left.copyFrom(b.left);
        right.copyFrom(b.right);
    }
    
    @Override
    public final void readTrailPoint(TrailPoint tp)
    {
        // Copies the tick values, so this instance does not share ticks with the stored dimension.
        final SegBounds segBounds = read(tp);
        left.copyFrom(segBounds.left);
        right.copyFrom(segBounds.right);
    }

    /**
     * Splits the segment at the given tick: the start point's segment begins there and
     * takes the end point's right boundary, the end point's segment ends there.
     */
    @Override
    public final void onRange(TrailPoint endPos, TrailPoint startPos, long barLength, PartOTrail layeredTrail)
    {
        // The end point's right boundary must be copied before it is overwritten on the next line.
        read(startPos).left.setTicks(barLength);
        read(startPos).right.copyFrom(read(endPos).right);
        read(endPos).right.setTicks(barLength);
    }
    
    private static void init2()
    {
    }
}
