/*
 * Wraps a scale chord as a combo entry whose text is the chord formatted in one fixed key, with a
 * border that shows its placement status in the project context.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;

public final class ScaleChoice {

	public ScaleChord chord;
	private ModalTonality tk;
	public ProjectContext core;

	public ScaleChoice(ScaleChord chord, ModalTonality key,
			ProjectContext core2) {
		this.chord = chord;
		tk = key;
		this.core = core2;
	}

	@Override
	public final String toString() {
		return chord.formatWith(tk);
	}

	public final ScaleChord getChord() {
		return chord;
	}
	
	public ProjectContext getCore() {
		return core;
	}

	/**
	 * A user placement gets green; only when it is not placed is the candidate check made, giving
	 * yellow.
	 */
	public final Component createLabel() {
		boolean isUserPlacement = core.isScalePlaced(chord);
		JLabel label = new JLabel(toString());
		if (isUserPlacement) {
			label.setBorder(SwingStyles.createBorder(Color.green));
		}
		else {
			boolean isCandidate = core.isScaleCandidate(chord);
			if (isCandidate)	
				label.setBorder(SwingStyles.createBorder(Color.yellow));
		}
		return label;
	}
}
