/*
 * Builds a panel of three stacked check boxes, each starting from a boolean in the workbench's
 * globalSettings. The panel listens to all three, and actionPerformed writes the clicked box's new
 * state straight back to the matching setting. No separate apply step is needed, since each click
 * changes the shared settings object at once.
 */
package unnamed;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

public final class TriggerOptionsPanel implements ActionListener {
	JPanel panel;
	private JCheckBox stateCheckBox;
	private JCheckBox cornerCheckBox;
	private JCheckBox clearChordCheckBox;
	private Workbench settings;

	/**
	 * The settings object is read here for the initial states and written again on each click, so
	 * both sides always use the same instance.
	 */
	public TriggerOptionsPanel(Workbench settings) {
		this.settings = settings;
		panel = new JPanel(true);
		panel.setLayout(new GridBagLayout());
		GridBagConstraints gridbagconstraints = new GridBagConstraints();
		gridbagconstraints.gridy = 0;
		gridbagconstraints.gridx = 0;
		gridbagconstraints.anchor = GridBagConstraints.NORTHWEST;

		stateCheckBox = new JCheckBox("Trigger current event at show state-panel.");
		stateCheckBox.setSelected(settings.globalSettings.triggerCurrentEventAtShowStatePanel);
		stateCheckBox.addActionListener(this);
		panel.add(stateCheckBox, gridbagconstraints);

		// Each gridy bump puts the next check box on its own row in column 0.
		gridbagconstraints.gridy++;

		cornerCheckBox = new JCheckBox("Trigger corner event at show tune editor.");
		cornerCheckBox.setSelected(settings.globalSettings.triggerCornerEventAtShowTuneEditor);
		cornerCheckBox.addActionListener(this);
		panel.add(cornerCheckBox, gridbagconstraints);

		gridbagconstraints.gridy++;

		clearChordCheckBox = new JCheckBox("Clear chord sequence status at stop.");
		clearChordCheckBox.setSelected(settings.globalSettings.clearChordSequenceAtStop);
		clearChordCheckBox.addActionListener(this);
		panel.add(clearChordCheckBox, gridbagconstraints);
	}

	public final JPanel getPanel() {
		return panel;
	}

	@Override
	public final void actionPerformed(ActionEvent actionEvent) {
		Object source;
		// Finds the clicked box by comparing the event source by identity; events from any other
		// source change nothing.
		if ((source = actionEvent.getSource()) == stateCheckBox) {
			settings.globalSettings.triggerCurrentEventAtShowStatePanel = stateCheckBox.isSelected();
		} else if (source == cornerCheckBox) {
			settings.globalSettings.triggerCornerEventAtShowTuneEditor = cornerCheckBox.isSelected();
		} else if (source == clearChordCheckBox) {
			settings.globalSettings.clearChordSequenceAtStop = clearChordCheckBox.isSelected();
		}
	}

}
