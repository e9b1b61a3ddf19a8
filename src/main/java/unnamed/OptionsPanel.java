/*
 * Builds the options panel: a track section with three combo boxes for the default admin, scale
 * and chord track numbers, stacked above a check box section. The combo models are given this
 * panel as owner. Clicks on the two check boxes go to actionPerformed, which writes their state
 * into the global settings of the controller's current workbench. The session-load box starts from
 * isAtSessionLoad(), while its clicks set autoLoadSession.
 */
package unnamed;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public final class OptionsPanel
	implements ActionListener
{
	public JPanel panel;

	private JComboBox adminCombo, scaleCombo, chordCombo;
	private JCheckBox sessionLoadBox, trackSelectBox;
	private MainFrame controller;

	public OptionsPanel(MainFrame controller) {
		this.controller = controller;

		// The panel is built here and reads settings while building. The controller and its
		// workbench must be set before construction.
		panel = createPanel();
	}

	private JPanel createPanel() {
		JPanel trackPanel = createTrackPanel();
		JPanel checkPanel = createCheckBoxPanel();

		JPanel panel = new JPanel(true);
		panel.setLayout(new GridBagLayout());

		GridBagConstraints c = new GridBagConstraints();
		{
			// One GridBagConstraints is reused for every add. GridBagLayout keeps its own copy per
			// component, so changing c afterwards does not move components already added.
			c.gridx = c.gridy = 0;
			c.insets = new Insets(5,5,5,0);
			c.anchor = c.WEST;
			panel.add(trackPanel, c);

			c.gridy++;
			panel.add(checkPanel, c);
		}

		return panel;
	}

	private JPanel createTrackPanel() {
		JPanel panel = new JPanel(true);
		panel.setLayout(new GridBagLayout());

		GridBagConstraints c = new GridBagConstraints();
		{
			c.gridx = c.gridy = 0;
			c.insets = new Insets(2,2,2,0);
			c.anchor = c.WEST;
			// The heading spans both columns. Each following row puts a label in column 0 and its
			// combo box in column 1, so gridx is reset to 0 at the start of every row.
			c.gridwidth = 2;
			panel.add(new JLabel("Default track numbers: "), c);

			c.gridwidth = 1;
			c.gridy++;
			panel.add(new JLabel("Admin: "), c);
			c.gridx++;
			adminCombo = new JComboBox(new DefaultAdminTrackModel(this));
			adminCombo.setToolTipText(
			"Admin track defines the bounds of a tune by its first "+
			"and last note-on events");
			panel.add(adminCombo, c);

			c.gridy++;
			c.gridx = 0;
			panel.add(new JLabel("Scale: "), c);
			c.gridx++;
			scaleCombo = new JComboBox(new ScaleModel(this));
			panel.add(scaleCombo, c);

			c.gridy++;
			c.gridx = 0;
			panel.add(new JLabel("Chord: "), c);
			c.gridx++;
			chordCombo = new JComboBox(new ChordModel(this));
			panel.add(chordCombo, c);
		}

		return panel;
	}

	private JPanel createCheckBoxPanel() {
		JPanel panel = new JPanel(true);
		panel.setLayout(new GridBagLayout());

		GridBagConstraints c = new GridBagConstraints();
		{
			c.gridx = c.gridy = 0;
			// A nonzero weightx lets this column take the panel's extra width, and WEST anchoring
			// keeps the labels and boxes flush left.
			c.weightx = 100;
			c.insets = new Insets(2,2,0,0);
			c.anchor = c.WEST;
			panel.add(new JLabel(
			"Warn if chords are larger than scales "), c);

			c.gridy++;
			panel.add(new JLabel(""), c);

			sessionLoadBox = new JCheckBox("at session load");
			sessionLoadBox.setSelected(getSettings().isAtSessionLoad());
			panel.add(sessionLoadBox, c);

			c.gridy++;
			trackSelectBox = new JCheckBox("on track select");
			trackSelectBox.setSelected(
					getSettings().globalSettings.triggerOnTrackSelect);
			panel.add(trackSelectBox, c);
		}

		sessionLoadBox.addActionListener(this);
		trackSelectBox.addActionListener(this);

		return panel;
	}



  // ui


	public final Component getPanel() {
		return panel;
	}



  // listener


	public final void actionPerformed(ActionEvent e) {
		Object b = e.getSource();

		// Sources are matched by identity; an event from any other component changes nothing.
		if (b == sessionLoadBox) {
			System.out.println(
					"At sess load "+sessionLoadBox.isSelected());
			getSettings().globalSettings.autoLoadSession =
					sessionLoadBox.isSelected();
		} else if(b == trackSelectBox) {
			getSettings().globalSettings.triggerOnTrackSelect =
					trackSelectBox.isSelected();

			System.out.println("At track select "+
					trackSelectBox.isSelected());
		}
	}

	/**
	 * Settings are fetched on every call, so a replaced workbench is picked up without rebuilding
	 * the panel.
	 */
	private Workbench getSettings() {
		return controller.workbench;
	}

}
