package unnamed;

import javax.sound.midi.MidiDevice;

import org.w3c.dom.Node;

/**
 * A MIDI output cable to a local device, used by remote connections. It has a delay but no
 * distribution mode of its own.
 */
public class MidiCable extends Endpoint implements PlaybackTarget
{
	public MidiCable(MidiDevice device_)
	{
		super(device_);
	}

	/**
	 * Reads the delay from the cable's XML node. A missing or non-numeric delay leaves 0.
	 */
	public MidiCable(MidiDevice device_, Node cableNode)
	{
		super(device_);
		try
		{
			this.delay = Long.parseLong(XmlUtil.getChild(cableNode, "delay").getTextContent());
		}
		catch (Exception dup)
		{
			System.out.println("Exception in MidiCable when reading delay-node");
		}
	}

	/** A cable has no distribution mode: it reads null and setting it is ignored. */
	@Override
	public final ConnectorType getSession()
	{
		return null;
	}

	@Override
	public final void setSession(ConnectorType session)
	{
	}

	@Override
	public final DeviceType getSettings()
	{
		return DeviceType.Cable;
	}

	@Override
	public final String getName()
	{
		return this.getDevice().getDeviceInfo().getName();
	}
}
