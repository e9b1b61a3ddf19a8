/*
 * Builds a twelve-entry table with one CsNote per pitch class 0–11. Each entry records the pitch's
 * interval above the chord root, whether the chord has the pitch, and whether the scale's pitches
 * include it. The scale pitches come either from a tonality's converted generic pitches or from a
 * copy of an AbstractScale's pitches. Ordering and equality compare the maxCC level of each entry
 * in pitch order, and the first difference decides. The query methods index the table directly by
 * pitch class.
 */
package unnamed;

import java.util.Arrays;
import java.util.Iterator;

import org.apache.commons.collections.iterators.ArrayIterator;

public class HfScale
implements
  Comparable,
  Iterable
{
  public CsNote[] degrees;
  /**
   * True when assertions are disabled for this class.
   */
  static final boolean assertionsDisabled = !HfScale.class.desiredAssertionStatus();

  HfScale(ModalTonality root, Chord chords, int[] genericPitches)
  {
    int[] spTones = root.toGenericPitches(genericPitches); // Converted

    build(spTones, chords);
  }

  private void
  build(int[] converted, Chord chords)
  {
    degrees = new CsNote[12];

    for (int p = 0; p < 12; p++)
    {
      // Wraps the interval above the chord root into 0–11. With chord root 7 and p = 2, (12 + 2 −
      // 7) % 12 gives 7.
      int j = (12 + p - chords.root) % 12;

      // contains is a linear scan, so duplicate scale pitches do no harm.
      degrees[p] = new CsNote(j, chords.hasPitch(p), contains(p, converted));
    }
  }

  public HfScale(Chord chords, AbstractScale scale)
  {
    build(Arrays.copyOf(scale.pitches, scale.pitches.length), chords);
  }

  private static boolean
  contains(int apt, int[] aseNotes)
  {
    for (int p : aseNotes)
    {
      if (apt == p)
      {
        return true;
      }
    }

    return false;
  }

  private static void
  doNothing()
  {}

  public final CsNote[]
  getDegrees()
  {
    return degrees;
  }

  public final boolean[]
  getActiveFlags()
  {
    boolean[] rt = new boolean[12];

    for (int j = 0; j < 12; j++)
    {
      rt[j] = degrees[j].inScale; 
    }

    return rt;
  }

  public final CsNote[]
  getDegreeArray()
  {
    return degrees;
  }

  public final CsNote
  getDegree(int offset)
  {
    return degrees[offset];
  }

  public String
  toString()
  {
    return "HfScale [gnrcs=" + joinDegrees(degrees) + "]";
  }

  private static String
  joinDegrees(CsNote[] transeIntro)
  {
    StringBuffer sb = new StringBuffer();

    for (CsNote t : transeIntro)
    {
      sb.append("\n").append(t);
    }

    return sb.toString();
  }

  public boolean
  equals(Object other)
  {
    final HfScale tp = (HfScale) other;
    // Only the maxCC levels are compared, so two tables that differ only in their inChord or
    // inScale flags count as equal.
    int i = compareDegrees(tp);

    if (i == 0)
    {
      return true;
    }

    return false;
  }

  private int
  compareDegrees(HfScale tp)
  {
    assert degrees != null;

    // Both tables are assumed to hold all 12 entries, as build creates them.
    for (int j = 0; j < 12; j++)
    {
      CsNote expr1 = degrees[j];
      CsNote expr2 = tp.degrees[j];

      int i = expr1.maxCC.compareLevel(expr2.maxCC);

      if (i != 0)
      {
        return i;
      }
    }

    return 0;
  }

  public Iterator
  iterator()
  {
    ArrayIterator rt = new ArrayIterator();
    rt.setArray(degrees);
    return rt;
  } 

  public final ConsonanceCategory
  lookup(ScFunc function)
  {
    for (CsNote gn : degrees)
    {
      if (gn.scaleFunction.equals(function))
      {
        return gn.maxCC;
      }
    }

    return null;
  }

  public final double
  countActive()
  {
    double rt = 0;

    // Counts the entries whose inScale flag is set; a full chromatic scale gives 12.0.
    for (CsNote gn : (Iterable<CsNote>) this)
    {
      if (gn.inScale)
      {
        rt += 1.0f;
      }
    }

    return rt;
  }

  public final boolean
  isActive(int offset)
  {
    return degrees[offset].inScale;
  }

  public final boolean
  isMarked(int p)
  {
    boolean auxIsTrue = (p >= 0 && p < 12);

    assert auxIsTrue : "Out of bounds: " + p;

    // The range check also throws when assertions are off, so an out-of-range pitch never reaches
    // the array.
    if (! auxIsTrue)
    {
      throw new ArrayIndexOutOfBoundsException("Pitch out of bounds: " + p);
    }

    return degrees[p].inChord;
  }

  public final Object
  toNameList()
  {
    StringBuffer sb = new StringBuffer();
    int i = 0;

    for (CsNote t : degrees)
    {
      sb.append(t.scaleFunction.toString());

      // A separator follows only the first 11 entries, so the 12-entry list has no trailing comma.
      if (i++ < 11) {sb.append(", ");}
    }

    return sb.toString();
  }

  public int
  compareTo(Object other)
  {
    final HfScale sp1 = (HfScale) other;

    return compareDegrees(sp1);
  }
}
