/*
 * Builds a small options panel that edits the controller's instrument map and then redraws itself
 * from that map. Each click first writes the change into controller.instrMap (mode and the
 * standard map flag), then updateControls reads the map back to set every checkbox and radio
 * button. The widgets therefore always show the map's state, not simply what was clicked. The
 * widgets sit in the panel field, which callers obtain through getPanel.
 */
package unnamed;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public final class InstrumentNamePanel extends Component implements ActionListener {
	private static final long serialVersionUID = -2770113315252556618L;
	JPanel panel;
	private JCheckBox stdMapBox, namesEditableBox;
	private MidiDeviceConnection controller;
	private JRadioButton mappedOnlyButton;
	private JRadioButton allInstrumentsButton;
	
	public InstrumentNamePanel(MidiDeviceConnection controller) {
		this.controller = controller;
		panel = new JPanel();
		
		panel.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.gridy = 0;
		c.gridx = 0;
		c.anchor = GridBagConstraints.WEST;
		this.namesEditableBox = new JCheckBox();
		panel.add(namesEditableBox, c);
		c.gridx++;
		c.gridwidth = 2;
		panel.add(new JLabel("Instrument names editable from tune editors"), c);
		c.gridy++;
		c.gridx = 1;
		c.gridwidth = 1;
		this.allInstrumentsButton = new JRadioButton("All instruments");
		panel.add(this.allInstrumentsButton, c);
		c.gridx++;
		this.mappedOnlyButton = new JRadioButton("Mapped/Percussion channels only");
		panel.add(this.mappedOnlyButton, c);
		c.gridy++;
		c.gridx = 0;
		this.stdMapBox = new JCheckBox();
		panel.add(this.stdMapBox,c);
		c.gridx++;
		c.gridwidth = 2;
		panel.add(new JLabel("Standard General Midi Instrument map"), c);
		
		namesEditableBox.addActionListener(this);
		mappedOnlyButton.addActionListener(this);
		stdMapBox.addActionListener(this);
		allInstrumentsButton.addActionListener(this);
		// Sets the initial widget state from the map; setSelected does not fire ActionEvents, so
		// this does not loop back into actionPerformed.
		updateControls();
	}

	public final Object getPanel() {
		return panel;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		if (source == stdMapBox) {
			boolean selected = stdMapBox.isSelected();
			System.out.println("Setting is std DGM: " +selected);
			controller.setInstrMapEnabled(selected); 
			// Turning the standard map on also forces mapped-only naming; turning it off leaves
			// the current mode unchanged.
			if (selected) {
				controller.setMappingMappedOnly();
			}
		} else if (source == namesEditableBox) {
			if (namesEditableBox.isSelected()) {
				controller.setMappingMappedOnly();
			} else {
				// Mode NO makes updateControls clear and disable both radio buttons.
				controller.instrMap.mode = InstrumentNameMode.NO;
			}
		} else if (source == mappedOnlyButton) {
			mappedOnlyButton.isSelected();
			controller.setMappingMappedOnly();
		} else if (source == allInstrumentsButton) {
			boolean isSelected = allInstrumentsButton.isSelected();
			System.out.println("all is selected");
			// The two radio buttons share no ButtonGroup, so clicking an already selected one
			// deselects it; isSelected is then false, the mode stays unchanged, and updateControls
			// selects it again.
			if (isSelected) {
				controller.instrMap.mode = InstrumentNameMode.ALL;
			}
		}
		updateControls();
	}
	
	private void updateControls() {
		boolean isStdGM = controller.instrMap.defaultGm;
		System.out.println("isStdGM " + isStdGM);
		stdMapBox.setSelected(isStdGM);
		// Any mode other than ALL or MAPPED_ONLY, such as NO, counts as names not editable.
		boolean editable = controller.instrMap.mode == InstrumentNameMode.ALL || controller.instrMap.mode == InstrumentNameMode.MAPPED_ONLY;
		if (editable) {
			namesEditableBox.setSelected(true);
			mappedOnlyButton.setEnabled(true);
			// With the standard map on, only the mapped-only choice stays available.
			allInstrumentsButton.setEnabled(!isStdGM);
			// Exclusivity of the two radio buttons comes from here: exactly one is selected,
			// chosen by the map's mode.
			if (controller.instrMap.isAllMode()) {
				allInstrumentsButton.setSelected(true);
				mappedOnlyButton.setSelected(false);
			} else {
				allInstrumentsButton.setSelected(false);
				mappedOnlyButton.setSelected(true);
			}
		} else {
			namesEditableBox.setSelected(false);
			mappedOnlyButton.setEnabled(false);
			allInstrumentsButton.setEnabled(false);
			allInstrumentsButton.setSelected(false);
			mappedOnlyButton.setSelected(false);
		}
	}
}
