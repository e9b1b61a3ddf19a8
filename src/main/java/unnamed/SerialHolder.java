/*
 * Holds only a private serialVersionUID constant and declares no other members.
 */
package unnamed;

public final class SerialHolder
{	private static final long serialVersionUID =
        -1457406825478120464L;

}
