/*
 * Builds a Swing panel that stacks three titled sub-panels: poly, bass and percussion player
 * settings. Only the poly sub-panel holds a setting, a float-mode NumericField that starts from
 * the static Keyboard.maxStrikeWeight. The panel listens to that field, and each change is written
 * back to Keyboard.maxStrikeWeight. Commit events do nothing.
 */
package unnamed;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public final class PlayerSettingsPanel implements NumericFieldListener {
	JPanel panel;
	private NumericField settingModel;

	public PlayerSettingsPanel() {
		this.panel = new JPanel(true);
		panel.setLayout(new GridBagLayout());
		final GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridx = 0;
		// Weights of 1 and fill BOTH make the three sub-panels share the extra space equally and
		// stretch to the panel's width.
		gridBagConstraints.weighty = 1;
		gridBagConstraints.weightx = 1;
		gridBagConstraints.fill = GridBagConstraints.BOTH;

		panel.add(createPolyPanel(), gridBagConstraints);
		// Bumping gridy after each add stacks the sub-panels top to bottom in the order poly,
		// bass, percussion.
		gridBagConstraints.gridy++;

		panel.add(createBassPanel(), gridBagConstraints);
		gridBagConstraints.gridy++;

		panel.add(createPercussionPanel(), gridBagConstraints);
		gridBagConstraints.gridy++;


	}	private static JPanel createPercussionPanel() {
		JPanel n = new JPanel(true);
		n.setLayout(new GridBagLayout());
		GridBagConstraints additionalPanelGridBagConstraints = new GridBagConstraints();
		additionalPanelGridBagConstraints.gridy = 0;
		additionalPanelGridBagConstraints.gridx = 0;
		n.setBorder(BorderFactory.createTitledBorder("Percussion Player Settings"));
		return n;
	}

	private static JPanel createBassPanel() {
		JPanel n = new JPanel(true);
		n.setLayout(new GridBagLayout());
		GridBagConstraints additionalPanelGridBagConstraints = new GridBagConstraints();
		additionalPanelGridBagConstraints.gridy = 0;
		additionalPanelGridBagConstraints.gridx = 0;
		n.setBorder(BorderFactory.createTitledBorder("Bass Player Settings"));
		return n;
	}

	private JPanel createPolyPanel() {
		JPanel n = new JPanel(true);
		n.setLayout(new GridBagLayout());
		GridBagConstraints additionalPanelGridBagConstraints = new GridBagConstraints();
		// NORTHWEST anchoring with weights of 1 keeps the setting row pinned to the top left of
		// the poly box as it grows.
		additionalPanelGridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		additionalPanelGridBagConstraints.weighty = 1;
		additionalPanelGridBagConstraints.weightx = 1;
		additionalPanelGridBagConstraints.gridy = 0;
		additionalPanelGridBagConstraints.gridx = 0;
		n.setBorder(BorderFactory.createTitledBorder("Poly Player Settings"));
		SettingRow row = new SettingRow(this, "SETTING_HI_SON_REG_DIST_SCALING", NumericField.floatMode, "Pull highest note to original relative register");
		addSettingRow(n, additionalPanelGridBagConstraints, row);
		// Kept so valueChanged can tell, by identity, events from this field apart from any
		// others.
		settingModel = row.setting;
		settingModel.addListener(this);
		// The field starts from Keyboard.maxStrikeWeight as it stands when the panel is built.
		settingModel.setValueDouble(Keyboard.maxStrikeWeight);
		return n;
	}

	// Adds name label, value field and description label as one row, then moves to the next row.
	private static void addSettingRow(JPanel n, GridBagConstraints additionalPanelGridBagConstraints, SettingRow additionalPanel_Row0_COL0) {
		n.add(additionalPanel_Row0_COL0.getNameLabel(), additionalPanelGridBagConstraints);
		additionalPanelGridBagConstraints.gridx++;
		n.add(additionalPanel_Row0_COL0.getSetting().textField, additionalPanelGridBagConstraints);
		additionalPanelGridBagConstraints.gridx++;
		n.add(additionalPanel_Row0_COL0.getDescriptionLabel(), additionalPanelGridBagConstraints);
		// The constraints object is changed in place, so the caller's instance carries the
		// position from one call to the next.
		additionalPanelGridBagConstraints.gridx = 0;
		additionalPanelGridBagConstraints.gridy++;
	}

	public final JPanel getPanel() {
		return panel;
	}

	@Override
	public final void valueChanged(NumericField source) {
		if (source == settingModel) {
			// The field's double is narrowed to float to fit the static field.
			Keyboard.maxStrikeWeight = (float) source.getDouble();
		}
	}

	/**
	 * Commit events are ignored; valueChanged already applies each value as it changes.
	 */
	@Override
	public final void valueCommitted() {
	}

	


}
