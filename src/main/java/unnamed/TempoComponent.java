/*
 * Abstract Player base for tempo components: it forwards both constructors to Player and requires
 * subclasses to implement stepTo.
 */
package unnamed;

public abstract class TempoComponent extends Player
{
	/* @@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@ */
	protected TempoComponent() { super(); }

	/* @@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@ */
	public TempoComponent(Context acxt, String aLabel)
	{
		super(acxt, aLabel);
	}

	@Override
	public abstract void stepTo(Tick tm);

}
