/*
 * Fixed name, vendor, description and version that VirtualMidiDevice reports for itself.
 */
package unnamed;

import javax.sound.midi.MidiDevice;

final class VirtualDeviceInfo extends MidiDevice.Info
{
	private VirtualMidiDevice owner;
	public VirtualDeviceInfo(VirtualMidiDevice owner)
	{
		super("MVO Midi controler", "Example Audio", "A MVO midi controller", "1.0");
	}
}
