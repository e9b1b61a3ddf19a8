/*
 * A button captioned with a tune's label whose click, through a ChoiceClickListener, opens that
 * tune in the workbench's editor.
 */
package unnamed;

import javax.swing.JButton;

public final class ChoiceButton extends JButton {
	private static final long serialVersionUID = 1L;
	private PlayerPanel tab;

	public ChoiceButton(final PlayerPanel tab2, final Workbench controller, final Tune item) {
		super(item.getLabel());
		addActionListener(new ChoiceClickListener(this, controller, item));
	}
}
