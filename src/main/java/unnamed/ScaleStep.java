/*
 * Links a chord to a scale-chord and carries settings for that link: an active flag, whether an
 * authentic onset is required, a scaling factor and an optional timing pattern. A step is built
 * either directly or from an XML step element. In the XML form, the from and to ids are resolved
 * through ChordScaleLibrary, so the referenced chord and scale-chord must already be registered.
 * writeXml emits the same attributes back.
 */
package unnamed;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ScaleStep extends Option {
  private static String FROM_ATTR = "from";
  private static String TO_ATTR = "to";
  private static String ACTIVE_ATTR = "active";
  private static String STEP_ATTR = "step";
  private static final String REQUIRE_AUTHENTIC_ONSET_ATTR = "require-authentic-onset";
  private static String SHORT_ATTR = "short";
  private static final String SCALING_ATTR = "scaling";
  private static int MAX_SCALING = 100;
  private ScaleChord scaleChord;
  private Chord chord;
  private boolean active = true;
  public boolean requireAuthenticOnset = true;
  public long[] timingPattern;
  public double scaling = 1.0;

  static private void placeholder() {
  }

  public ScaleStep(Chord chord, ScaleChord scaleChord) {
    this.chord = chord;
    this.scaleChord = scaleChord;
    scaling = 1.0;

    assert chord != null;
    assert scaleChord != null;
  }

  /**
   * Missing optional attributes keep the field defaults: active, onset required, scaling 1.0.
   * Scaling is stored as a percentage, so a value of 29 becomes 0.29. A missing from or to
   * attribute makes parseInt throw.
   */
  public ScaleStep(Node node) {
    String att = null;
    chord = ChordScaleLibrary.findChord(Integer.parseInt(att = XmlUtil.getAttribute(node, FROM_ATTR)));
    scaleChord = ChordScaleLibrary.findScaleChord(Integer.parseInt(att = XmlUtil.getAttribute(node, TO_ATTR)));
    if ((att = XmlUtil.getAttribute(node, ACTIVE_ATTR)) != null) {
      active = Boolean.parseBoolean(att);
    }
    if ((att = XmlUtil.getAttribute(node, REQUIRE_AUTHENTIC_ONSET_ATTR)) != null) {
      requireAuthenticOnset = Boolean.parseBoolean(att);
    }
    if ((att = XmlUtil.getAttribute(node, SCALING_ATTR)) != null) {
      int scl = Integer.parseInt(att);
      assert scl >= 0 && scl <= MAX_SCALING;
      scaling = (double) scl / 100f;
    }
  }

  @Override
  public boolean equals(Object obj) {
    // Chords are matched by id, but scale-chords by identity. hashCode mirrors this with
    // identityHashCode, so equal steps hash alike.
    if (!(obj instanceof ScaleStep)) return false;
    { ScaleStep j = (ScaleStep) obj;
    if (chord.id == j.chord.id && scaleChord == j.scaleChord) {
      return true;
    }
    return false; }
  }

  @Override
  public int hashCode() {
    return 31 * chord.id + System.identityHashCode(scaleChord);
  }

  final public ScaleChord getDescription() {
    return scaleChord;
  }

  final public Chord weightString() {
    return chord;
  }

  final public void setActive(boolean yes) {
    active = yes;
  }

  final public boolean isActive() {
    return active;
  }

  /**
   * Orders by chord first, then by scale-chord. This step counts as smaller than any object that
   * is not a ScaleStep.
   */
  @Override
  public int compareTo(Object o) {
    if (!(o instanceof ScaleStep)) return -1;
    ScaleStep other = (ScaleStep) o;
    int comparison;
    if ((comparison = chord.compareChords(other.chord)) == 0) {
      return scaleChord.compareScaleChord(other.scaleChord);
    }
    return comparison;
  }

  final public  void writeXml(Document doc, Element root) {
    Element stepNode = doc.createElement("step");
    root.appendChild(stepNode);
    stepNode.setAttribute(FROM_ATTR, Integer.toString(chord.id));
    stepNode.setAttribute(TO_ATTR, Integer.toString(scaleChord.index));
    stepNode.setAttribute(ACTIVE_ATTR, Boolean.toString(active));
    stepNode.setAttribute(REQUIRE_AUTHENTIC_ONSET_ATTR, Boolean.toString(requireAuthenticOnset));
    // Rounded, since 0.29 * 100 is 28.999... in double; truncating it would write 28.
    stepNode.setAttribute(SCALING_ATTR, Integer.toString((int) Math.round(scaling * 100)));
  }

  final public int getChordId() {
    return chord.id;
  }

  public final void setTimingPattern(long[] onsets) {
    timingPattern = onsets;
  }

  /**
   * True when some onset, reduced modulo range, equals timePoint. For example, range 480 and onset
   * 1000 give 40. A null pattern never matches, and a zero range makes % throw.
   */
  public final boolean matchesOnset(long timePoint, long range) {
    if (timingPattern == null) return false;
    for (long onset : timingPattern) {
      if (onset % range == timePoint) {
        return true;
      }
    }
    return false;
  }


  public final boolean isRequireAuthenticOnset() {
    return requireAuthenticOnset;
  }

  public final void setRequireAuthenticOnset(boolean requireAuthenticOnset) {
    this.requireAuthenticOnset = requireAuthenticOnset;
  }

  public final double getScaling() {
    return scaling;
  }

  /**
   * The range check runs only after assignment, and only with assertions enabled.
   */
  public final void setScaling(double scaling) {
    this.scaling = scaling;
    assert 0.0 <= this.scaling && this.scaling <= 1.0;
  }


}
