/*
 * Fixed device description with constant name, vendor, description and version strings.
 */
package unnamed;

import javax.sound.midi.MidiDevice;

public final class MuInfo extends MidiDevice.Info {

	public MuInfo() {
		super("MuInfo", "Example Audio Ltd", "Our info", "v.0.1");
	}
}
