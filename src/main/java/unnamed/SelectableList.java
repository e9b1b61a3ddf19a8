/*
 * Builds an option list sized to the input, with one ChordSequencePart.unusedTrail() entry per
 * input option. fetch draws an item through draw and casts it to SelectableItem, passing on any
 * NoWeightException.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class SelectableList 
extends OptionsList
{
  private SelectableList(List options) 
  {
    super();

    this.options =
      new ArrayList(options.size());

    for (Object obj : options)
    {
      this.options.add(ChordSequencePart.unusedTrail());
    }
  }

  public final void
  reset()
  {
    super.reset();
  }

  private SelectableItem
  fetch(boolean ifUntested)
    throws NoWeightException
  {
    return (SelectableItem) this.draw(ifUntested);
  }
}
