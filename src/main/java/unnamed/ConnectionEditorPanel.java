/*
 * Shows one MidiDeviceConnection as a four-column row of labels and a cable combo, with a button
 * strip below that opens the instrument-map dialog or the mapped-channels dialog. The cable
 * combo's model reads and writes the selected cable through this panel's connection field, so the
 * panel and CableListModel share that connection. The mapped-channels dialog writes the chosen
 * channels back into the connection's distributor only when the user presses OK.
 */
package unnamed;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Editor row for one MidiDeviceConnection: name, cable choice, bus and remote labels, plus buttons that
 * open the mapped-channel and instrument-map dialogs.
 */
public final class ConnectionEditorPanel extends JPanel implements ActionListener {

	private JComboBox cableCombo;
	MidiDeviceConnection connection;
	private JButton instrumentMapButton;
	private MainFrame dialogs;
	private JButton mappedChannelsButton;

	public ConnectionEditorPanel(MidiDeviceConnection connection, List cables, MainFrame dialogs ) {
		super();
		
		MidiDeviceConnection con = connection;
		this.connection = con;
		this.dialogs = dialogs;
		// The layout must be built first because the warning below uses cableCombo as its dialog
		// parent, and cableCombo is only created in buildLayout.
		buildLayout(con, cables);
		// A connection whose connector is a DirectConnection needs no cable, so the empty-list
		// warning appears only for the others. The warning does not stop construction.
		if ( ! (connection.connector instanceof DirectConnection) ){
			if ( cables.size() == 0 ) {
				dialogs.showFormattedMessage( cableCombo, 
											  "No cables available.\n" +
											  "Check the lower table in this view for items of type" +
											  "\"?\" or \"Direct\" that can be used as cables.\n" +
											  "Check the manual for further details.",
						"No cables available", false );
				
			}
		}
	}

	/** Called by constructor */
	private void buildLayout(final MidiDeviceConnection connection, List cables) {
		setLayout(new GridBagLayout());
		GridBagConstraints gridBagConstraints1;
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.weightx = 10.0;
		gridBagConstraints1.insets = new Insets(5, 5, 5, 5);
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.gridx = 0;
		add(new JLabel("Name"), gridBagConstraints1);
		gridBagConstraints1.gridy++;
		add(new JLabel( connection.toString() ), gridBagConstraints1);

		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.gridx++;
		add(new JLabel("Cable"), gridBagConstraints1);
		cableCombo = new JComboBox( new CableListModel( this, cables ) );
		// A direct connector stays fixed, so its combo is shown but disabled.
		cableCombo.setEnabled( ! (connection.connector instanceof DirectConnection) );
		gridBagConstraints1.gridy++;
		add( cableCombo, gridBagConstraints1);
		
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.gridx++;
		add(new JLabel("Bus"), gridBagConstraints1);
		gridBagConstraints1.gridy++;
		add(new JLabel(connection.bus), gridBagConstraints1);
		
		gridBagConstraints1.gridx++;
		gridBagConstraints1.gridy = 0;
		add(new JLabel("Remote"), gridBagConstraints1);
		gridBagConstraints1.gridy++;
		add(new JLabel(connection.destination.toString() ), gridBagConstraints1);
		
		// After the Remote column gridy is 1, so the increment puts the button strip on row 2,
		// where it spans all four columns, 0 to 3.
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy++;
		gridBagConstraints1.gridwidth = 4;
 		JPanel panel = new JPanel();
		add(panel, gridBagConstraints1);
		mappedChannelsButton = new JButton( "Mapped Channels" );
		mappedChannelsButton.addActionListener( this );
		instrumentMapButton = new JButton("Instrument map");
		instrumentMapButton.addActionListener(this);
		panel.add( mappedChannelsButton );
		panel.add(instrumentMapButton);
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		Object o = e.getSource();
		String title;
		// Both buttons share this listener, and the event source decides which dialog opens. Any
		// other source does nothing.
		if (o == instrumentMapButton) {
			title = "Instrument map properties of " + connection;
			InstrumentNamePanel instruments = new InstrumentNamePanel( connection );
			
			MainFrame.showPlainMessage(instrumentMapButton, instruments.panel, title);
		}
		else if (o == mappedChannelsButton) {
			showMappedChannels();
		}
	}

	private void showInstrumentMap() {
		String title = "Instrument map properties of " + connection;
		InstrumentNamePanel instruments = new InstrumentNamePanel( connection );
		MainFrame.showPlainMessage(instrumentMapButton, instruments.panel, title);
	}
	
	private MainFrame getDialogs() {
		return dialogs;
	}

	private void showMappedChannels() {
		ChannelMapPanel map = new ChannelMapPanel( connection );
		String title = "Set mapped channels";
		int result = JOptionPane.showConfirmDialog( mappedChannelsButton,
				                                    map,
				                                    title, 
				                                    JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE );
		switch (result) {
		case JOptionPane.OK_OPTION :
			// There is one checkbox per MIDI channel, 0 to 15. Each selected box sets the matching
			// percussionChannels entry to true, and each cleared box sets it to false.
			for (int i = 0; i < 16; i++) {
				connection.distributor.percussionChannels[i] = 
					map.channelBoxes[i].isSelected();
			}
			break;
		// Cancel, or closing the window, leaves percussionChannels untouched.
		case JOptionPane.CANCEL_OPTION :
		case JOptionPane.CLOSED_OPTION :
			break;
		}

	}
	
}
