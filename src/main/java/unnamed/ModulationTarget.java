/*
 * Holds a path of ModulationInterval steps and derives from it the pitch class the path reaches
 * and the path's length. A null list counts as empty for both.
 */
package unnamed;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class ModulationTarget implements Iterable
{
  List entries; // steps
  public ModulationTarget(List entries)
  {
    this.entries = entries;
  }

  private static void runDemo()
  {
    HashMap chordToWidthMap = new HashMap();
    chordToWidthMap.put(1, 3.0);
    chordToWidthMap.put(3, 2.0);
    chordToWidthMap.put(8, 2.5);
    chordToWidthMap.put(4, 2.0);
    chordToWidthMap.put(9, 2.0);
    chordToWidthMap.put(7, 1.2);
    ModulationMapManager mammcc = new ModulationMapManager(null, (byte) 0);

    System.out.println("ModsAndVampsManager for "+chordToWidthMap+"\n"+mammcc);
    System.out.println("Number of nodes in search: "+ModulationMapManager.defaultTargetCount());
  }

  // ========================== entries ================================

  public final int getTarget()
  {
    if (entries == null)
      return 0;
    int sum = 0;
    Iterator i = entries.iterator();
    while (i.hasNext())
    {
      ModulationInterval msx = (ModulationInterval) i.next();
      sum += msx.interval;
    }
    // Reduces the summed semitones to 0..11 when the sum is non-negative: steps of 7, 7 and 5 sum
    // to 19 and give 7. A negative sum keeps its sign under Java's %.
    return sum % 12;
  }

  public final int getLength()
  {
    if (entries == null)
      return 0;
    return entries.size();
  }

  @Override
  public final String toString()
  {
    return "ModulationTarget [target="+getTarget()+", length="+
            getLength()+", steps="+entries+"]\n";
  }

  @Override
  public final Iterator iterator()
  {
    return entries.iterator();
  }

  public final ModulationInterval getFirst()
  {
    if (entries == null)
      return null;
    // Expects a non-empty list, as get(0) on an empty one throws IndexOutOfBoundsException.
    return (ModulationInterval) entries.get(0);
  }

  public final String toHtml()
  {
    return toString()+"<br>";
  }

  private static Collection asCollection()
  {
    return null;
  }
}
