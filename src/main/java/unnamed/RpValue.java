package unnamed;

/**
 * Holds one integer rank. It has no static type, so getPosition always returns null.
 */
public final class RpValue extends TransBase {
	private static String label="RP ";
	private static Position type=null;
	/** Dimension fields: */
	int rank;

	// methods
	public RpValue(int v) {rank=v;}
	/**
	 * Orders ascending by rank. The argument must be an RpValue, or the cast throws.
	 */
	public final int compareTo(Object arg0) {
		RpValue ad=(RpValue)arg0;
		return rank - ad.rank;
	}
	public final String getLabel() 	{	return label;}
	public final Position getPosition() 	{	return null;}
	final int isDebug() 	{	return rank;	}
}
