/*
 * Builds one column for a player type: a heading label, then one PlayerRow for each player of that
 * type in the workbench's orchestra, stacked in a GridBagLayout. The GridBagConstraints are kept
 * as a field, so addPlayer can append a new row below the last one. Each row gets the shared
 * ChordTable and the mute flag, which hides the row's tune buttons.
 */
package unnamed;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;

final class PlayerListPanel extends JPanel {
	private static final long serialVersionUID = 1632634617420434852L;
	private int playerCount = 0;
	MainFrame window;
	GridBagConstraints constraints;
	ChordTable group;

	PlayerListPanel(final PlayerType type, final MainFrame window2, final Workbench controller, final ChordTable group2, final boolean mute) {
		this.setName(type.toString());
		window = window2;
		group = group2;
		this.setLayout(new GridBagLayout());
		constraints = new GridBagConstraints();
		constraints.weightx = 0;
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.anchor = GridBagConstraints.LINE_START;
		add(new JLabel(type.toString()), constraints);
		// The loop increments gridy again before each row, so with the heading at 0 the first
		// player row lands at gridy 2.
		constraints.gridy++;
		for (SoundingMusician p: getSong().playersOf(type)) {
			playerCount++;
			constraints.weightx = 0.1;
			constraints.weighty = 0.1;
			constraints.gridx = 0;
			constraints.gridy++;
			constraints.insets = new Insets(4, 4, 4, 4);
			constraints.anchor = GridBagConstraints.LINE_START;
			add(new PlayerRow(p, window2, controller, group2, mute), constraints);
		}
	}

	/**
	 * Reuses the weights, insets and anchor left by the constructor's loop; if the type had no
	 * players, weights stay 0 and insets keep their default.
	 */
	public final void addPlayer(final SoundingMusician player, Workbench app, final boolean mute) {
		constraints.gridx = 0;
		constraints.gridy++;		
		add(new PlayerRow(player, window, app, group, mute), constraints);		
	}

	private Context getSong() {
		return window.workbench.getOrchestra();
	}

}
