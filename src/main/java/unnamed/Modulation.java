/*
 * A score dimension holding the key shift, in semitones, between a trail point's tonality and the
 * tonality of the previous point. The position is kept in a static field that the two-int
 * constructor sets, and the static lookups use it to find this dimension in a trail space. Copies
 * carry only the shift.
 */
package unnamed;

public class Modulation extends ScoreDimension
{
  private static Position template = null;
  public int shift = 0;

  private static Modulation dimensionIn(AbstractTrailSpace space)
  {
    return (Modulation) findDimension(space, template);
  }

  public static Modulation
  fromTune(TrailPoint span)
  {
    return (Modulation) findDimension(span.getSpace(), template);
  }

  public
  Modulation(int sawtooth, int scoreLayer)
  {
    super();

    // Every call to this constructor replaces the shared static position for all instances.
    template =
      newPosition(sawtooth, 1);
  }

  private
  Modulation(Modulation other)
  {
    super();

    shift = other.shift;
  }

  public Modulation() {}

  public final ScoreDimension
  getCopy()
  {
    return new Modulation(this);
  }

  public final void
  build(TrailPoint point)
  {
    Tonality previous =
      Tonality.fromTune(point.getPrevPoint());

    Tonality current =
      Tonality.fromTune(point);

    // With a previous root of 9 and a current root of 2, (2 − 9 + 12) % 12 gives 5; the assertion
    // below expects 0.
    shift =
      (current.key.root -
        previous.key.root + 12) %
        12;

    assert shift == 0 : "No modulations yet in tunes. Coming in later versions";
  }

  public final Position
  getPosition()
  {
    return template;
  }

  public final void
  readTrailPoint(TrailPoint point)
  {
    shift = fromTune(point).shift; 
  }

  public final String
  describeValue()
  {
    return Integer.toString(shift);
  }

  public final String
  getLabel()
  {
    return "Mod:";
  }

  public int
  compareTo(Object other)
  {
    Modulation rt = (Modulation) other; 

    // Orders by the difference in shift, so a shift of 5 sorts after a shift of 2.
    return (this.shift - rt.shift);
  }

  public final void
  setShift(int sh)
  {
    shift = sh;
  }
}
