/*
 * Builds a panel with a label and a numeric field for transposing non-percussion parts in
 * semitones. The field starts at the session tune's transpose value and is limited to -127 to 127.
 * The pane registers itself as the field's listener.
 */
package unnamed;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class TransposePane implements NumericFieldListener {
  private JPanel panel;

  private TrackEditorPanel owner;

  private NumericField transposeSpinner;

  private TransposePane(TrackEditorPanel from_owner) {
    this.owner = from_owner;

    this.panel = new JPanel(true);
    {
      JLabel transposeLabel = new JLabel("Transpose: ");
      transposeLabel.setToolTipText("Transpose all non-percussion parts (semitones +/-)");
      this.panel.add(transposeLabel);

      // The Ctrl step of 12 moves one octave and the Shift step of 7 moves a fifth.
      this.transposeSpinner = new NumericField().setColumns(3).setMax(127).setMin(-127)
          .setValue(this.owner.session.tune.transpose).setCtrlStep(12L).setShiftStep(7L);

      this.panel.add(this.transposeSpinner.textField);

      this.transposeSpinner.addListener(this);
    }
  }

  private Tune getTrack() {
    return this.owner.session.tune;
  }


  private Component getPanel() {
    return this.panel;
  }


  @Override
  public final void valueChanged(NumericField theField) {
    assert false;
  }


  @Override
  public final void valueCommitted() {
  }

  private int getSpinnerValue() {
    // Returns the field's current value as an int.
    return this.transposeSpinner.getIntValue();
  }
}
