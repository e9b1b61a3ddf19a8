package unnamed;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Shows the points of a tune game above its board.
 */
public final class ScoreDisplay {

	public final JPanel panel;
	private final JLabel scoreLabel;
	private final TuneGame game;

	public ScoreDisplay(TuneGame game) {
		this.game = game;
		panel = new JPanel();
		scoreLabel = new JLabel();
		panel.add(scoreLabel);
		setScore(0);
	}

	public void setScore(long points) {
		scoreLabel.setText(game.getName() + " - Score: " + points);
	}
}
