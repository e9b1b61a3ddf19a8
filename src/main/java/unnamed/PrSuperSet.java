/*
 * Stores, for each trail point, the index of an interned pitch set. evaluate walks back from the
 * point before mp to the nearest struck point, turns that point's pitches into a set in the space
 * at mp's onset, and interns the set and every subset. evaluateWith also merges in the pitches of
 * a node the track creates at that struck onset. The cell position is static, and only the two-int
 * constructor sets it. init shows the set whose index is stored.
 */
package unnamed;

public class PrSuperSet extends TransBase {
	private static String logPrefix = "PrStrSS ";
	private static Position sDimension;
	public int value = 0;
	public PrSuperSet() {
		super();
		value = 0;
	}

	private PrSuperSet(PrSuperSet sss) {
		this.value = sss.value;
	}
	public PrSuperSet(int p, int i) {
		this();
		// The second argument is ignored; slot 1 is fixed here and must match the table.
		sDimension = newPosition(p, 1);
	}

	@Override
	public final ScoreDimension getDefault() {return new PrSuperSet(); }

	@Override
	public final ScoreDimension getCopy() { return new PrSuperSet(this); }

	@Override
	public int compareTo(Object obj) {
		PrSuperSet that = (PrSuperSet)obj;
		// Orders by interned index, so the order follows interning order rather than set contents.
		return this.value - that.value;
	}
	@Override
	public final String getLabel() { return logPrefix; }
	@Override
	public final Position getPosition() { return sDimension; }
	private static void init2() {

	}
	public static PrSuperSet fromSDimension(TrailPoint mp){
		assert mp != null : "PrStrSuperSet: getSDimension, null argument!";
		return (PrSuperSet)ScoreDimension.dimensionAt(mp, sDimension);
	}

	/**
	 * Starts at getPrevPoint, so mp itself is never chosen, and it needs a struck point earlier on the
	 * trail. The value is the interned set in the space at mp's onset. All its subsets are
	 * interned too, so they have indices later.
	 */
	public final void evaluate(TrailPoint mp, TrailSpaceSource s) {
		TrailPoint startT = mp.getPrevPoint();
		while(!Strike.strikeAt(startT).value)
			startT = startT.getPrevPoint();
		

		int[] els = PitchList.fromSegment(startT).pitchValues();
		OnsetPosition oma = OnsetPosition.fromSegment(mp);
		PitchOps ps = s.getSpaceFor(oma.ticks);
		SortedNodeSet nIO = ps.fromArray(els);
        value = SetIndex.intern(nIO);
		for (SortedNodeSet subset: (Iterable<SortedNodeSet>) nIO.subsets()) {
            SetIndex.intern(subset);
		}
	}

	public final void evaluateWith(TrailPoint mp, TrailSpaceSource s, PartOTrail track) {
		TrailPoint startT = mp.getPrevPoint();
		while(!Strike.strikeAt(startT).value)
			startT = startT.getPrevPoint();
		// The node is created at the struck point's onset, and the assertion checks that both
		// onsets match.
		TrailPoint endT = track.createNode(OnsetPosition.fromSegment(startT).ticks);
		assert OnsetPosition.fromSegment(startT).equals(OnsetPosition.fromSegment(endT)) : "";
		int[] els = PitchList.fromSegment(startT).pitchValues();
		int[] els2 = PitchList.fromSegment(endT).pitchValues();
		OnsetPosition oma = OnsetPosition.fromSegment(mp);
		PitchOps ps = s.getSpaceFor(oma.ticks);
		SortedNodeSet nIO = ps.fromArray(els);
		// Merges the created node's pitches into the set before interning, so the index covers
		// both points' pitches.
		nIO.addAll(ps.fromArray(els2));
		value = SetIndex.intern(nIO);
		for (SortedNodeSet subset: (Iterable<SortedNodeSet>) nIO.subsets()) {
			SetIndex.intern(subset);
	   }
	}

	protected final int isDebug() { return value; }
	@Override
	public final void readTrailPoint(TrailPoint mp) {
		// Copies the index stored in the point's own cell at the shared position.
		value = fromSDimension(mp).value;
	}
	public final void setValue(int i) {
		value = i;

	}
	@Override
	public final String init() {
		// Looks the index up in SetIndex, so value must have been returned by intern.
		return SetIndex.getSet(value).toString();
	}
	private boolean collectTimeOption() {
		if(value == 0){
			return true;
		}
		else return false;
	}
}
