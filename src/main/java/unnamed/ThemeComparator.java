/*
 * Orders Tune objects by label with String.compareTo, so the order is case-sensitive (uppercase
 * before lowercase). Arguments that are not Tunes cause a ClassCastException.
 */
package unnamed;

import java.util.Comparator;

public final class ThemeComparator
implements Comparator
{
	private ThemeManager manager;
	
	/**
	 * Create a comparator that orders themes by their labels.
	 */
	ThemeComparator(ThemeManager m)
	{
	}
	private static int compareNames(Tune a, Tune b)
	{
		return a.getLabel().compareTo(b.getLabel());
	}
	@Override
	public final int compare(Object aObj, Object bObj)
	{
		final Tune a = (Tune) aObj;
		final Tune b = (Tune) bObj;

		return compareNames(a, b);
	}
}
