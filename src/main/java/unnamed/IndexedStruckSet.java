/*
 * Trail-space dimension holding a pitch-set id: the load methods turn the struck pitches at a
 * trail point, alone or merged with those of a peer trail at the same onset, into a set in the
 * pitch space in force at that onset and register it with SetIndex.intern, which returns the id.
 * Ordering compares ids, and the text form comes from SetIndex.
 */
package unnamed;

public class IndexedStruckSet extends TransBase {
	private static int counter = 0;

	public IndexedStruckSet() { dimension = 0; }
	public IndexedStruckSet(IndexedStruckSet s) { dimension = s.dimension; }
	/**
	 * Sets the static position shared by all instances, which fromContext and getPosition read; it
	 * has to run before either is used.
	 */
	public IndexedStruckSet(int pos, int val) { this(); type=newPosition(pos,2); }
	public final ScoreDimension getDefault() { return new IndexedStruckSet(); }
	public final ScoreDimension getCopy() { return new IndexedStruckSet(this); }
	public int compareTo(Object arg0) {
		IndexedStruckSet cls = (IndexedStruckSet)arg0;
		return dimension-cls.dimension;
	}
	public static IndexedStruckSet fromContext(TrailPoint t) {
		assert t!=null : "StruckSet: getSDimension, null argument!";
		return (IndexedStruckSet) dimensionAt(t,type);
	}
	// methods
	public final int isDebug() {	return dimension;	}
	public final String getLabel() 	{	return label;}
 	public final Position getPosition() 	{	return type;}
	public final String describeValue() 	{	return SetIndex.intToString(dimension);}

    private static String label="StFS ";
    private static Position type=null;
    public int dimension;

    public final void loadFromSet(TrailPoint source,TrailSpaceSource vs){
        int[] intArray = PitchList.fromSegment(source).strikePitches();
        PitchOps space = vs.getSpaceFor(OnsetPosition.fromSegment(source).ticks);
		int id = SetIndex.intern(space.fromArray(intArray));
		this.dimension=id;
    }

    public final void loadFromPair(TrailPoint source,TrailSpaceSource vs,PartOTrail partO){
    	OnsetPosition mySlot=OnsetPosition.fromSegment(source);
    	// The peer trail's point covering this point's onset tick; its pitches are added to this
    	// point's set, so the stored id names the union.
    	TrailPoint peerEvent=partO.createNode(mySlot.ticks);

        int[] mineInts=PitchList.fromSegment(source).strikePitches();
        int[] peerInts=PitchList.fromSegment(peerEvent).strikePitches();

        PitchOps space = vs.getSpaceFor(OnsetPosition .fromSegment (source).ticks);
		SortedNodeSet m_set = space.fromArray(mineInts);
        SortedNodeSet p_set = space.fromArray(peerInts);
        m_set.addAll(p_set);
	    int idx=SetIndex.intern(m_set);
	    dimension = idx;

	}

	/**
	 * Copies the id held by the source point's own dimension of this kind.
	 */
	public final void readTrailPoint(TrailPoint source) {
	    IndexedStruckSet score = fromContext(source);
	    dimension=score.dimension;
	}

	/**
	 * Set the interval id in this struct set obj.
	 */
	public final void setDimension(int setId) {
	    dimension = setId;
	}
}
