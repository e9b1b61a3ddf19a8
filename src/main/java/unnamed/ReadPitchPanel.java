/*
 * Holds a four-wide read-pitch combo whose PitchComboModel is built from this object. The model
 * uses the stored tune and controller. addToPanel places a label and the combo in two cells,
 * advancing gridx by two. refresh hands off to the model.
 */
package unnamed;

import java.awt.GridBagConstraints;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ReadPitchPanel {

	private static final long serialVersionUID = 1374270420918145526L;

	JComboBox pitchCombo;
	
	ProjectContext controller;
	
	PercussionInPart tune;
	
	PitchComboModel model;
	
	ReadPitchPanel(PercussionInPart tune, ProjectContext controller) {
		super();
		this.controller = controller;
		this.tune = tune;
		model = new PitchComboModel(this);
		pitchCombo = new SizedComboBox(model, 4);
	}

	private static void noop() {
	}

	private JComponent createPanel() {
		JPanel panel = new JPanel(true);
		panel.add(new JLabel("Read-pitch:"));
		panel.add(pitchCombo);
		return panel;
	}
	
	public final void refresh() {
		model.refresh();
	}

	public final void addToPanel(JPanel panel,GridBagConstraints gb) {
		panel.add(new JLabel("Read-pitch:"),gb);
		gb.gridx++;
		panel.add(pitchCombo, gb);
		gb.gridx++;
	}

	/**
	 * Leaves every field null; the model and combo exist only when the two-argument constructor is
	 * used.
	 */
	public ReadPitchPanel() {
	}
	
}
