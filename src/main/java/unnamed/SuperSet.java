/*
 * Gives a trail point a SetIndex index in dimension, built from its pitches mapped into the pitch
 * space for its onset. loadFromPair first unions those pitches with the ones at the node
 * partO.createNode returns for the same onset ticks. loadFromSet uses the point's pitches alone.
 * Both intern the set and each of its subsets. readTrailPoint copies the stored index, and
 * instances order by it.
 */
package unnamed;

import java.util.Iterator;

public class SuperSet extends TransBase {
	public SuperSet() { dimension = 0; }
	public SuperSet(SuperSet s) { dimension = s.dimension; }
	public SuperSet(int pos, int val) { this(); type=newPosition(pos,3); }
	public final ScoreDimension getDefault() { return new SuperSet(); }

	public final ScoreDimension getCopy() { return new SuperSet(this); }        
	
	public int compareTo(Object arg0) {
		SuperSet cls = (SuperSet)arg0;
		return dimension-cls.dimension;
	}
	public static SuperSet fromContext(TrailPoint t) {
		assert t!=null : "SuperSet: getSDimension, null argument!";
		return (SuperSet) dimensionAt(t,type);
	}
	// methods
	public final int isDebug() {	return dimension;	}
	public final String getLabel() 	{	return label;}
 	public final Position getPosition() 	{	return type;}
	/**
	 * A default instance has dimension 0, which shows the set SetIndex interns first.
	 */
	public final String describeValue() 	{	return dimension+":"+SetIndex.getSet(dimension);}
    private static String label="SUS ";
    private static Position type=null;
    public int dimension;

	public final void loadFromPair(TrailPoint source,TrailSpaceSource vs,PartOTrail partO){
    	TrailPoint onsetctp=partO.createNode(OnsetPosition.fromSegment(source).ticks);

        assert onsetctp!=null : "ctp is null";

        int[] mineInts=PitchList.fromSegment(source).pitchValues();
        int[] peerInts=PitchList.fromSegment(onsetctp).pitchValues();

        PitchOps space = vs.getSpaceFor(OnsetPosition .fromSegment (source).ticks);
        SortedNodeSet m_set = space.fromArray(mineInts);
        SortedNodeSet p_set = space.fromArray(peerInts);
        // The union is taken in place, before interning. Once m_set is a key in SetIndex's
        // TreeMap, changing it would break lookups. E.g. pitches 60 and 64 here and 67 at the peer
        // intern one set built from all three.
        m_set.addAll(p_set);
	    int idx=SetIndex.intern(m_set);
	    dimension = idx;
	    // create existence sets for subsets
	    SortedNodeSet subsets = m_set.subsets();
	    Iterator i = subsets.iterator();
	    while (i.hasNext()) {
	        SortedNodeSet subset = (SortedNodeSet)i.next();
	        SetIndex.intern(subset);
	    }
	}

	
	public final void loadFromSet(TrailPoint source,TrailSpaceSource vs){
        int[] mineInts=PitchList.fromSegment(source).pitchValues();

        PitchOps space = vs.getSpaceFor(OnsetPosition .fromSegment (source).ticks);
        SortedNodeSet m_set = space.fromArray(mineInts);

	    int idx=SetIndex.intern(m_set);
	    dimension = idx;
	    // create existence sets for subsets
	    SortedNodeSet subsets = m_set.subsets();
	    Iterator i = subsets.iterator();
	    while (i.hasNext()) {
	        SortedNodeSet subset = (SortedNodeSet)i.next();
	        SetIndex.intern(subset);
	    }
    }

	public final void readTrailPoint(TrailPoint source) {
	    SuperSet score = fromContext(source);
	    dimension=score.dimension;
	}

	/**
	 * Set the interval id in this struct set obj.
	 */
	public final void setDimension(int setId) {
	    dimension = setId;
	}
}
