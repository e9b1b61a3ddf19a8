/*
 * Combo-box model that lists MIDI output devices and opens the chosen one for its owning panel.
 * The constructor probes the devices once and keeps their info objects. Selecting an item writes
 * the device info and a fresh receiver into the owner's fields. It then calls the owner's
 * refreshControls, so the note button follows whether a receiver is present.
 */
package unnamed;

import java.util.ArrayList;

import javax.sound.midi.MidiDevice;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.MidiUnavailableException;
import javax.sound.midi.Receiver;
import javax.swing.ComboBoxModel;
import javax.swing.event.ListDataListener;

final class MidiDeviceModel implements ComboBoxModel
{
	private RemoteControlPanel owner;
	private ArrayList devices;
	private ArrayList listeners;
	private MidiDevice openDevice;

	MidiDeviceModel(RemoteControlPanel remoteControlPanel)
	{
		this.owner=remoteControlPanel;
		devices = new ArrayList();
		listeners=new ArrayList();
		// A device is listed only if getReceiver returns non-null without throwing; a
		// MidiUnavailableException skips that device silently.
		for(MidiDevice.Info info:MidiSystem.getMidiDeviceInfo())
		{
			MidiDevice dev;
			try
			{
				dev = MidiSystem.getMidiDevice(info);
				Receiver rec=dev.getReceiver();
				if(rec!=null)
					devices.add(info);
			}
			catch (MidiUnavailableException e)
			{
			}
		}
	}

	public final int getSize()
	{
		return devices.size();
	}

	public final Object getElementAt(int index)
	{
		return devices.get(index);
	}

	public final void addListDataListener(ListDataListener l)
	{
		listeners.add(l);
		
	}

	public final void removeListDataListener(ListDataListener l)
	{
		listeners.remove(l);
		
	}

	public final void setSelectedItem(Object anItem)
	{
		owner.selectedDevice =(MidiDevice.Info)anItem;
		// The previous receiver and device are closed before the new device is opened, so only one is held at
		// a time. Any failure leaves receiver null, which disables the note button.
		if(owner.receiver!=null)
		{
			owner.receiver.close();
			owner.receiver=null;
		}
		if(openDevice!=null)
		{
			openDevice.close();
			openDevice=null;
		}
		try
		{
			// openDevice is assigned only after open succeeds, so a failed open leaves nothing for
			// the next selection to close.
			MidiDevice dev = MidiSystem.getMidiDevice(owner.selectedDevice);
			dev.open();
			openDevice=dev;
			owner.receiver=dev.getReceiver();
		}
		catch(Exception ex){}
		owner.refreshControls();
	}

	public final Object getSelectedItem()
	{
		return owner.selectedDevice;
	}
	
}
