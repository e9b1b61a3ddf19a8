/*
 * Wraps a scale item as a selectable entry whose label names the item in a given tonality and is
 * bordered according to its target status in the project context.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;

public final class ChordChoice {
	public IdentifiedScale item;
	public ProjectContext core;

	public ChordChoice(IdentifiedScale normalForm, ProjectContext core2) {
		item = normalForm;
		core = core2;
	}

	@Override
	public final String toString() {
		return item.toString();
	}
	private AbstractScale getItem() {
			return item;
		}

	public final Component createLabel(ModalTonality tk) {
		JLabel label = new JLabel(item.noteName(tk));
		// A candidate gets a green border; a placed target gets yellow only when it is not a
		// candidate.
		if (core.isTargetCandidate(item)) {
			label.setBorder(
					SwingStyles.createBorder(Color.green));
		}
		else
		{
			if (core.isTargetPlaced(item)) {
				label.setBorder(
						SwingStyles.createBorder(Color.yellow));
			}			
		}
		return label;
	}
	public ProjectContext getCore() {
		return core;
	}
}
