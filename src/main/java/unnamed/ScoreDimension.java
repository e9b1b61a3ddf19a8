/*
 * Base class for the per-point score values stored in a trail space's cell grid, with static
 * lookups that turn a TrailPoint or space plus a Position into the cell object. Subclasses
 * override the copy, compare, read and build hooks, since most base versions assert or throw.
 * getChildren probes a root's sorted child set with the shared sentinel node, keyed by this
 * dimension's value.
 */
package unnamed;

/**
 * A subclass supplies the Position that names its cell in a AbstractTrailSpace grid: order picks the row
 * array, index the cell.
 */
public abstract class ScoreDimension extends Positioned implements Comparable {
	/**
	 * One node shared by every getChildren call; its reader is overwritten before each lookup.
	 */
	public static TreeNode sentinel = new TreeNode(null, null);

	private static boolean debug = false;
	private static void setDebug(boolean b) {
		debug = b;
	}
	private static boolean isDebug() {
		
		return debug;
	}
	/**
	 * Throws for any argument, null or not, so equals and sorted lookups work only in subclasses
	 * that override it.
	 */
	public int compareTo(Object other) {
		if (other != null) throw new RuntimeException("SDimension: compareTo N/I: " + this.getClass().getName() + ", " + this.getLabel());
		if (other == null) throw new RuntimeException("SDimension: compareTo N/I: " + this.getClass().getName() + ", " + this.getLabel());
		return 0;
	}
	public boolean equals(Object other) {
		if (other == null) return false;
		if (this.compareTo(other) == 0) return true;
		return false;
	}
	public ScoreDimension getDefault() {
		assert false :  this.getLabel()+": getDefault not implemented in " + this.getClass().getName();
		return null;
	}
	public ScoreDimension getCopy() {
		assert false : this.getLabel()+": getCopy not implemented in " + this.getClass().getName();
		return null;
	}
	public final ScoreDimension getDimension(TrailPoint tp) {
		return dimensionAt(tp, this.getPosition());
	}
	private ScoreDimension dimensionIn(AbstractTrailSpace trailSpace) {
		return findDimension(trailSpace, this.getPosition());
	}
	public static ScoreDimension dimensionAt(TrailPoint trailPoint, Position pos) {
		assert (trailPoint != null) : "SDimension: getDimension: trailPoint == null";
		AbstractTrailSpace trailSpace = trailPoint.getSpace();
		assert (trailSpace != null) : "SDimension: getDimension: trailSpace == null";
		return findDimension(trailSpace, pos);
	}
	/**
	 * A Position with order 2 and index 6 returns getCells()[2][6]; the range asserts run only
	 * with assertions enabled, otherwise an out-of-range position throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static ScoreDimension findDimension(AbstractTrailSpace trailSpace, Position pos) {
		assert pos != null : "Pos == null in " + trailSpace.getClass().getName(); 
		int order = pos.getOrder();
		int index = pos.getIndex();
		assert (order >=0 && index >= 0) : "SDimension:static getDimension: strange pos: "+pos.toString();
		ScoreDimension[][] ordArrays = trailSpace.getCells();
		assert order < ordArrays.length : "order " + order ;
		assert index < ordArrays[order].length : "index "+index + ", ordArrays [order].length: " + ordArrays[order].length + ", order="+ order;
		return (ordArrays[pos.getOrder()])[pos.getIndex()];
	}
	public static TreeNode getSentinel() {
		return sentinel;
	}
	/**
	 * Sets this dimension's value at sentinelTP as the shared sentinel's reader and looks that up
	 * in root's child set; a hit goes into the pooled node array followed by a null, and a missing
	 * child set or no hit returns null.
	 */
	public TreeNode[] getChildren(AbstractTrailNode at, MetricPosition metricStamp, long systemTime, TrailPoint sentinelTP, TreeNode root) {
		ScoreDimension value = this.getDimension(sentinelTP);
		if (isDebug()) System.out.println("Getting children for " + value);
		value = this.getDimension(sentinelTP);
		
		TreeNode filter = ScoreDimension.sentinel;
		filter.reader = value;
		SortedNodeSet tree = root.getChildSet();
		if (tree == null) return null;
		TreeNode[] result = AbstractTrailNode.getNodePool();
		result[0] = (TreeNode) tree.get(filter);
		if (result[0] != null) {
			result[1] = null;
			return result;
		}
		return null;

	}

	public boolean isUndef() {
		assert false : "SDimension isUndef N/I: " + this.getLabel();
		return false;
	}

	public void reset() {
	}
	/**
	 * Label followed by the subclass's init text; for example a Strike with value true prints "ST
	 * y".
	 */
	public String toString() {
		return this.getLabel()+this.init();
	}
	public String init() {
		return "SDimension: valueToString NI in " + this.getClass().getName();
	}
	/**
	 * Fills target slot by slot with whatever getCopy returns, so target must be at least as long
	 * as origin and every origin element must be non-null.
	 */
	public static void copyInto(ScoreDimension[] origin, ScoreDimension[] target) {
		assert (origin != null && target != null) : "SDimension.arrayCopy: origin: "+ origin + ", target: "+ target;
		for (int i = 0; i < origin.length; i++) {
			target[i] = origin[i].getCopy();
		}
	}
	public static ScoreDimension[] copyOf(ScoreDimension[] x) {
		ScoreDimension[] that = new ScoreDimension[x.length];
		for (int i = 0; i < x.length; i++) {
			that[i] = x[i].getCopy();
		}
		return that;
	}
	public void buildTrailPoint(TrailPoint trailPoint) {
		assert false : "SDimension: buildOTrailPoint (TrailPoint tp) N/I: "+ this.getLabel();
	}
	public void buildPartTrail(TrailPoint trailPoint, AbstractTrail partTrail) {
		assert false : "SDimension: buildOTrailPoint (TrailPoint tp, PartOTrail pot)N/I: " + this.getLabel();
	}
	private void collectTimeOption() {
		assert false : "SDimension: collectTimeOption N/I: " + this.getLabel();
	}
	public void readTrailPoint(TrailPoint trailPoint) {
		assert false : "SDimension: readOTrailPoint (TrailPoint): N/I: in " + this.getClass().getName();
	}
	/**
	 * Default does nothing; subclasses use it to update their cells at sntnTP and stateTPLast.
	 */
	public void onRange(TrailPoint sntnTP, TrailPoint stateTPLast, long lastRange, PartOTrail part) {
		
	}
}
