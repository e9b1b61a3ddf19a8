/*
 * Edits the two similarity weights kept as static values on ComparisonKey, one for scale and one
 * for chord, each limited to 0 through 1. Both fields are loaded from the current weights before
 * listening starts. Each reported change is then written straight back through the matching
 * setter, with no separate commit step.
 */
package unnamed;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

public final class SimilarityPanel
extends JPanel
implements NumericFieldListener
{
  private static final long serialVersionUID = -8478963061122889945L;
  private NumericField scaleSpinner;
  private NumericField chordSpinner;

  SimilarityPanel()
  {
    super( true );

    setBorder(BorderFactory.createTitledBorder("Similarity scaling constants"));

    setLayout( new GridBagLayout() );
    GridBagConstraints gbc = new GridBagConstraints();

    // Row 0 holds the explanation spanning two columns; the scale field goes in row 1 and the
    // chord field in row 2, each one column wide.
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.weightx = 10;
    gbc.weighty = .1;
    gbc.gridwidth = 2;
    gbc.insets = new Insets( 10, 10, 5, 20 );
    gbc.anchor = GridBagConstraints.NORTHWEST;

    JLabel message = new JLabel(
          "<html><p align=left><br>These values are used to asses the similarities between different scaleChords.<br>Values should be between 0 and 1.<br>"
        + "Values close to 0 will emphasize the differences in scale and chord respectively.<br>Values close to 1 will result in that differences are more overlooked."
    );

    add( message, gbc );
    gbc.gridy++;
    gbc.gridx = 0;
    gbc.gridwidth = 1;

    JPanel scalePanel = new JPanel(true);
    scalePanel.add(new JLabel("Scale: "));

    // Plain steps move 1/10, Ctrl steps 1/100, and both Shift and Alt steps 1/1000.
    scaleSpinner = new NumericField()
        .setMode(NumericField.floatMode) 
        .setValueDouble(ComparisonKey.getRootWeight())
        .setMin(0)
        .setMax(1)
        .setColumns(5)
        .setPlainStepFraction(1, 10)
        .setCtrlStepFraction(1, 100)
        .setShiftStepFraction(1, 1000)
        .setAltStepFraction(1, 1000);
    scalePanel.add(scaleSpinner.textField);

    add(scalePanel, gbc);
    gbc.gridy++;

    JPanel baseNotePanel = new JPanel(true);
    baseNotePanel.add(new JLabel("Chord: "));

    chordSpinner = new NumericField()
        .setMode(NumericField.floatMode) 
        .setValueDouble(ComparisonKey.getChordWeight())
        .setMin(0)
        .setMax(1)
        .setColumns(5)
        .setPlainStepFraction(1, 10)
        .setCtrlStepFraction(1, 100)
        .setShiftStepFraction(1, 1000)
        .setAltStepFraction(1, 1000);
    baseNotePanel.add( chordSpinner.textField, gbc );

    add( baseNotePanel, gbc );

    // Listeners are added only after both initial values are set, so loading them does not reach
    // valueChanged.
    chordSpinner.addListener( this );
    scaleSpinner.addListener( this );
  }

  @Override
  public final void valueChanged(NumericField field)
  {
    // Fields are told apart by identity; a change from any other field is ignored.
    if( field == chordSpinner ) {
      ComparisonKey.setChordWeight(field.getDouble());
    } else if( field == scaleSpinner ) {
      ComparisonKey.setRootWeight(field.getDouble());
    }
  }

  /**
   * Nothing happens on commit, since valueChanged has already stored the value.
   */
  @Override
  public final void valueCommitted()
  {
    
  }


}
