/*
 * Asks the user to confirm removing the slider controller for the current tune. On Yes it resets
 * the engine session and refreshes the host editor's child panels. No or closing the dialog leaves
 * everything unchanged.
 */
package unnamed;

import java.awt.event.KeyEvent;

import javax.swing.JOptionPane;

public final class ClearSliderControllerAction extends ThemeEditAction {

	public ClearSliderControllerAction() {
		super("Clear slider contoller",  KeyEvent.VK_C);
	}
	
	@Override
	public final void execute() {
		Tune tune = getTune();
		{
			int option = JOptionPane.showConfirmDialog(
					getHost(),
					"Remove slider controller for " + tune.name + "?",
					"Remove slider controller",
					JOptionPane.YES_NO_OPTION,
					JOptionPane.QUESTION_MESSAGE
				);
			if (option == JOptionPane.YES_OPTION) {
				ProjectContext engine = getEngine();
				engine.resetSession();
				getHost().refreshChildren();
			}
		}
		
	}
}
