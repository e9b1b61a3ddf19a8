/*
 * Matches the scale against the library's templates through
 * ChordScaleLibrary.findScaleTemplateMatch, and keeps the matched template and a numeric id. The
 * int-array and XML constructors throw a RuntimeException when isValid fails; isValid needs a
 * template and then the base checks. noteName and offsetOf place the scale's root relative to a
 * tonality, using the first diatonic index when there is one and otherwise the template's
 * rotation. The id is written as an XML attribute and returned by count.
 */
package unnamed;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class IdentifiedScale
extends AbstractScale
implements Countable
{
  private static int depth = 3;
  public GenericScaleTemplate template;
  public int scaleId = -1;

  private static final String ID_ATTRIBUTE = "id";

  public       
  IdentifiedScale(List notes, boolean getFormat)
  {
    super(notes);

    // With getFormat false the template stays null and no validity check runs.
    if (getFormat)
    {
      template = ChordScaleLibrary.findScaleTemplateMatch(this).template;
    }
  }

  public       
  IdentifiedScale(int[] notes)
  {
    super(notes);

    template = ChordScaleLibrary.findScaleTemplateMatch(this).template;

    if (! isValid())
    {
      throw new RuntimeException("Invalid scale: " + this);
    }
  }

  public IdentifiedScale(Node node)
  {
    super(node);

    // The id attribute is required: a missing or non-numeric value makes parseInt throw
    // NumberFormatException.
    scaleId = Integer.parseInt(XmlUtil.getAttribute(node, ID_ATTRIBUTE));

    template = ChordScaleLibrary.findScaleTemplateMatch(this).template;

    if (! isValid())
    {
      throw new RuntimeException("Invalid scale: " + this);
    }

  }

  public final GenericScaleTemplate
  formatPitches()
  {
   return template;
  }

  public final void
  setScaleId(int p)
  {
    scaleId = p;
  }

  protected final boolean
  isValid()
  {
    if (template == null)
    {
      System.out.println("No template: " + this);
      return false;
    }

    return super.isValid();
  }

  public final String
  noteName(ModalTonality k)
  {
    int i = ModalTonality.findFirstDiatonicIndex(this);

    if (i >= 0)
    {
      /* This scale contains a diatonic tone */
      ModalTonality dTone = new ModalTonality(k);
      dTone.transpose(12 - i);
      return dTone.describe(false);
    }

    int p = offsetOf(k);
    String tp = template.formatPitches();

    return (new StringBuilder()).append(k.pitchNameOf(p)).append(tp).toString();
  }

  public final int
  offsetOf(ModalTonality k)
  {
    int i = ModalTonality.findFirstDiatonicIndex(this);

    if (i >= 0)
    {
      // With diatonic index i = 3 and mode semitones 5, (12 − 3 + 5) % 12 gives 2.
      return (12 - i + k.mode.semitones) % 12;
    }
    else
    {
      int p = template.findRotation(asSortedList());

      assert p >= 0;

      // With template root 0 and rotation p = 2, (0 − 2 + 12) % 12 gives 10.
      return 
        (template.getRoot() - p + 12) %
          12;
    }
  }

  protected final void
  writeMembers(Document doc, Element els)
  {
    super.writeMembers(doc, els);

    els.setAttribute(ID_ATTRIBUTE, Integer.toString(scaleId));
  }

  public final int
  count()
  {
    return scaleId;
  }

  public final void
  setTemplate(GenericScaleTemplate tmpl)
  {
    template = tmpl;
  }
}
