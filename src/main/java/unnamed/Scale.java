package unnamed;

/**
 * A reference pair: the anchor channel (a) and the data carried with it (b).
 */
public class Scale
{
	public Tune a;
	public Object b;
}
