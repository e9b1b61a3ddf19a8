/*
 * Builds a vertical panel for composing one MIDI short message and sending it to a chosen output
 * connection. Below the title sits a combo of connection names, then steppers for command,
 * channel, data 1 and data 2, then the send controls. The send button reaches sendMessage through
 * SendMessageListener. sendMessage maps the combo's name back to a connection, builds the message
 * from the steppers' values and sends it.
 */
package unnamed;

import java.awt.Component;
import java.awt.Dimension;
import java.util.List;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.Receiver;
import javax.sound.midi.ShortMessage;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Lets the user manually create a ShortMessage from selected values, and send it
 * to one of the selected MidiConnections.
 */
public final class ShortMessagePanel extends JPanel {

	private static final long serialVersionUID = -2501663846587820600L;
	JComboBox connectionCombo;
	private ItemStepper commandField;
	private ItemStepper channelField;
	private ItemStepper data1Field;
	private ItemStepper data2Field;
	/**
	 * The receiver last obtained from the selected connection, replaced whenever the connection
	 * returns a different one.
	 */
	private Receiver receiver = null;
	Workbench midiManager;
	JCheckBox sendOnClickCheckBox;

	public ShortMessagePanel(Workbench midiManager) {
		super(true);
		this.midiManager = midiManager;
		setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		setLayout(new BoxLayout(this,BoxLayout.Y_AXIS));
		setAlignmentX(Component.LEFT_ALIGNMENT);
		JLabel titleLabel = new JLabel("Short Midi Message Generator");
		add(titleLabel);
		// Must run after the title is added, because it inserts the combo at child index 1.
		refreshConnections();
		// Each command value is paired by position with the description at the same index.
		int[] commands = new int[]{144,128,192,176,224,208,160};
		String[] descriptions = new String[]{" note on", " note off", " program change", " control change", " pitch bend", " channel pressure", " poly pressure"};
		commandField = new ItemStepper(this, "Command: ", commands, descriptions,0);
		add(commandField);
		int[] channels = new int[16];
		String[] channelLabels = new String[16];
		// Channel values are 0..15 but are labelled 1..16.
		for (int i=0; i<16; i++) {
			channels[i] = i;
			channelLabels[i] = Integer.toString(i+1);
		}
		channelField = new ItemStepper(this, "Channel: ", channels, channelLabels, 0);
		add(channelField);
		int[] datas = new int[128];
		String[] dataLabels = new String[128];
		for (int i=0; i<128; i++) {
			datas[i] = i;
			dataLabels[i] = Integer.toString(i);
		}
		data1Field = new ItemStepper(this, "Data 1: ", datas, dataLabels,76);
		add(data1Field);
		data2Field = new ItemStepper(this, "Data 2: ", datas, dataLabels,100);
		add(data2Field);
		JPanel sendPanel = new JPanel(true);
		sendPanel.setLayout(new BoxLayout(sendPanel,BoxLayout.Y_AXIS));
		sendPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
		JButton sendButton = new JButton("Send message");
		sendButton.addActionListener(new SendMessageListener(this));
		sendPanel.add(sendButton);
		JButton allNotesOff = new JButton("All notes off");
		allNotesOff.addActionListener(new SelectionListener(this));
		sendPanel.add(allNotesOff);
		sendOnClickCheckBox = new JCheckBox("Send on arrow clicks");
		sendPanel.add(sendOnClickCheckBox);
		add(sendPanel);
	}

	protected final Workbench getManager() {
		return midiManager;
	}

	/**
	 * Load a list of available MidiConnections into the combobox.
	 */
	private void refreshConnections() {
		if (connectionCombo != null) {
			remove(connectionCombo);
		}
		// Connections are shown by their describe() text, and sendMessage looks them up again by
		// that text, so the names need to be distinct to reach the intended connection.
		String[] connectionNames = new String[midiManager.midiOut2.connections.size()];
		int i = 0;
		for (MidiDeviceConnection connection : (List<MidiDeviceConnection>) midiManager.midiOut2.connections) {
			connectionNames[i++] = connection.describe();
		}
		connectionCombo = new JComboBox(connectionNames);
		connectionCombo.setAlignmentX(Component.LEFT_ALIGNMENT);
		connectionCombo.setMaximumSize(new Dimension(200,25));
		add(connectionCombo,1); // Insert right below the title label
	}

	
	/**
	 * Creates the message and sends it to the selected connection.
	 */
	final void sendMessage() {
		String selectedConnectionName = (String) connectionCombo.getSelectedItem();
		MidiDeviceConnection connection = midiManager.midiOut2.findConnectionByName(selectedConnectionName);
		DebugUtil.log(
				new StringBuilder("Send message. ")
				.append("MidiConnection: ").append(selectedConnectionName)
				.append(", ").append(commandField.labels[commandField.index])
				.append(", ").append(channelField.getValue())
				.append(", ").append(data1Field.getValue())
				.append(", ").append(data2Field.getValue())
				.toString()
				);
		Receiver r = connection.getReceiver();
		if (r != receiver) {
			receiver = r;
		}
		ShortMessage m = new ShortMessage();
		try {
			//                                   command, channel, data1, data2
			m.setMessage(commandField.getValue(), channelField.getValue(), data1Field.getValue(), data2Field.getValue());
		} catch (InvalidMidiDataException ex) {
			DebugUtil.log("Exception: " + ex);
		}
		// A timestamp of -1 tells the receiver that the message carries no timestamp.
		receiver.send(m, -1);
	}

	private static void reset() {
	}

}
