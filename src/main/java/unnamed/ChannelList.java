/*
 * Space table with exactly one column, filled with a single ScaleIndexPair cell at construction.
 * Copies go through the copy constructor, so the copy gets the superclass's view of the cells
 * rather than a freshly built column.
 */
package unnamed;

public final class ChannelList extends
SonTypeTable
{

    //=========================================================================
    
    private static final int OFFSET = 0;
    
    //=========================================================================
    /**
     * Make a channelTable!
     */
    public ChannelList() {
        
        super(1);
        
        // The row at the current counter slot is allocated before setCell writes into it.
        // Incrementing counter afterwards moves the next cell to a new slot.
        cells
            [counter] = new ScoreDimension[1];
        
        this.setCell(new ScaleIndexPair(counter, OFFSET));
        counter++;
    }

    //=========================================================================
    
    private ChannelList(final ChannelList a) {
        super(a);
    }

    //=========================================================================
    
    @Override
    public final AbstractTrailSpace copy() {
        return new ChannelList(this);
    }

    //=========================================================================
    
    private static void dump() {
        return;
    }

    //=========================================================================
}
