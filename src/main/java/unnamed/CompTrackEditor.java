/*
 * Edits whether a chord player part's complementary track is switched on, using a checkbox next to
 * a track combo box backed by a TrackSelectorModel. A checkbox click flips the part's selected
 * flag and rebuilds playback for it, restoring the old flag if that rebuild throws. The combo is
 * enabled only while the part is selected.
 */
package unnamed;

import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public final class CompTrackEditor implements ActionListener {

  private static final long serialVersionUID = 6531025152943557095L;

  JComboBox trackCombo;

  JCheckBox enableCheckBox;

  ChordPlayerPart track;

  TrackEditorPanel editor;

  private TrackSelectorModel comboHandler;

  CompTrackEditor(TrackEditorPanel tuneEditor, ChordPlayerPart track)
  {
    this.editor = tuneEditor;
    this.track = track;
    comboHandler = new TrackSelectorModel( this );
    
    trackCombo = new SizedComboBox( comboHandler, 1 );
    enableCheckBox = new JCheckBox();
    enableCheckBox.addActionListener( this );
    enableCheckBox.setSelected( track.selected );
    trackCombo.setEnabled( track.selected );
  }

  public final Tune getTuneSettings()
  {
    ProjectContext sessionController = editor.session;
    final Tune tuneSettings = sessionController.tune;
    return tuneSettings;
  }

  private ChordPlayerPart getTrack()
  {
    return track;
  }

  private static void reset()
  {
  }

  /**
   * Adds the label, checkbox and combo in three adjacent columns and leaves constraints.gridx one
   * past the combo, so the caller's next component lands in the following column.
   */
  public final void layoutInto(JPanel parent, GridBagConstraints constraints)
  {
    parent.add( new JLabel( "Compl. track:" ), constraints );
    constraints.gridx++;
    parent.add( enableCheckBox, constraints );
    constraints.gridx++;
    parent.add( trackCombo, constraints );
    constraints.gridx++;
  }

  public final void actionPerformed(ActionEvent e)
  {
    ProjectContext sessionController = editor.session;

    final ChordPlayerPart playerPart = track;
    final boolean value = enableCheckBox.isSelected();

    // Taken before the flag changes, so playback can be resumed in the same state after the
    // rebuild.
    final boolean wasPlaying = playerPart.getPlayer() != null && playerPart.getTune().selected && sessionController.workbench.isPlaying();
    final boolean oldValue = playerPart.selected;
    playerPart.selected = value;
    try {
      playerPart.playWith(true, sessionController.workbench);
    } catch (Exception ex) {
      sessionController.frame.showErrorDialog( "Error when building comp track", "Error" );
      // Puts the old flag back and rebuilds again; if that also throws, a second error dialog is
      // shown and the part is left as it is.
      playerPart.selected = oldValue;
      try {
        playerPart.playWith(true, sessionController.workbench);
      } catch (Exception e2) {
        sessionController.frame.showErrorDialog( "Operation failed\nRollback failed\t", "Rollback failed" );
      }
    }
    sessionController.workbench.resumePlayback(wasPlaying ? true : false);

    // Reads track.selected, not the checkbox, so after a rollback the combo follows the restored
    // value.
    trackCombo.setEnabled( track.selected );
    comboHandler.fireContentsChanged();
  }

  private ProjectContext getTuneController()
  {
    return editor.session;
  }

}
