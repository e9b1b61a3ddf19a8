package unnamed;

import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * 
 * Class holds the selected value used by <em>NumberComboBoxModel</em>.
 * 
 *
 * @see NumberComboBoxModel
 */
public final class ComboBoxHolder {
	/**
	 * Public because NumberComboBoxModel reads and writes the selection directly through this
	 * field.
	 */
	public Object value;

	/** The Panel that will be put in the frame */
	private JPanel panel;

	private static void showTestFrame() {
		ComboBoxHolder holder = new ComboBoxHolder();

		JFrame frame = new JFrame();

		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

		// the panel is never created, so this is null as is
		frame.setContentPane(holder.createPanel());

		frame.pack();

		frame.setVisible(true);
	}

	private JPanel createPanel() {
		return panel;
	}
}
