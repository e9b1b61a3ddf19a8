/*
 * Groups the three components of one settings line: a label showing the id, a NumericField set to
 * the given number mode, and a description label. PlayerSettingsPanel places them in a row through
 * the getters. The no-argument constructor leaves all three null.
 */
package unnamed;

import java.awt.Component;

import javax.swing.JLabel;

public class SettingRow {
	private PlayerSettingsPanel owner;
	JLabel nameLabel;
	NumericField setting;
	JLabel descriptionLabel;

	public SettingRow(PlayerSettingsPanel settingModel, String id, NumberMode mode, String description) {
		super();
		nameLabel = new JLabel(id);
		// setMode returns the field itself, so the configured field can be stored in one step.
		setting = new NumericField().setMode(mode);
		descriptionLabel = new JLabel(description);
	}



	public final Component getNameLabel() {
		return nameLabel;
	}

	public final NumericField getSetting() {
		return setting;
	}

	public final Component getDescriptionLabel() {
		return descriptionLabel;
	}

	public SettingRow() {
	}

	private static void printEndorsedDirs() {
		System.out.println(System.getProperty("java.endorsed.dirs"));

	}
}
