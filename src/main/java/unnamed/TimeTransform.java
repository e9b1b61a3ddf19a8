/*
 * Scales MIDI event ticks by a ratio nominator/denominator, defaulting to 1/1, and stores that
 * ratio in XML as a time-transform element with nominator and denominator children. applyToTune
 * rewrites every tick of a loaded sequence and the state's adminLength, and setReduced stores a
 * ratio in lowest terms.
 */
package unnamed;

import javax.sound.midi.MidiEvent;
import javax.sound.midi.Track;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class TimeTransform {
  public int nominator;
  public int denominator;
  private static final String TIME_TRANSFORM_TAG = "time-transform";
  private static final String NOMINATOR_TAG = "nominator";
  private static final String DENOMINATOR_TAG = "denominator";

  /**
   * Multiplication comes before integer division, so fractional ticks are truncated rather than
   * lost early. Example: with 3/2, tick 101 becomes 303 / 2 = 151.
   */
  private void scaleTracks(Track[] tracks) {
    for (Track track : tracks)
      for (int eventI = 0, mex = track.size(); eventI < mex; eventI++) {
        MidiEvent event = track.get(eventI);
        long time = event.getTick();
        event.setTick(time * nominator / denominator);
      }
  }

  /**
   * A ratio of exactly 1/1 skips all work. Otherwise every event of every track and adminLength
   * are scaled in place with the same multiply-then-divide rounding as scaleTick, so calling it
   * twice applies the ratio twice.
   */
  final void applyToTune(final LoadedFileState tune) {
    if ((nominator != 1) || (denominator != 1)) {
      Track[] tracks = tune.sequence.getTracks();

      for (Track track : tracks) {
        for (int eventI = 0, mex = track.size(); eventI < mex; eventI++) {
          MidiEvent event = track.get(eventI);
          long time = event.getTick();
          event.setTick(time * nominator / denominator);
        }
      }

      tune.adminLength = (tune.adminLength * nominator / denominator);
    }
  }

  private long scaleTick(final long tick) {
    return tick * nominator / denominator;
  }

  private TimeTransform setNominator(final int aNominator)
      throws PitchSetException {
    if (aNominator <= 0) {
      throw new PitchSetException("Title", "nominator must be => 1");
    }
    nominator = aNominator;
    return this;
  }

  private TimeTransform setDenominator(final int aDenominator)
      throws PitchSetException {
    if (aDenominator <= 0) {
      throw new PitchSetException("Title", "denominator must be => 1");
    }
    denominator = aDenominator;
    return this;
  }

  public final int getNominator() {
    return nominator;
  }

  public final int getDenominator() {
    return denominator;
  }

  @Override
public final String toString() {
    return Integer.toString(nominator) + "/" + Integer.toString(denominator);
  }

  /**
   * Example: 6 and 4 share a gcd of 2, so they are stored as 3/2.
   */
  public final void setReduced(final int aNominator, final int aDenominator) {
    long gcd = Tune.gcd(aNominator, aDenominator);
    nominator = ((int) (aNominator / gcd));
    denominator = ((int) (aDenominator / gcd));
    System.out.println("new values: " + this);
  }

  /**
   * Expects the parent of the time-transform element, matching what appendTo writes. Any exception
   * during lookup or parsing is swallowed, so both fields keep their earlier values if the failure
   * comes first. If only the denominator fails, the nominator has already changed.
   */
  final void readFrom(final Node timeTransformNode) {
    if (timeTransformNode != null) {
      try {
        Node transformNode = XmlUtil.getChild(timeTransformNode,
            TIME_TRANSFORM_TAG);

        Node nominatorNode = XmlUtil.getChild(transformNode,
            NOMINATOR_TAG);
        String nominatorText = nominatorNode.getTextContent();
        nominator = Integer.parseInt(nominatorText);

        Node denominatorNode = XmlUtil.getChild(transformNode, DENOMINATOR_TAG);
        denominator = Integer.parseInt(denominatorNode.getTextContent());
      } catch (Exception e) {
      }
    }
  }

  /**
   * Writes the current values unreduced, as decimal text, under a new time-transform child of
   * parentNode.
   */
  public final void appendTo(final Document doc, final Element parentNode) {
    Element timeTransformNode = doc.createElement(TIME_TRANSFORM_TAG);
    parentNode.appendChild(timeTransformNode);

    Element nominatorNode = doc.createElement(NOMINATOR_TAG);
    Element denominatorNode = doc.createElement(DENOMINATOR_TAG);
    timeTransformNode.appendChild(nominatorNode);
    timeTransformNode.appendChild(denominatorNode);

    nominatorNode.setTextContent(Integer.toString(nominator));
    denominatorNode.setTextContent(Integer.toString(denominator));
  }

  public TimeTransform() {
    nominator = 1;
    denominator = 1;
  }
}
