/*
 * Panel that pairs a Look and Feel label with a combo box whose LookAndFeelComboModel is built
 * from the given frame.
 */
package unnamed;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public final class LookAndFeelPanel extends JPanel {
	
	private static final long serialVersionUID = 1L;

	public LookAndFeelPanel(JFrame frame) {
		add(new JLabel("Look and Feel: "));	
		LookAndFeelComboModel lafModel = new LookAndFeelComboModel(frame);
		JComboBox jCombo = new JComboBox(lafModel);
		add(jCombo);
	}
}
