/*
 * Shows the tune's parts in a choice dialog and passes the chosen part to the engine for removal,
 * with the dialog's initial choice left unset.
 */
package unnamed;

import java.awt.event.KeyEvent;

public final class RemovePartAction2 extends ThemeEditAction {


	public RemovePartAction2() {
		super("Remove part",  KeyEvent.VK_R);
	}

	@Override
	public final void execute() {
		Tune tune = getTune();
		Object[] partChoices = tune.getPartsArray();

		SonPart part = (SonPart)getApplication().askInputWithChoices("Choose a part to remove:", "Remove part", partChoices, null);
		// A null choice removes nothing.
		if (part != null) {
			getEngine().removePart(part);
		}
	}

}
