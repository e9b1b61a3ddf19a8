/*
 * Keeps a true-or-false flag for each trail point: true when every pitch of the segment at the
 * previous boundary lies in the pitch space active at the point's onset. evaluate works the flag
 * out from trail data, evaluateAll applies the same test to a set of pitch classes against a given
 * space, and readTrailPoint copies the flag already stored at a point. The cell position is static
 * and shared by all instances, and only the two-int constructor sets it, so that constructor must
 * run before fromSDimension or readTrailPoint. init renders the flag as "Y" or "N".
 */
package unnamed;

import java.util.Iterator;

public class LsStrFlag extends TransBase {
	private static String logPrefix = "LsStrSonSS ";
	private static Position sDimension;
	public boolean strict = true;
	@Override
	public final void readTrailPoint(TrailPoint mp){
		strict = fromSDimension(mp).strict;
	}

	public LsStrFlag() {
		super();
		// The field initializer sets true, but a default instance starts false.
		strict = false;
	}

	private LsStrFlag(LsStrFlag sss) {
		this.strict = sss.strict;
	}
	public LsStrFlag(int p, int i) {
		this();
		// The second argument is ignored; slot 7 is fixed here and must match the slot the table
		// passes.
		sDimension = newPosition(p, 7);
	}

	@Override
	public final ScoreDimension getDefault() {return new LsStrFlag(); }

	@Override
	public final ScoreDimension getCopy() { return new LsStrFlag(this); }

	@Override
	public int compareTo(Object obj) {
		LsStrFlag that = (LsStrFlag)obj;
		// False sorts before true, and equal flags compare as 0.
		return this.strict == that.strict ? 0 : this.strict ? 1 : -1;
	}
	@Override
	public final Position getPosition() { return sDimension; }
	@Override
	public final String getLabel() { return logPrefix; }
	public static LsStrFlag fromSDimension(TrailPoint mp){
		assert mp != null : "LaStrSonSS: getSDimension, null argument!";
		return (LsStrFlag)ScoreDimension.dimensionAt(mp, sDimension);
	}

	public final void evaluate(TrailPoint mp, TrailSpaceSource s) {
		TrailPoint startT = PartOTrail.findPreviousBoundary(mp);
		int[] els = PitchList.fromSegment(startT).pitchValues();
		OnsetPosition oma = OnsetPosition.fromSegment(mp);
		PitchOps ps = s.getSpaceFor(oma.ticks);
		boolean strict2 = true;

		// Stops at the first pitch missing from the space; an empty pitch list leaves the flag
		// true.
		for (int i=0; i < els.length; i++) {
			boolean res = ps.containsPitch(els[i]);
			if (res)
				continue;
			strict2 = false;
			break;
		}
		strict = strict2;
	}

	private boolean isDebug() { return strict; }

	/**
	 * Same test over pitch classes; an empty set gives true.
	 */
	public final void evaluateAll(PitchOps ps, SortedNodeSet ns) {
		boolean strict2 = true;
		Iterator<PitchClass> it = ns.iterator();
		while(it.hasNext()) {
			PitchClass pc = it.next();
			if (ps.containsPitchClass(pc)) {
				continue;
			}
			strict2 = false;
			break;
		}
		strict = strict2;
	}

	@Override
	public final String init() {
		if (strict) {
			return "Y";
		}
		else {
			return "N";
		}
	}

	public final void setDebug(boolean val) {
		this.strict = val;
	}

	private static void placeholder() {

	}
}
