/*
 * Registers a single MuDevice with the Java Sound provider mechanism. getDeviceInfo returns a
 * one-element array holding that device's info object. getDevice answers only when passed that
 * same object by reference, and returns null for anything else, even an equal-valued Info.
 */
package unnamed;

import javax.sound.midi.MidiDevice;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.MidiUnavailableException;
import javax.sound.midi.spi.MidiDeviceProvider;

public final class MuDeviceProvider extends MidiDeviceProvider {

	private MuDevice device = new MuDevice();

	/**
	 * Prints every device MidiSystem reports along with its description, and tries to obtain each
	 * one, reporting any that throw MidiUnavailableException.
	 */
	private static void printDevices() {
		System.out.println("top");
		MuDeviceProvider deviceProvider = new MuDeviceProvider();

		for (MidiDevice.Info info : MidiSystem.getMidiDeviceInfo()) {
			System.out.println(info.toString() + "\n" + "   " + info.getDescription());
			try {
				MidiDevice dev = MidiSystem.getMidiDevice(info);
				dev.getDeviceInfo();
			} catch (MidiUnavailableException e) {
				System.out.println("Could not get device for info: " + info);
			}
		}
		System.out.println("bottom");
	}

	@Override
	public final MidiDevice getDevice(MidiDevice.Info arg0) {
		// impl for own device only
		if (arg0 == device.getDeviceInfo()) {
			return device;
		}
		else {
			return null;
		}
	}

	@Override
	public final MidiDevice.Info[] getDeviceInfo() {
		// impl for own device only
		System.out.println("MuDeviceprovider.getDeviceInfo, top");
		MidiDevice.Info[] infoA = new MidiDevice.Info[1];
		infoA[0] = device.getDeviceInfo();
		return infoA;
	}

	@Override
	public final boolean isDeviceSupported(javax.sound.midi.MidiDevice.Info arg0) {
		// Reference match on the device's own info; any other Info goes to the superclass check.
		if (arg0 == device.getDeviceInfo())
			return true;
		else
			return super.isDeviceSupported(arg0);
	}

}
