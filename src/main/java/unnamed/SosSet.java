/*
 * Holds a SetIndex index in count. load maps a trail point's pitches into the pitch space for its
 * onset, interns that set and interns each of its subsets. readTrailPoint copies the count stored
 * at a point, and instances order by that index. The int constructor sets the class-wide Position
 * shared by all instances.
 */
package unnamed;

import java.util.Iterator;

public class SosSet extends TransBase {
    public SosSet() { count = 0; }
    private SosSet(SosSet s){ count = s.count; }
    public SosSet(int pos,int val){ this(); type=newPosition(pos,0); }
    
    public final ScoreDimension getDefault() { return new SosSet(); }

    public final ScoreDimension getCopy() { return new SosSet(this); }        
    

    
    /**
     * Checks that the struck pitches are a subset of the set indexed by IndexedStruckSet. It runs only
     * when assertions are enabled.
     */
    public static void checkSubset(TrailPoint tp,
            TrailSpaceSource src,Tune ps) {
       // These lookups run whether or not assertions are enabled; only the subset test itself
       // depends on that.
       int[] pitches = PitchList.fromSegment(tp).strikePitches(); 
       SortedNodeSet manifest = src.getSpaceFor(OnsetPosition.fromSegment(tp).ticks).fromArray(pitches);
       SortedNodeSet exists = SetIndex.getSet(IndexedStruckSet.fromContext(tp).dimension); 
       assert manifest.isSubsetOf(exists) : "SubSet error: "+ps
                   +" at "+OnsetPosition.fromSegment(tp)
                   +". manifest set\n"
                   +manifest+" is not subset of existence set\n"+exists;
    }


    public int compareTo(Object arg0) {
        SosSet dimen=(SosSet) arg0;
        return count - dimen.count;
    }

    public static SosSet fromContext(TrailPoint source) {
        return (SosSet) dimensionAt(source,type);
    }

    protected final int isDebug() 	{	return count;	}
    public final String getLabel() {	return label;}
    public final Position getPosition() 	{	return type;}
    
    private static String intToString(int i){ return Integer.toString(i); }

    private static String label="SOS ";
    private static Position type;
    public int count;

	public final String describeValue() {  return Integer.toString(count);	}
	/**
	 * Compute the set index from the pitches at the trail point
	 * and ensure that all its subsets are registered in setToIndex
	 */
	public final void load(TrailPoint source,TrailSpaceSource src) {
        assert source!=null : "no tp!"; 
            
	    int[] pitches = PitchList.fromSegment(source).pitchValues(); 
	    OnsetPosition op=OnsetPosition.fromSegment(source);
        PitchOps space = src.getSpaceFor(op.ticks);
	    SortedNodeSet m_set = space.fromArray(pitches);
	    int idx=SetIndex.intern(m_set);
	    // count holds the interned set's index, not a size.
	    count = idx;
	    // Each subset gets its own index; intern returns the existing index for subsets already
	    // registered.
	    SortedNodeSet subsets = m_set.subsets();
	    Iterator i = subsets.iterator();
	    while (i.hasNext()) {
	        SortedNodeSet subset = (SortedNodeSet)i.next();
	        SetIndex.intern(subset);
	    }
	}

	public final void readTrailPoint(TrailPoint source) {
	    SosSet set = fromContext(source);
	    count = set.count;
	}

	public final void setCount(int count) {
	    this.count = count;
	}
}
