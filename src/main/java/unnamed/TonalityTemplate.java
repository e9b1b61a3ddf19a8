/*
 * A template built from the default ModalTonality's scale whose suffix and root come from the
 * given tonality's mode: the suffix is the mode's text and the root is its semitones. The
 * no-argument getters assert false and return null and 0.
 */
package unnamed;

public class TonalityTemplate
extends GenericScaleTemplate
{
  TonalityTemplate()
  {
    super(new ModalTonality().toScale());
  }

  public final String
  formatPitches()
  {
    assert false :
      "Call getSuffic(Tonality)";

    return null;
  }

  public final String
  suffixFor(ModalTonality tonality)
  {
    return tonality.mode.toString();
  }

  public final int
  getRoot()
  {
    assert false :
      "Call getRoot(Tonality)";

    return 0;
  }

  public final int
  rootFor(ModalTonality tonality)
  {
    return tonality.mode.semitones;
  }
}
