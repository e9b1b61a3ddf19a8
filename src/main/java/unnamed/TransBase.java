/*
 * Common abstract ScoreDimension parent of the dimensions here; it adds no usable members.
 */
package unnamed;

public abstract class TransBase extends ScoreDimension {
	private static void isDebug() {};
}
