package unnamed;

import java.util.List;

public final class PlayerMenuItem
	extends ThemeEditAction
{
	private PlayerType player;

	public PlayerMenuItem(PlayerType f) {
		super(PartTypePane.partTypeName(f), 0);
		player = f;
	}

	@Override
	public final void execute() {
		List options = getOrchestra().getPartsFor(player);
		// Every option must be a SonPart for this cast. A null choice takes the else branch.
		SonPart part = (SonPart)getApplication().askInputWithChoices(
				"Choose a part to remove:",
		  "Remove part", options.toArray(), null);

		if (part != null) {
			System.out.println("move to controller!!!!!");
			getOrchestra();
			getOrchestra().rebuild();
		} else {
			System.out.println("nada!");
		}
	}

}
