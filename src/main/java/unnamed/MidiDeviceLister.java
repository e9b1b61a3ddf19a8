/*
 * Lists the installed MIDI devices by name and, for each one that is an AudioSynthesizer, prints
 * its maximum polyphony, latency and every available instrument numbered from 0. Failures for one
 * device are caught inside the loop, so listing carries on with the next.
 */
package unnamed;

import com.sun.media.sound.AudioSynthesizer;

import javax.sound.midi.Instrument;
import javax.sound.midi.MidiDevice;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.MidiUnavailableException;

public final class MidiDeviceLister {

	/**
	 * Prints the name of every MIDI device and, for audio synthesizers, their
	 * polyphony, latency and available instruments.
	 * 
	 * @see AudioSynthesizer
	 * 
	 * @see MidiSystem
	 */
	private static void listMidiDevices() {
		MidiDevice.Info[] infoList = MidiSystem.getMidiDeviceInfo();

		MidiDevice device;

		AudioSynthesizer synth;

		for (MidiDevice.Info info : infoList) {
			try {
				System.out.println("name: " + info.getName());

				// Obtaining the device can throw MidiUnavailableException, in which case only its
				// name line is printed.
				if ((device = MidiSystem.getMidiDevice(info)) instanceof AudioSynthesizer) {

					synth = (AudioSynthesizer) device;
					System.out.println("Is AudioSynth:" + info.getName()
							+ ", maxPoly=" + synth.getMaxPolyphony()
							+ ", latency=" + synth.getLatency());
					int count = 0;

					for (Instrument inst : synth.getAvailableInstruments()) {
						System.out.println((count++) + ":" + inst.getName());
					}
				}
			}

			catch (ClassCastException e) {
				System.out.println("Oupps!");

			}

			catch (MidiUnavailableException ex) {
			}
		}
	}
}
