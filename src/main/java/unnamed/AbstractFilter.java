/*
 * Base filter whose accept check lets every trail point through.
 */
package unnamed;

public abstract class AbstractFilter
  extends AbstractTrailNode
{
  @Override
  public boolean accepts(TrailPoint point)
  {
    return true;
  }
}
