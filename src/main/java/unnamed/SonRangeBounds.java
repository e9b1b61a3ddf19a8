/*
 * Extends PitchBounds with getters for the extreme level and peak values of a range.
 */
package unnamed;

public interface SonRangeBounds extends PitchBounds {
	public double getMaxLevel();
	public double getMinLevel();
	public double getMaxPeak();
	public double getMinPeak();
}
