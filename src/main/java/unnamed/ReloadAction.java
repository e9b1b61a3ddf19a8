/*
 * An action labelled with the target part type's name. Its execute asks the user for a player name
 * and, when one is given, has the workbench create a player of that type under that name.
 */
package unnamed;

public final class ReloadAction extends ThemeEditAction
{
	private PlayerType target;

	ReloadAction(PlayerType target)
	{
		super(PartTypePane.partTypeName(target), 0);
		this.target = target;
	}

	@Override
	public void execute()
	{
		Workbench workbench = getSession();
		final PlayerType target = this.target;
		assert false : "Used!!";
		String playerName = workbench.gui.askPlayerName(PartTypePane.partTypeName(target));
		if (null != playerName)
		{
			Context context = workbench.getOrchestra();
			Editor editor = context.tcs;
			StreamPlayer player = context.sequencer;
			workbench.createPlayer(target, playerName);
		}
	}

}
