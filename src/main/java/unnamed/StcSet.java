/*
 * Stores an int index for a trail point: buildTrailPoint sets it from the number of values in the
 * point's ValueVector, and readTrailPoint copies it. getChildren uses this dimension to pick one
 * child of a tree node by ordered lookup. The int constructor sets the class-wide Position, and -5
 * marks undefined.
 */
package unnamed;

public class StcSet extends TransBase {
	private static Position type=null;
	private static int unsetValue=-5;
	public int index;

	public StcSet() { index = 0; }
	public StcSet(int pos, int val){ type=newPosition(pos,11); }
	private StcSet(StcSet score) {  index = score.index; }
	public final ScoreDimension getDefault() { return new StcSet(); }
	public final ScoreDimension getCopy() {  return new StcSet(this);	}      
	public int compareTo(Object arg0) {
	    StcSet cls = (StcSet)arg0;
	    return index-cls.index;
	}
	/**
	 * use local dim to get child
	 */
	public final TreeNode[] getChildren(AbstractTrailNode current, MetricPosition mp,
	        long r, TrailPoint p, TreeNode curr) {
	    //just have to figure out which child matches
	    sentinel.reader = getDimension(p);
	    SortedNodeSet children = curr.getChildSet();
	    assert children!=null : "no child";
	    TreeNode[]nodes=AbstractTrailNode.getNodePool();
            
            // look for exact match
	    TreeNode currChild = (TreeNode)children.get(sentinel);
	    
	    // if no match, get successor, else the last child
	    if (currChild==null)
	     currChild = (TreeNode)children.ceiling(sentinel);
	    // The fallback goes from exact match, to the next greater child, to the last child. E.g.
	    // with children ordered 1, 3, 5, a sentinel sorting like 4 gets 5, and one sorting after 5
	    // also gets 5 through last.
	    if (currChild==null)
	     currChild = (TreeNode)children.last();
	    assert currChild!=null : "nodeSet: "+children+", in tp: "+StcSet.fromContext(p);
	    
	    nodes[0]=currChild;
	    nodes[1]=null;
            
	    return nodes;
	}
	public final String getLabel() {	return label;}
	public final int isDebug() {return index;	}
	public final Position getPosition() 	{	return type;}
	public static StcSet fromContext(TrailPoint t1) {
		return (StcSet) dimensionAt(t1,type);
	}

	private static String label="STC: ";
 	public final boolean isUndef(){if (index==unsetValue) return true; else return false;	}
 	public final String describeValue() {
 	    String m=(isUndef()?"U":Integer.toString(index));
 	    m=DebugUtil.padLeft(m,3);
	    return m;
	    } 		
	
	public final void buildTrailPoint(TrailPoint source){
		ValueVector uc = ValueVector.fromNode(source);
		// A null values array gives 0; e.g. four values give index 4.
		int index=(uc.values!=null)?uc.values.length :0;
		this.index=index;
	}
	public final void readTrailPoint(TrailPoint source) {
		StcSet obj=fromContext(source);
		index=obj.index;
	}

	public final void setIndex(int index) {	this.index = index;	}

}
