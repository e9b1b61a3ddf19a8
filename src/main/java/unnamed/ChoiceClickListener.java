/*
 * Handles a choice button's click by asking the workbench's GUI to edit the tune captured at
 * construction.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ChoiceClickListener implements ActionListener {
	private ChoiceButton button;
	private final Workbench controller;
	private final Tune item;

	ChoiceClickListener(final ChoiceButton choiceButton, final Workbench controller2, final Tune item2) {
		controller = controller2;
		item = item2;
	}

	@Override
	public final void actionPerformed(final ActionEvent e) {
		// Every click reopens the same tune, which was fixed when the button was built.
		controller.gui.editTune(item);
	}
}
