package unnamed;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.ShortMessage;
import javax.swing.JButton;

public final class ForkButtonListener implements ActionListener {
	private Workbench owner;
	JButton button;
	public ForkButtonListener(Workbench owner) {
		this.owner = owner;
		button = new JButton("Fork: A");
		button.addActionListener(this);
		
	}
	public final Component getComponent() {
		return button;
	}
	static final private long getDelayMillis() {return 2000;}
	/**
	 * Plays MIDI note 57 (an A) on channel 0 and holds it for two seconds on a thread of its own, so
	 * the event thread goes on. A timestamp of -1 sends at once. If the sleep is interrupted, no
	 * note-off is sent.
	 */
	public final void actionPerformed(ActionEvent arg0) {
		MidiDeviceConnection mc = getOutput();
		new Thread(() -> {
			try {
				ShortMessage highOn = new ShortMessage(ShortMessage.NOTE_ON, 57, 
						100); 
				// Replaces the message above with the same note on an explicit channel 0.
				highOn = new ShortMessage(ShortMessage.NOTE_ON, 0,
						57, 100);
				mc.getReceiver().send(highOn, -1);
				sleepMillis(getDelayMillis());
				ShortMessage highOff = new ShortMessage(ShortMessage.NOTE_OFF,
						  57, 100);
				mc.getReceiver().send(highOff, -1);
			}
			catch(InvalidMidiDataException ex) {return;
				}
			catch(InterruptedException ex) {
				return;
				
			}
		}).start();
		
	}
	private static void sleepMillis(final long ms) throws InterruptedException {
		Thread.sleep(ms);
	}
	private MidiDeviceConnection getOutput() {
		 return owner.midiOut2.defaultConnection;
		
	}
}
