/*
 * Asks the user to pick one of the tune's parts and has the engine remove it; a null choice
 * removes nothing.
 */
package unnamed;

import java.awt.event.KeyEvent;

public final class RemovePartAction
	extends ThemeEditAction
{
	RemovePartAction() {
		super("Part", KeyEvent.VK_P);
	}

	@Override
	public final void execute() {
		Object part = getApplication().askInputWithChoices(
				"Choose a part to remove:",
	   	"Remove part", getTune().getPartsArray(), null);

		if (part != null) {
			getEngine().removePart((SonPart)part);
		}
	}
}
