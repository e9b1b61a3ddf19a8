package unnamed;

import java.awt.Component;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Dialog that makes a new scale chord from a library chord and a library scale, and adds it to
 * the library.
 */
public class ChordScaleSelector {
	private final ChordScaleManagerPanel owner;

	public ChordScaleSelector(ChordScaleManagerPanel owner) {
		this.owner = owner;
	}

	/**
	 * Shows the chord and scale boxes over the given component; OK adds the scale chord made of
	 * the selection to the library and marks the tune changed.
	 */
	public final void applySelection(Component parent, String title, MainFrame frame) {
		JComboBox chordBox = new JComboBox(ChordScaleLibrary.getChords().toArray());
		JComboBox scaleBox = new JComboBox(ChordScaleLibrary.getScales().toArray());
		JPanel panel = new JPanel(true);
		panel.add(new JLabel("Chord:"));
		panel.add(chordBox);
		panel.add(new JLabel("Scale:"));
		panel.add(scaleBox);
		Object[] options = new Object[] { "OK", "Cancel" };
		int choice = MainFrame.showPanelDialog(parent == null ? frame.frame : parent, panel, title, options);
		Chord chord = (Chord) chordBox.getSelectedItem();
		IdentifiedScale scale = (IdentifiedScale) scaleBox.getSelectedItem();
		if (choice == 0 && chord != null && scale != null) {
			ChordScaleLibrary.addScaleChord(new ScaleChord(chord, scale));
			owner.state.tune.setContextFlag(true);
		}
	}
}
