package unnamed;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.sound.midi.MidiMessage;
import javax.sound.midi.Receiver;
import javax.sound.midi.ShortMessage;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The midi-monitor displays the messages received from the selected device.
 */
public final class MidiMonitorPanel extends JPanel implements ActionListener, Receiver {

	private static final long serialVersionUID = -94922349621475648L;
	private JComboBox deviceCombo;
	private JButton updateButton;
	private JCheckBox showClockCheckBox;
	private JTextField messageField;
	private MidiPort selectedDevice;
	private int pendingIndex;
	private long messageCount = 0;
	private int maxMessageLength = 0;

	public MidiMonitorPanel() {
		super(true);
		setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		setLayout(new GridBagLayout() );
		GridBagConstraints cc = new GridBagConstraints();
		// ComboBox with device-list:
		cc.weightx = .1;
		cc.weighty = .1;
		cc.gridx = 0;
		cc.gridy = 0;
		cc.insets = new Insets(0,0,5,5);
		cc.anchor = GridBagConstraints.NORTHWEST;
		cc.fill = GridBagConstraints.NONE;
		add(new JLabel("Device: "), cc);
		updateButton = new JButton("Update list");
		cc.gridx = 2;
		cc.gridy = 0;
		cc.insets = new Insets(0,0,5,0);
		// The listener keeps this same constraints object; refreshDeviceList resets every field it
		// uses, so the values left over here do not affect the combo's placement.
		updateButton.addActionListener(new UpdateListListener(this,this,cc));
		add(updateButton, cc);
		showClockCheckBox = new JCheckBox("Show clock events");
		cc.gridx = 1;
		cc.gridy = 1;
		cc.gridwidth = GridBagConstraints.REMAINDER;
		cc.fill = GridBagConstraints.HORIZONTAL;
		cc.insets = new Insets(0, 0, 5, 0);
		add(showClockCheckBox, cc);
		cc.gridx = 0;
		cc.gridy = 2;
		cc.insets = new Insets(0, 0, 400, 2);
		cc.fill = GridBagConstraints.VERTICAL;
		add(new JLabel("Message: "), cc);
		messageField = new JTextField();
		messageField.setColumns(38);
		messageField.setEditable(false);
		cc.gridx++;
		cc.gridwidth = GridBagConstraints.REMAINDER;
		cc.fill = GridBagConstraints.BOTH;
		add(messageField, cc);
		messageField.setText("Messages are displayed here as they are received.");
		// Called last, after the other components have been added.
		refreshDeviceList(cc);
	}

	final void refreshDeviceList(GridBagConstraints cc) {
		// remove the combobox if it exists:
		if (deviceCombo != null) {
			remove(deviceCombo);
		}
		// list up current devices and fill comboboxmodel with this:
		MidiPort[] devices = MidiPort.getAll();
		// A new combo replaces the old one on each refresh, placed at column 1, row 0.
		deviceCombo = new JComboBox(devices);
		cc.gridx = 1;
		cc.gridy = 0;
		cc.gridwidth = 1;
		cc.fill = GridBagConstraints.NONE;
		cc.insets = new Insets(0,0,0,0);
		add(deviceCombo, cc);
		// de-register receiver from previously selected device
		if (selectedDevice != null) {
			selectedDevice.resetReceiver();
		}
		// If any device was found, register this as
		// the receiver of the first one:
		if (devices.length > 0) {
			MidiPort p = devices[0];
			deviceCombo.setSelectedItem(p);
			p.setReceiver(this, false);
			selectedDevice = p;
		}
		// Added after setSelectedItem so the initial selection does not fire actionPerformed and
		// register the receiver twice.
		deviceCombo.addActionListener(this);
	}
	
	@Override
	public final void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		if (source == deviceCombo) {
			// De-register midi monitor from the previously selected device
			if (selectedDevice != null) {
				selectedDevice.resetReceiver();
			}
			// Get new device and register midimonitor on it
			MidiPort newDevice = (MidiPort) deviceCombo.getSelectedItem();
			newDevice.setReceiver(this, false);
			selectedDevice = newDevice;
			// Message numbering restarts for each newly selected device.
			messageCount = 0;
		}
	}

	@Override
	public final void close() {
	}

	/**
	 * Overrides send to set the text in the {@link MidiMonitorPanel#messageField}.
	 */
	@Override
	public final void send(MidiMessage message, long timeStamp) {
		// Only show clock-events if showClockCheckBox is checked
		if (showClockCheckBox.isSelected() || message.getStatus() != ShortMessage.TIMING_CLOCK) {
			String s = new StringBuilder()
					.append(messageCount++)
					.append(": ")
					.append(MidiFormatter.messageToString(message))
					.toString();
			maxMessageLength = Math.max(maxMessageLength, s.length());
			messageField.setText(s);
		}
	}
	
	private static void reset() {
	}

}
