/*
 * Lets the user switch a chord player part between a static cardinality and one chosen by state.
 * showDialog builds two grouped radio buttons and preselects the one that matches the part's
 * cardinalityStatic flag. It shows them in a dialog titled with the part's label. Selecting a
 * button reaches actionPerformed, which writes the flag back at once. The part is held as a
 * MelodicPart but is read and written as a ChordPlayerPart, so it must be one.
 */
package unnamed;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class CardinalityModePanel implements ActionListener {
	private Workbench owner;

	MelodicPart settingsRef;
	
	DialogHelper dialog;

	JRadioButton staticButton;

	JRadioButton stateButton;

	public CardinalityModePanel(Workbench owner2, MelodicPart settings) {
		this.owner = owner2;
		this.settingsRef = settings;

		JButton getText_Button = new JButton();
		getText_Button.getBackground();
		getText_Button.getForeground();
	}

	
	/**
	 * Matches by identity against the buttons built by the latest showDialog or buildModePanel
	 * call; any other source, including buttons from an earlier build, only trips the assertion.
	 */
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		if( source == staticButton ) {
			((ChordPlayerPart) settingsRef).cardinalityStatic = true;
		} else if( source == stateButton ) {
			((ChordPlayerPart) settingsRef).cardinalityStatic = false;
		} else
			assert false: "unknown source";
	}
	
	final void showDialog( JButton parentButton ) {
		JPanel modePanel = new JPanel(true);
		
		modePanel.setPreferredSize(new Dimension(200, 60));
		modePanel.setLayout(new GridBagLayout());
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.weightx = 10;
		gridBagConstraints.weighty = 10;
		gridBagConstraints.anchor = GridBagConstraints.CENTER;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		
		ButtonGroup group = new ButtonGroup();
		// The group keeps exactly one button selected, and this flag decides which: true selects
		// Static, false selects By state.
		boolean isStatic = getSettings().cardinalityStatic;
		
		staticButton = new JRadioButton("Static");
		group.add( staticButton );
		staticButton.setSelected( isStatic );
		staticButton.addActionListener(this);
		modePanel.add( staticButton, gridBagConstraints );
		// Moves down one row so By state sits under Static in the same column.
		gridBagConstraints.gridy++;
		
		stateButton = new JRadioButton( "By state" );
		group.add( stateButton );
		stateButton.setSelected( ! isStatic );
		stateButton.addActionListener(this);
		modePanel.add( stateButton, gridBagConstraints );

		// The dialog is kept in a field so that closeDialog can reach it later.
		dialog = new DialogHelper(parentButton, modePanel, settingsRef.getLabel() + " Cardinality", new Object[] { "Close" });
		dialog.show();


	}
	

	private Component getDialogParent() {
		return owner.gui.mainPanel;
	}


	/**
	 * Builds the same two-button panel as showDialog but returns it instead of opening a dialog;
	 * it also replaces the staticButton and stateButton fields that actionPerformed compares
	 * against.
	 */
	private JPanel buildModePanel() {
		
		JPanel modePanel = new JPanel(true);
		
		modePanel.setPreferredSize(new Dimension(200, 60));
		modePanel.setLayout(new GridBagLayout());
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.weightx = 10;
		gridBagConstraints.weighty = 10;
		gridBagConstraints.anchor = GridBagConstraints.CENTER;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		
		ButtonGroup group = new ButtonGroup();
		boolean isStatic = getSettings().cardinalityStatic;
		
		staticButton = new JRadioButton("Static");
		group.add( staticButton );
		staticButton.setSelected( isStatic );
		staticButton.addActionListener(this);
		modePanel.add( staticButton, gridBagConstraints );
		gridBagConstraints.gridy++;
		
		stateButton = new JRadioButton( "By state" );
		group.add( stateButton );
		stateButton.setSelected( ! isStatic );
		stateButton.addActionListener(this);
		modePanel.add( stateButton, gridBagConstraints );

		return modePanel;
		
	}


	ChordPlayerPart getSettings() {
		return (ChordPlayerPart) settingsRef;
	}


	private void closeDialog() {
		dialog.refresh();
	}
}
