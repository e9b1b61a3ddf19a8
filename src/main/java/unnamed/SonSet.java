/*
 * A pitch range that scans every trail point when built. For each point it records the extremes of
 * the lowest pitch as levels and of the lowest strike velocity as peaks, and stores that velocity
 * in the point's VReal cell. It then builds the derived cells in passes, so every point's VDelta
 * exists before any ValueVector, StcSet, SlInterval or SlDelta is built.
 */
package unnamed;

public class SonSet extends PitchRange implements SonRangeBounds{
	public double maxLevel, minLevel, maxPeak, minPeak;
	private long stamp;

	public SonSet(Tune st, SonNode sn, SonTypeTable sc, int primary) {
		super(st, sn, sc, primary);
		// The start values lie outside the data range, so the first real value replaces them; they
		// remain if no point qualifies.
		maxLevel = -10;
		minLevel = 500;
		maxPeak = -1;
		minPeak = 500;
		for (TrailPoint mp: (Iterable<TrailPoint>) this) {
			PitchList notes = PitchList.fromSegment(mp);
			if (!notes.pitches.isEmpty()) {
				double noteV = notes.minPitch();
				if (noteV > maxLevel)
					maxLevel = noteV;
				if (noteV < minLevel)
					minLevel = noteV;
			}
			if (notes.hasStrike()) {
				double peakNote = notes.minStrikeVelocity();
				if (peakNote > maxPeak)
					maxPeak = peakNote;
				if (peakNote < minPeak)
					minPeak = peakNote;
				VReal.fromContext(mp).value = peakNote;
			}
		}
		// A separate pass that runs only after VReal has been set on every point.
		for (TrailPoint mp: (Iterable<TrailPoint>) this) {
			VDelta.fromContext(mp).buildTrailPoint(mp);
		}
		for (TrailPoint mp: (Iterable<TrailPoint>) this) {
			ValueVector.fromNode(mp).buildTrailPoint(mp);
			StcSet.fromContext(mp).buildTrailPoint(mp);
      SlInterval.fromContext(mp).buildTrailPoint(mp);
      SlDelta.fromContext(mp).buildTrailPoint(mp);
		}
	}

	@Override
	public final double getMaxLevel() {
		return maxLevel;
	}
	@Override
	public final double getMinLevel() {
		return minLevel;
	}
	@Override
	public final double getMaxPeak() {
		return maxPeak;
	}
	@Override
	public final double getMinPeak() {
		return minPeak;
	}
	private static void getOwner() {

	}
}
