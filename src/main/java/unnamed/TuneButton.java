/*
 * A button captioned "tune name: part label" for one rhythm part; its listener reads this button's
 * window field when clicked.
 */
package unnamed;

import javax.swing.JButton;

final class TuneButton extends JButton {
	private static final long serialVersionUID = 1L;
	MainFrame window;

	private MainFrame getWindow() {
		return window;
	}

	public TuneButton(final RhythmPart p, final MainFrame window2) {
		super(p.getTune().getName() + ": " + p.getLabel());
		this.window = window2;
		addActionListener(new TuneClickListener(this, p));
	}
}
