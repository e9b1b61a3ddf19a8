/*
 * Holds three labels for key, scale and chord. handle() fills them from a tonality and a scale
 * chord, and clearLabels() empties them. The panel builders place these same label objects in a
 * grid beside their captions. A Swing component can have only one parent, so adding the labels to
 * a second built panel moves them out of the first.
 */
package unnamed;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 *  Labels showing the current key, scale and chord
 */
public class StatusPanel implements BallHandler {
	public JLabel keyLabel = new JLabel();
	public JLabel scaleLabel = new JLabel();
	public JLabel chordLabel = new JLabel();

	private JPanel
	createChordStatusPanel() {
		JPanel panel = new JPanel(true);
		panel.setLayout(new GridBagLayout());

		panel.setBorder(BorderFactory.createTitledBorder("Chord Sequence Status"));
		// The constraints are reused: gridx resets to 0 for each caption and moves to 1 for its
		// value, while gridy goes down one row per pair.
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.NORTHWEST;
		c.gridy = 0;
		c.gridx = 0;
		c.weightx = 1;
		c.weighty = 0;
		c.fill =  GridBagConstraints.NONE;
		c.insets = new Insets(2,2,0,2);

		panel.add(new JLabel("Chord:"),c);
		c.gridx += 1;
		panel.add(chordLabel, c);

		c.gridx = 0;
		c.gridy += 1;
		panel.add(new JLabel("Scale:"),c);
		c.gridx += 1;
		panel.add(scaleLabel, c);

		c.gridx = 0;
		c.gridy += 1;
		panel.add(new JLabel("Key:"),c);
		c.gridx += 1;
		panel.add(keyLabel, c);

		// The last row holds glue with weighty 10 that fills both ways, taking up all extra height
		// so the three rows stay pinned to the top.
		c.gridy += 1;
		c.fill = GridBagConstraints.BOTH;
		c.weighty = 10;
		panel.add(Box.createGlue(),c);

		return panel;
	}


	private JPanel
	createStatusPanel() {
		assert false;
		JPanel panel = new JPanel(true);
		panel.setLayout(new GridBagLayout());
		panel.setBorder(BorderFactory.createTitledBorder("Status"));
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.gridy = 0;
		c.gridx = 0;
		c.weightx = 1;
		c.fill =  GridBagConstraints.NONE;
		c.insets = new Insets(2,2,0,2);

		// All six components share row 0, so caption and value pairs run left to right in columns
		// 0 to 5.
		panel.add(new JLabel("Tonality:"),c);
		c.gridx += 1;
		panel.add(keyLabel, c);

		c.gridx += 1;
		panel.add(new JLabel("Scale:"),c);
		c.gridx += 1;
		panel.add(scaleLabel, c);

		c.gridx += 1;
		panel.add(new JLabel("Chord:"),c);
		c.gridx += 1;
		panel.add(chordLabel, c);

		return panel;
	}


public final JPanel
buildChordPanel
(boolean horizontal
) {
	JPanel panel = new JPanel(true);
	panel.setLayout(new GridBagLayout());

	panel.setBorder(BorderFactory.createTitledBorder("Chord Sequence Status"));
	GridBagConstraints c = new GridBagConstraints();
	c.anchor = GridBagConstraints.NORTHWEST;
	c.gridy = 0;
	c.gridx = 0;
	c.weightx = 1;
	c.weighty = 0;
	c.fill =  GridBagConstraints.NONE;
	c.insets = new Insets(2,2,0,2);

	panel.add(new JLabel("Chord:"),c);
	c.gridx += 1;
	panel.add(chordLabel, c);

	c.gridx = 0;
	c.gridy += 1;
	panel.add(new JLabel("Scale:"),c);
	c.gridx += 1;
	panel.add(scaleLabel, c);

	c.gridx = 0;
	c.gridy += 1;
	panel.add(new JLabel("Key:"),c);
	c.gridx += 1;
	panel.add(keyLabel, c);

	// As in createChordStatusPanel, the glue row below the key row takes all spare height, so
	// chord, scale and key stay at the top left.
	c.gridy += 1;
	c.fill = GridBagConstraints.BOTH;
	c.weighty = 10;
	panel.add(Box.createGlue(),c);

	return panel;
}

	@Override
	public final void
	handle
	(ModalTonality tonality
	,ScaleChord scaleChord
	) {
		// The asserts state the preconditions: tonality, scale chord, generic scale and chord must
		// all be non-null. Each label text is then computed against the given tonality.
		assert tonality != null;
		assert scaleChord != null :  "no sc";
		assert scaleChord.genericScale != null : "no gen scale";
		assert scaleChord.chord != null : "no chord";
		keyLabel.setText(tonality.describe(false));
		scaleLabel.setText(scaleChord.genericScale.noteName(tonality));
		chordLabel.setText(scaleChord.chord.toSymbol(tonality));
	}

	public final void clearLabels(){
		// Setting the text to null leaves each label blank.
		keyLabel.setText(null);
		scaleLabel.setText(null);
		chordLabel.setText(null);
	}

}
