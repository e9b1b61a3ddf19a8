/*
 * Provides an "Ending" button that, when pressed, builds fresh editors for the part's ending
 * policy and shows them in a close dialog. The policy object is fetched once from the part's
 * options at construction, and every editor writes straight into it. The numeric field sets the
 * minimum last duration. Only when the policy is a ConsonanceRule, a combo box and two check boxes
 * also set the minimum consonance and the tonic requirements. actionPerformed handles both the
 * button press and the editors' events by comparing the event source.
 */
package unnamed;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public final class EndingPolicyPanel
implements NumericFieldListener, ActionListener{
    public EndingPolicyPanel(TrackEditorPanel owner, PartOptionsPane partOpts){
	this.owner = owner;
	this.policy = partOpts.getPart().getEndingPolicy();
    }
    
    public final Component getComponent(){
	endButton = new JButton("Ending");
	endButton.addActionListener(this);
	return endButton;
    }
    
    
    public final void actionPerformed(ActionEvent ae){
	Object source = ae.getSource();
	if(source == endButton){
	    // Controls are rebuilt on each press so they show the policy's current values;
	    // buildControls must run before buildPanel, which adds the fields it creates.
	    buildControls();
	    JPanel panel = buildPanel();
	    owner.getFileModel().showCloseDialog(endButton, panel, "Ending Policy");
	    durationEditor.textField.requestFocusInWindow();
	}
	else if(source == notesBox)
	    getPolicy().setRequireTonicNotes(notesBox.isSelected());
	else if(source == chordBox)
	    getPolicy().setRequireTonicChord(chordBox.isSelected());
	else if(source == consonanceCombo){
	    ConsonanceCategory cc = (ConsonanceCategory)consonanceCombo.getSelectedItem();
	    getPolicy().setMinimumConsonance(cc);
	}
    }
    /**
     * The cast is reached only from the consonance controls and their setup, which exist only when
     * the policy is a ConsonanceRule.
     */
    private ConsonanceRule getPolicy(){
	return (ConsonanceRule)policy;
    }

    private void buildControls(){
	// The floor is 0, and the steps are plain 1, Ctrl 10, Shift 120 and Alt 240; the field is then
	// seeded from the policy's current minimum duration.
	durationEditor = new NumericField().setColumns(7).
	    setMin(0).setPlainStep(1).setCtrlStep(10).
	    setShiftStep(120).setAltStep(240);
	durationEditor.addListener(this);
	durationEditor.setValue(policy.minDuration);
	if(policy instanceof ConsonanceRule){
	    ConsonanceRule cr = getPolicy();
	    consonanceCombo = new JComboBox(
			  ConsonanceCategory.values());
	    consonanceCombo.setSelectedItem(cr.minimumConsonance);
	    consonanceCombo.addActionListener(this);
	    notesBox = new JCheckBox("Notes");
	    notesBox.setSelected(getPolicy().requireTonicNotes);
	    chordBox = new JCheckBox("Chord");
	    chordBox.setSelected(getPolicy().requireTonicChord);    
	    notesBox.addActionListener(this);
	    chordBox.addActionListener(this);
	}
    }
    private JPanel buildPanel(){	
	JPanel panel = new JPanel(true);
	panel.setLayout(new GridBagLayout());
	GridBagConstraints c = new GridBagConstraints();
	c.gridy = c.gridx = 0;
	c.weightx = c.weighty = 1.0;
	c.anchor = GridBagConstraints.WEST;
	c.insets = new Insets(3, 3, 3, 3);				
	panel.add(new JLabel("Minimum last duration:"), c);
	c.gridx++;
	c.gridwidth = 2;
	panel.add(durationEditor.textField, c);
	    if(policy instanceof ConsonanceRule){
		c.gridy++;
		c.gridx = 0;
		panel.add(new JLabel("Minimum consonance:"), c);
		c.gridx++;
		panel.add(consonanceCombo, c);
		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 1;
		panel.add(new JLabel("Require tonic"), c);
		c.gridx++;
		panel.add(notesBox, c);
		c.gridx++;
		panel.add(chordBox, c);
	    }

	    return panel;
    }
    
    
    private JComboBox consonanceCombo;
    private JCheckBox notesBox, chordBox;
    private TrackEditorPanel owner;
    private DurationFilter policy;
    private NumericField durationEditor;
  
    /**
     * Writes the field's long value into the policy as the new minimum duration on every change,
     * not just on commit.
     */
    public final void valueChanged(NumericField f){
	if(f == durationEditor)
	    policy.setMinDuration(
		   durationEditor.getLongValue());
    }  
    JButton endButton;
    public final void valueCommitted(){ }
}
