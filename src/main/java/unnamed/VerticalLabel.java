package unnamed;

import javax.swing.JLabel;
import javax.swing.JPanel;

import test.gui.VerticalLabelUI;

/**
 * A JLabel whose painting goes through VerticalLabelUI, built with the given direction.
 */
public final class VerticalLabel extends JLabel {
	private static final long serialVersionUID = 1L;

	public VerticalLabel(final String text,
			final boolean clockwize) {
		super(text);
		this.setUI(new VerticalLabelUI(clockwize));
	}


	private static void createHorizontalDemo() {
		JPanel p = new JPanel();
		p.add(new JLabel("Horizontal"));
	}
}
