/*
 * Edits one PlaybackTarget in a row of four columns: its name, its device type, a delay field and
 * an instrument mode. The type combo's model may replace the target object, so connection is a
 * plain field and refreshState re-reads it. refreshState decides which controls are enabled and
 * what delay is shown. Edits to the delay go straight to the target, and the ConnectionsPanel
 * tables are then refreshed.
 */
package unnamed;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ConnectionPropertiesPanel extends JPanel implements NumericFieldListener {

	private static final long serialVersionUID = 4232859365847729736L;

	private JLabel nameLabel;

	JComboBox<DeviceType> typeCombo;

	private NumericField delayField;

	/**
	 * Shared with ConnectionTypeComboModel and InstrumentModeComboModel, which both read it. The
	 * type model can also swap in a new object.
	 */
	PlaybackTarget connection;

	private JComboBox modeCombo;

	MidiOutManager instrumentMap;

	ConnectionsPanel view;

	MainFrame dialogs;

	public ConnectionPropertiesPanel(PlaybackTarget connection, MidiOutManager instrumentMap2, ConnectionsPanel view,
			       MainFrame dialogs ) {
		super();
		this.dialogs = dialogs;
		this.connection = connection;
		
		this.instrumentMap = instrumentMap2;
		this.view = view;
		setLayout(new GridBagLayout());
		GridBagConstraints gridBagConstraints1;

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.anchor = GridBagConstraints.WEST;
		gridBagConstraints1.insets = new Insets(5, 5, 5, 5);
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.gridx = 0;
		add(new JLabel("Name"), gridBagConstraints1);

		gridBagConstraints1.gridy++;
		nameLabel = new JLabel( connection.toString() );
		add( nameLabel, gridBagConstraints1);

		// Type
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.gridx++;
		add(new JLabel("Type"), gridBagConstraints1);

		typeCombo = new JComboBox<DeviceType>( new ConnectionTypeComboModel( this ) );
		// A Remote target cannot change its type here.
		boolean isRemote = connection instanceof RemoteDestination;
		typeCombo.setEnabled(!isRemote);
		gridBagConstraints1.gridy++;
		add(typeCombo, gridBagConstraints1);
		gridBagConstraints1.gridx++;

		// Delay field
		gridBagConstraints1.gridy = 0;
		add(new JLabel("Delay (ms)"), gridBagConstraints1);

		gridBagConstraints1.gridy++;
		delayField = new NumericField().setColumns(5).setMin(0);
		delayField.addListener(this);
		add(delayField.textField, gridBagConstraints1);
		gridBagConstraints1.gridx++;

		// Mode Field
		gridBagConstraints1.gridy = 0;
		add(new JLabel("Instrument mode"),	gridBagConstraints1);

		gridBagConstraints1.gridy++;
		modeCombo = new JComboBox( new InstrumentModeComboModel( this ) );
		add(modeCombo, gridBagConstraints1);
		modeCombo.setToolTipText("Instruments are defined by PROGRAM CHANGE MESSAGES or by MIDI CHANNEL");
		
		// Sync state
		refreshState();
	}

	public final void refreshState() {
		// A wrapper target gets no delay and no mode, a cable gets a delay but no mode, and any
		// other target gets both.
		boolean isUnknown = connection instanceof MidiDeviceWrapper;
		boolean isCable = connection instanceof MidiCable;
		delayField.setEnabled(!isUnknown);
		delayField.setValue(connection.getPosition());
		modeCombo.setEnabled(!isUnknown && !isCable);
		modeCombo.repaint();
	}

	@Override
	public final void valueChanged(NumericField delayField) {
		// The value is written before the tables refresh so that they show the new delay.
		connection.setPosition( delayField.getLongValue() );
		view.refreshTables();
	}

	@Override
	public final void valueCommitted() {
	}

	private MainFrame getDialogs() {
		return dialogs;
	}
	
}
