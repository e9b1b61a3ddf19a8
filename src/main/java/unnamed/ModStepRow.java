/*
 * Ties one modulation interval to its row of Swing controls, which all report back to this row as
 * their listener. Weight and checkbox edits go through the map manager, while the radio button
 * asks the editor to select the step. The radio exists from construction, but the weight field,
 * chords button and checkboxes exist only after their create methods run. Until then the matching
 * branch in actionPerformed never fires.
 */
package unnamed;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JRadioButton;

// State information associated with a given step, together with its controls
public final class ModStepRow implements NumericFieldListener, ActionListener {
	
	ModulationInterval step;
	private ModulationMapManager sequence;
	JButton chordsButton;
	/**
	 * Built eagerly so the constructor can add it to the shared group, which lets only one row's
	 * radio be selected at a time.
	 */
	public JRadioButton activeRadio = new JRadioButton();
	private ModulationEditor controller;
	private PlacementController parent;
	JCheckBox activeCheckBox;
	JCheckBox orchestraCheckBox;
	
	public ModStepRow(ModulationInterval step,
			ModulationMapManager sequence,
			ModulationEditor controller,
			PlacementController parent,
			ButtonGroup group) {
		this.parent = parent;
		this.step = step;
		this.sequence = sequence;
		this.controller = controller;
		activeRadio.addActionListener(this);
		group.add(activeRadio);
	}
	
	// Controls the relative weight of this step
	public final Component createControl() {
		// Accepts weights from 0 to 100 in a three-column field that starts at the step's current
		// weight, and hands back only the underlying text field for layout.
		NumericField numeric = new NumericField().setColumns(3)
		.setMin(0).setMax(100);
		numeric.addListener(this);
		numeric.setValueDouble(step.weight);
		return numeric.textField;
	}
	
	// Stores the edited weight in the step
	@Override
	public final void valueChanged(NumericField editor) {
		// Now update the internal data
		final double value = editor.getDouble();
		this.sequence.setWeight(this.step, value);
	}

	@Override
	public final void valueCommitted() {
	}

	public final Component createChordsButton() {
		chordsButton = new JButton("Chords");
		chordsButton.addActionListener(this);
		return chordsButton;
	}

	// Handles the chords button, the radio button and both checkboxes
	@Override
	public final void actionPerformed(ActionEvent e) {
		Object source;
		// Matches the source by identity, so a control whose create method never ran stays null
		// and matches nothing.
		if ((source = e.getSource()) == chordsButton) {
			System.out.println("Showing chords for this modStep");
			new ModulationStepEditor(this.step, chordsButton, parent, true);	
		} else if (source == this.activeRadio) {
			this.controller.selectStep(this.step, true);	
		} else if (source == activeCheckBox) {
			// An ActionEvent arrives after the click has toggled the box, so isSelected() is
			// already the new state to store.
			sequence.setActive(
					step, activeCheckBox.isSelected());
		} else if (source == orchestraCheckBox) {
			sequence.setShort(
					step, orchestraCheckBox.isSelected());
		}
	}

	private int getRepeatCount() {		
		return this.step.interval;
	}

	public final JRadioButton getActiveRadio() {
		return this.activeRadio;
	}

	public final Component createActiveCheckBox() {
		activeCheckBox = new JCheckBox();
		activeCheckBox.setSelected(this.step.active);
		activeCheckBox.addActionListener(this);
		return activeCheckBox;
	}

	public final Component createOrchestraCheckBox() {
		orchestraCheckBox = new JCheckBox();
		orchestraCheckBox.addActionListener(this);
		// setSelected fires no ActionEvent, so seeding the box does not call back into setShort
		// even though the listener is attached first.
		orchestraCheckBox.setSelected(this.step.shortFlag);
		return orchestraCheckBox;
	}
	public final ModulationInterval getStep() {
		return this.step;
	}
}
