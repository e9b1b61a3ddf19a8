/*
 * A score dimension holding an integer scale index. It is found in a trail space through a static
 * position that the two-int constructor sets with the value 3. readTrailPoint copies the index
 * from the instance found in the point's space. Instances order by the difference of their
 * indexes.
 */
package unnamed;

public class ScaleIndex 
extends ScoreDimension
{
  public int index = 0;

  public static ScaleIndex dimensionIn(AbstractTrailSpace space)
  {
    return (ScaleIndex) findDimension(space, template);
  }

  public static ScaleIndex
  fromTune(TrailPoint span)
  {
    return dimensionIn(span.getSpace());
  }

  public
  ScaleIndex(int sawtooth, int scoreLevel)
  {
    super();

    // Every call to this constructor replaces the shared static position.
    template = newPosition(sawtooth, 3);
  }

  private
  ScaleIndex(ScaleIndex other)
  {
    index = other.index;
  }

  public ScaleIndex() {}

  public final int
  isDebug()
  {
    return index;
  }

  public int
  compareTo(Object other)
  {
    assert other instanceof ScaleIndex;

    ScaleIndex n = (ScaleIndex) other;

    // Index 4 against index 1 returns 3.
    return index - n.index;
  }

  private static Position template = null;

  public final Position
  getPosition()
  {
    return template;
  }

  public final ScoreDimension
  getCopy()
  {
    return new ScaleIndex(this);
  }

  private void
  copyFrom(ScaleIndex other)
  {
    index = other.index;
  }

  public final void
  setIndex(int i)
  {
    index = i;
  }

  public final void
  readTrailPoint(TrailPoint p)
  {
    index =
      ScaleIndex.dimensionIn(p.getSpace()).index;
  }

  public final String
  describeValue()
  {
    return Integer.toString(index);
  }

  public final String
  getLabel()
  {
    return "GtScI:";
  }
}
