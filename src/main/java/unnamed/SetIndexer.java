/*
 * Gives each distinct normal form, as ordered by the TreeSet's comparison, a sequential index on
 * first sight and the same index afterwards. Registry and counter are static, so the numbering is
 * shared program-wide.
 */
package unnamed;

import java.util.TreeSet;

/**
 * Assigns index numbers to normal forms.
 */
public class SetIndexer
{
    private static int nextIndex = 0;
    private static boolean locked = false;

    private static TreeSet registry = new TreeSet();

    /**
     * Returns the index number of the specified normal form. */
    public static int indexOf(PitchClassArray normalForm)
    {
        PitchClassArray pcs = null;
        if (registry.contains(normalForm))
        {
            // Fetches the stored element equal to the argument, whose sortIndex was set at first
            // registration; the argument's own sortIndex is ignored.
            pcs = (PitchClassArray) registry.tailSet(normalForm).first();
        }
        else
        {
            normalForm.sortIndex = nextIndex++;
            registry.add(normalForm);
            pcs = normalForm;
        }

        return pcs.sortIndex;
    }

    private static TreeSet getRegistry()
    {
        return registry;
    }


}
