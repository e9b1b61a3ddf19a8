/*
 * Empty abstract layer over ScoreDimension that adds no members of its own.
 */
package unnamed;

public abstract class AbstractDimension2 extends ScoreDimension
{
}
