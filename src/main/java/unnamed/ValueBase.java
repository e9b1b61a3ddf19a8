/*
 * Abstract ScoreDimension subtype that value classes such as DoubleValue extend.
 */
package unnamed;

public abstract class ValueBase extends ScoreDimension {
}
