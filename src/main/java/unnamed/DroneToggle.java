/*
 * Check box labelled Drone that mirrors a RhythmPart's drone flag: it starts from the flag's
 * current value and writes the new state back on each click.
 */
package unnamed;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;

public final class DroneToggle
	implements ActionListener
{
	public JCheckBox checkBox;
	private RhythmPart settings;

	public DroneToggle(RhythmPart s) {
		settings = s;
		checkBox = new JCheckBox("Drone");
		checkBox.setSelected(s.drone);
		checkBox.addActionListener(this);
	}

	public final Component getComponent() {
		return checkBox;
	}

	public final void actionPerformed(ActionEvent e) {
		settings.drone = checkBox.isSelected();
	}
}
