/*
 * Holds a scale shape, read either from an XML node or from an identified scale's sorted members,
 * together with a text suffix and a root offset. writeMembers writes both values back as
 * attributes after the base members. Two templates are equal when the other's sorted members are a
 * rotation of this one, as found by findRotation. The key-taking methods return the stored suffix
 * and root unchanged, and a subclass can override them.
 */
package unnamed;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class GenericScaleTemplate
extends AbstractScale
{
  public String suffix;
  public int root = 0;

  private static final String ROOT_ATTRIBUTE = "root";

  public GenericScaleTemplate(Node element)
  {
    super(element);

    {
      String str = XmlUtil.getAttribute(element, "suffix");
      // A missing suffix attribute keeps the current value, which is still null at this point.
      suffix = (str != null) ? str : suffix;
    }

    {
      String str = XmlUtil.getAttribute(element, ROOT_ATTRIBUTE);

      // Negative roots clamp to 0, so "-3" gives 0. A missing or non-numeric attribute makes
      // parseInt throw, and root keeps its default of 0.
      try 
      {
        root = Math.max(Integer.parseInt(str), 0);
      }
      catch (Exception e)
      {
        // Root attr missing
      }
    }

    assert pitches.length > 0 :
      "No size";

    assert asSortedList().size() > 0 :
      "No members";
  }

  public GenericScaleTemplate(IdentifiedScale scale)
  {
    // A template built this way has a null suffix and a root of 0 until the setters are called.
    super(scale.asSortedList());
    assert this instanceof AbstractScale : "Sorry...";
  }

  public final void
  setSuffix(String tone)
  {
    suffix = tone;
  }

  public String
  formatPitches()
  {
   return suffix;
  }

  protected final void
  writeMembers(Document doc, Element els)
  {
    super.writeMembers(doc, els);

    els.setAttribute("suffix", formatPitches());
    els.setAttribute(ROOT_ATTRIBUTE, Integer.toString(root));
  }

  public final void
  containsPitch(int pitch)
  {
    // The 0–11 range is checked only when assertions are enabled.
    root = pitch;
    assert root >= 0 && root < 12;
  }

  public int
  getRoot()
  {
    return root;
  }

  public int
  rootFor(ModalTonality key)
  {
    int p = root;

    return p;
  }

  public boolean
  equals(Object other)
  {
    if (!(other instanceof GenericScaleTemplate))
    {
      return false;
    }

    GenericScaleTemplate tmpl = (GenericScaleTemplate) other;

    // Suffix and root play no part here: a C-rooted and a D-rooted template with the same rotated
    // members are equal.
    return findRotation(tmpl.asSortedList()) >= 0;
  }

  public String
  toString()
  {
    return "GenericScaleTemplate [suffix=" +
      suffix + ", root=" + root + ", getMembers()=" +
        asSortedList() + "]";
  }

  public String
  suffixFor(ModalTonality key)
  {
    return formatPitches();
  }
}
