/*
 * Adapts a javax.sound.midi MidiDevice to PlaybackTarget: names come from the device info, while
 * position and session are not kept, so the setters do nothing and the getters return 0, null and
 * DeviceType.Unknown.
 */
package unnamed;

import javax.sound.midi.MidiDevice;

public final class MidiDeviceWrapper implements PlaybackTarget
{
	public MidiDeviceWrapper(MidiDevice d)
	{
		device = d;
	}
	public final String toString()
	{
		return getDeviceInfo().getName();
	}
	public final MidiDevice.Info getDeviceInfo()
	{
		return device.getDeviceInfo();
	}
	public final MidiDevice getDevice()
	{
		return device;
	}
	public final void setPosition(long l)
	{

	}
	public final void setSession(ConnectorType session)
	{

	}
	public final ConnectorType getSession()
	{
		return null;
	}
	public final DeviceType getSettings()
	{
		return DeviceType.Unknown;

	}
	public final long getPosition()
	{
		return 0L;
	}
	public final String getName()
	{
		return device.getDeviceInfo().getName();
	}
	private static int instanceCount = 0;
	private int getIndex()
	{
		return index;
	}
	/**
	 * Numbers instances in creation order from 0, using the shared static counter.
	 */
	private int index = instanceCount++;
	public MidiDevice device;
}
