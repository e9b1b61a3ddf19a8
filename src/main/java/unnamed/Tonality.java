/*
 * A score dimension holding the ModalTonality key of a trail space. The position is kept in a
 * static field that the two-int constructor sets, and the lookups use findDimension. The copy
 * constructor, copyFrom, initFrom, setKey and readTrailPoint each store a new ModalTonality built
 * from the source, so transpose changes only this instance's key. Ordering compares key roots only
 * and ignores the mode.
 */
package unnamed;

public class Tonality 
extends ScoreDimension
{
  private static Position type;
  public ModalTonality key;

  public static Tonality
  dimensionIn(AbstractTrailSpace space)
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

    // Replaces the static position that every instance shares.
    type = newPosition(sawtooth, 0);
  }

  private
  Tonality(Tonality other)
  {
    super();

    key = new ModalTonality(other.key);
  }

  public Tonality()
  {
    super();

    key = new ModalTonality();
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
    key = new ModalTonality(other.key);
  }

  public final void
  initFrom(ChordSequencePart zone)
  {
    key = new ModalTonality(zone.tonality);

    assert key != null;
  }

  final void
  setKey(ModalTonality k)
  {
    key = new ModalTonality(k);
  }

  public final ModalTonality
  isDebug()
  {
    return key;
  }

  public int
  compareTo(Object other)
  {
    Tonality r = (Tonality) other;

    ModalTonality k = this.key;
    ModalTonality not = r.key;

    // Roots 7 and 2 give 5; two keys with the same root and different modes compare as 0.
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
    // The base label is discarded; only "Ton:" is returned.
    super.getLabel();
    return "Ton:";
  }

  public final void
  readTrailPoint(TrailPoint p)
  {
    // This copies the dimension's key object, so a later transpose changes only this dimension.
    key = new ModalTonality(dimensionIn(p.getSpace()).key);
  }

  public final void
  transpose(int deg)
  {
    // Changes this instance's own key object in place.
    key.transpose(deg);
  }
}
