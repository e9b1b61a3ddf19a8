/*
 * Shows the orchestra's beat position as three mutually exclusive radio buttons and writes the
 * user's choice back. createComponent builds the buttons, registers this object as their listener
 * and preselects the one that matches the orchestra's current value. actionPerformed then maps the
 * clicked button to OLD, A or B and marks the workbench session as modified. The workbench is
 * asked for its orchestra on every build and every click, so whichever orchestra it returns at
 * that moment is the one read or changed.
 */
package unnamed;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public final class BeatPositionPanel implements ActionListener {

	/**
	 * Each build sets these fields, and actionPerformed compares event sources to them by
	 * identity, so only buttons from the latest build change the value.
	 */
	private JRadioButton oldButton;
	private JRadioButton bButton;
	private JRadioButton aButton;
	private Workbench workbench;

	public BeatPositionPanel(Workbench wb) {
		this.workbench = wb;
	}

	public final Component createComponent() {
		JPanel panel = new JPanel();
		panel.setBorder(BorderFactory.createTitledBorder("Beat Position RemDur"));
		oldButton = new JRadioButton("Old");
		aButton = new JRadioButton("A");
		bButton = new JRadioButton("B");
		oldButton.addActionListener(this);
		aButton.addActionListener(this);
		bButton.addActionListener(this);
		// The group keeps at most one of the three buttons selected at a time.
		ButtonGroup buttonGroup = new ButtonGroup();
		buttonGroup.add(oldButton);
		buttonGroup.add(aButton);
		buttonGroup.add(bButton);
		panel.add(oldButton);
		panel.add(aButton);
		panel.add(bButton);
		// If the current value is none of OLD, A or B, all three buttons start unselected.
		BeatPosition beatPosition = workbench.getOrchestra().beatPosition;
		oldButton.setSelected(beatPosition == BeatPosition.OLD);
		aButton.setSelected(beatPosition == BeatPosition.A);
		bButton.setSelected(beatPosition == BeatPosition.B);
		return panel;
	}

	/**
	 * Creates a panel with radio buttons for the beat position.
	 * 
	 * @return a panel
	 */

	private JPanel buildPanel() {
		JPanel result = new JPanel();
		result
				.setBorder(BorderFactory
						.createTitledBorder("Beat Position RemDur"));
		oldButton = new JRadioButton("Old");
		aButton = new JRadioButton("A");
		bButton = new JRadioButton("B");
		oldButton.addActionListener(this);
		aButton.addActionListener(this);
		bButton.addActionListener(this);
		ButtonGroup buttonGroup = new ButtonGroup();
		buttonGroup.add(oldButton);
		buttonGroup.add(aButton);
		buttonGroup.add(bButton);
		result.add(oldButton);
		result.add(aButton);
		result.add(bButton);
		BeatPosition beatPosition = workbench.getOrchestra().beatPosition;
		oldButton.setSelected(beatPosition == BeatPosition.OLD);
		aButton.setSelected(beatPosition == BeatPosition.A);
		bButton.setSelected(beatPosition == BeatPosition.B);
		return result;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		if (source == oldButton) {
			workbench.getOrchestra().beatPosition = BeatPosition.OLD;
		} else if (source == aButton) {
			workbench.getOrchestra().beatPosition = BeatPosition.A;
		} else if (source == bButton) {
			workbench.getOrchestra().beatPosition = BeatPosition.B;
		}
		// This runs for every event, including a click on the already selected button, so the
		// session is marked modified even when the value is unchanged.
		workbench.session.setModified(true);

	}
}
