package unnamed;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * One timbre of a score: its number, description, program and voice count, with a check box that
 * enables or disables it.
 */
public class ItemPanel extends JPanel implements ActionListener {
	private static final long serialVersionUID = 1L;
	private final MidiTimbreConnection timbre;
	private final JCheckBox enabledBox;

	public ItemPanel(MidiTimbreConnection timbre, int index) {
		super(new FlowLayout(FlowLayout.LEFT));
		this.timbre = timbre;
		enabledBox = new JCheckBox("Timbre " + (index + 1), timbre.isEnabled());
		enabledBox.addActionListener(this);
		add(enabledBox);
		add(new JLabel(timbre.toString()));
		add(new JLabel("program: " + timbre.getProgram() + ", voices: " + timbre.count()));
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		timbre.setEnabled(enabledBox.isSelected());
		enabledBox.setSelected(timbre.isEnabled());
	}
}
