/*
 * Holds only an empty private static initializer method.
 */
package unnamed;

public final class RingUtils
{
	private static void initialize()
	{
	}
}
