package unnamed;

public class Tonality 
extends ScoreDimension
{
  private static Position type;
  public Tonality3 key;

  public static Tonality
  dimensionIn(TrailSpace2 space)
  {
    return (Tonality) findDimension(space, type);
  }

  public static Tonality
  fromTune(TrailPoint span)
  {
    return dimensionIn(span.getSpace());
  }

  public
  Tonality(int sawtooth, int scoreLayer)
  {
    this();

    // The position is static and shared by all Tonality instances. The scoreLayer argument is not
    // used.
    type = newPosition(sawtooth, 0);
  }

  private
  Tonality(Tonality other)
  {
    super();

    // The key is copied so the copy and the original can be transposed independently.
    key = new Tonality3(other.key);
  }

  public Tonality()
  {
    super();

    key = new Tonality3();
  }

  public final ScoreDimension
  getCopy()
  {
    return new Tonality(this);
  }

  public final Position
  getPosition()
  {
    return type;
  }

  public final void
  copyFrom(Tonality other)
  {
    key = new Tonality3(other.key);
  }

  public final void
  initFrom(ChordSequencePart zone)
  {
    key = new Tonality3(zone.tonality);

    assert key != null;
  }

  final void
  setKey(Tonality3 k)
  {
    key = new Tonality3(k);
  }

  public final Tonality3
  isDebug()
  {
    return key;
  }

  public int
  compareTo(Object other)
  {
    Tonality r = (Tonality) other;

    Tonality3 k = this.key;
    Tonality3 not = r.key;

    // Only key roots are compared, so keys with the same root but different modes compare equal.
    return k.root - not.root;
  }

  public final String
  describeValue()
  {
    return key.describe(true);
  }

  public final String
  getLabel()
  {
    super.getLabel();
    return "Ton:";
  }

  public final void
  readTrailPoint(TrailPoint p)
  {
    // This copies the dimension's key object, so a later transpose changes only this dimension.
    key = new Tonality3(dimensionIn(p.getSpace()).key);
  }

  public final void
  transpose(int deg)
  {
    key.transpose(deg);
  }
}
