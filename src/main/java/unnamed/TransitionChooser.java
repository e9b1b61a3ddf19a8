/*
 * Lays out two combo boxes under labels, one listing chord entries and one listing scale choices
 * from the project context, and reads the chord and scale chord behind the current selections. Row
 * 0 holds the labels and row 1 the boxes.
 */
package unnamed;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class TransitionChooser
{

	public JComboBox fromBox;
	private ProjectContext core;
	public JComboBox toBox;
	JPanel panel;

	TransitionChooser(ProjectContext theater) {
		panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		{
			GridBagConstraints c = new GridBagConstraints();
			c.insets = new Insets(3, 3, 3, 3);
			{
				c.gridy = 0;
				c.gridx = 0;
				panel.add(new JLabel("From Chord"), c);
				c.gridx++;
				// The second label spans two columns; the width is set back to 1 before the boxes
				// are added.
				c.gridwidth = 2;
				panel.add(new JLabel("To chord and scale"), c);
			}
			{
				{
					c.gridx = 0;
					c.gridy++;
					c.gridwidth = 1;
					Vector entries = 
							theater.getChordEntries();
					{
						fromBox = new JComboBox(entries);
						panel.add(fromBox, c);
					}
				}
				{
					c.gridx++;
					Vector chordChoices = 
							theater.getScaleChoices();
					{
						toBox = new JComboBox(chordChoices);
						panel.add(toBox, c);
					}
				}
			}
		}
	}

	public final JPanel getPanel() {
		return panel;
	}

	/**
	 * Expects a ChordEntry to be selected; with no selection the null item fails on field access.
	 */
	public final Chord getFromChord() {
		ChordEntry chord =
				(ChordEntry) fromBox.getSelectedItem();
		
		return chord.chord;
	}

	/**
	 * Expects a ScaleChoice to be selected; with no selection the null item fails on the call.
	 */
	public final ScaleChord getToScale() {
		ScaleChoice choice = (ScaleChoice) toBox.getSelectedItem();
		return choice.getChord();
	}

	/**
	 * Leaves every field null, so getFromChord and getToScale fail until the boxes are set.
	 */
	public TransitionChooser() {
	}
}
