package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.sound.midi.MidiDevice;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.MidiUnavailableException;
import javax.sound.midi.Receiver;

/**
 * Action Listener class for Midi testing.
 * Class uses javax.sound.midi.MidiSystem 
 * to get a reference to the currently selected Midi device   
 * and sends a short Midi demo to its receiver.
 * Errors are written to the status log text area.
 *
 */
final class TestMidiListener implements ActionListener {
	private VirtualOrchestraApplet applet;

	TestMidiListener(VirtualOrchestraApplet applet) {
		this.applet = applet;
	}

	/** {@inheritDoc} */
	@Override
	public final void actionPerformed(ActionEvent e) {
		// The selected item is a MidiDevice.Info put in the box by init.
		MidiDevice.Info midiInfo = (MidiDevice.Info)applet.midiDeviceBox.getSelectedItem();
		try {
			// open playing device
			MidiDevice mdTest = MidiSystem.getMidiDevice(midiInfo);
			// Remembered so the close below only undoes an open made by this handler.
			boolean alreadyOpen = mdTest.isOpen();
			if (!alreadyOpen) {
				mdTest.open();
			}
			try {
				// send midi demo
				Receiver testReceiver = mdTest.getReceiver();
				try {
					MidiDeviceConnection.playDemo(testReceiver); 
				} finally {
					testReceiver.close();
				}
			} finally {
				// don't close in case it's already been opened elsewhere
				if (!alreadyOpen) {
					mdTest.close();
				}
			}
		} catch (MidiUnavailableException mue) {
			// Unavailable devices are reported only in the status log; nothing is thrown further.
			applet.log.append("\n" +mue.toString() );
		}
	}
}
