/*
 * Static registry of MIDI input ports, built once at class load by opening the devices and keeping
 * those that give a transmitter. Each port routes its transmitter to one receiver at a time. That
 * receiver is a state receiver that maps controllers to sliders and notes to state events, the
 * auto-assign receiver while remote mode is on, or the receiver last saved by setReceiver.
 * savedReceiver is what resetReceiver and leaving remote mode put back.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import javax.sound.midi.MidiDevice;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.MidiUnavailableException;
import javax.sound.midi.Receiver;
import javax.sound.midi.Transmitter;

/**
	MidiPort holds static methods for scanning the available hardware for MIDI devices with a transmitter.
	This is needed to enable remote control of MVO software.
*/
public final class MidiPort
{
	private static String noTransmitterMessage=".\nMake sure transmittors are switched on\nand physically connected before launcing MVO.\nYou might need to disconnect and reconnect the device in question.";
	private static StringBuffer messageBuffer;
	private static List<MidiPort> openDevices=new ArrayList<MidiPort>();
	private static List<MidiPort> pendingDevices=new ArrayList<MidiPort>();
	/**
	 * scanDevices runs here during static initialization, before deviceIndex's own initializer.
	 * The indexes it hands out therefore start from the default 0, and deviceIndex is then set
	 * back to 0.
	 */
	private static List<MidiPort> devices=scanDevices();
	// reset after the initial scan
	private static int deviceIndex=0;
	private static Thread thread;
	
	private static Workbench listener;
	MidiDevice.Info deviceInfo;
	private MidiDevice midiDevice;
	public Transmitter transmitter;
	public Session synth;

	Receiver savedReceiver;

	
	public MidiStateReceiver stateReceiver;

	
	boolean suspended=false;

	private int sequenceNumber;

	private AutoAssignReceiver remoteReceiver;

	
	private MidiPort(MidiDevice.Info info, MidiDevice md, Transmitter transmitter, int deviceIndex2)
	{
		this.deviceInfo=info;
		this.transmitter=transmitter;
	}
	
	/**
	 * Every device except the one whose info reads "Real Time Sequencer" is opened. Those with a
	 * transmitter stay open and become ports. Those without one are closed again unless they were
	 * already open before the scan. Devices that cannot be opened are left out.
	 */
	private static List<MidiPort> scanDevices()
	{
		MidiDevice.Info[] infos=MidiSystem.getMidiDeviceInfo();
		List<MidiPort> result= new ArrayList<MidiPort>();
		for(MidiDevice.Info info:infos)
			if(!info.toString().equals("Real Time Sequencer"))
			{
				try
				{
					MidiDevice midiDevice= MidiSystem.getMidiDevice(info);
					boolean openAtStart=midiDevice.isOpen();
					midiDevice.open();
					Transmitter t=null;
					try
					{
						t= midiDevice.getTransmitter();
					}
					catch (MidiUnavailableException e)
					{}
					if(t!=null)
					{
						MidiPort recording=new MidiPort(info,midiDevice,t,deviceIndex++);
						result.add(recording);
					}
					if(!openAtStart && t==null)
						midiDevice.close();//not added to result
				}
				catch (MidiUnavailableException e)
				{}
			}
		return result;
	}
	/**
	 * Compares the device info's toString with the given name and returns the first matching port,
	 * or null when no scanned port matches.
	 */
	public static MidiPort findByName(String infoName)
	{
		for(MidiPort dev:devices)
			if(dev.deviceInfo.toString().equals(infoName))
				return dev;
		return null;
	}
	public static MidiPort[] getAll()
	{
		// Returns a new array, so callers cannot change the registry's list through it.
		return devices.toArray(new MidiPort[devices.size()]);
	}
	/** Marks every port that has a state receiver as suspended
	 * and clears the note events of all its channels.
	 * */
	public static void clearAllNotes()
	{
		for(MidiPort dev:devices)
		{
			if(dev.stateReceiver!=null)
			{
				dev.suspended=true;
				for(int chan=0;chan<16;chan++)
					for(int note=0;note<128;note++)
						dev.stateReceiver.noteEvents[chan][note]=null;
			}
		}
	}
	private static void unusedVoid(){}
	
	private static String unusedString()
	{
		return null;
	}
	private static int unusedInt()
	{return 0;}

	public static void setListener(Workbench window)
	{
		listener = window;
	}

	public static Workbench getListener()
	{
		return listener;
	}

	/**
	Slider controller set used when mapping remote controls.
	*/
	static SliderController controlSet;
	static int channelCount=5;

	public final boolean equals(Object that)
	{
		MidiPort mdi=(MidiPort)that;
		return this.deviceInfo.equals(mdi.deviceInfo);
	}
	/**
	 * The break leaves only the inner loop, but found stays true, so the result is still correct.
	 */
	private boolean hasNotes()
	{
		
		if(stateReceiver==null)
			return false;
			boolean found=false;
			for(StateRampEvent[] evt:stateReceiver.noteEvents)
				for(StateRampEvent evt2:evt)
					if(evt2!=null){found=true;break;}//note ON
			if(found)
				return true;
		return false;
	}
	private boolean isSuspended()
	{
		return suspended;
	}
	public final String toString()
	{
		return this.deviceInfo.toString();
	}
	
	private void createReceiver()
	{
		stateReceiver=new MidiStateReceiver(this);
		setReceiver(stateReceiver, true);
	}
	/**
	 * The state receiver is created on first use and installed as the saved receiver, so later
	 * resets restore it.
	 */
	private void setSlider(int midiChan,int midiCtrl, SliderController slider)
	{
		if(stateReceiver==null)
		{
			stateReceiver=new MidiStateReceiver(this);
			setReceiver(stateReceiver, true);
		}
		stateReceiver.setSlider(midiChan,midiCtrl, slider);
	}
	public final void resetReceiver()
	{
		transmitter.setReceiver(savedReceiver);
	}
	/**
	 * With isWritable false the receiver is only installed for now, and resetReceiver or leaving
	 * remote mode brings back the previously saved one.
	 */
	public final void setReceiver(Receiver rc,boolean isWritable)
	{
		if(isWritable)
			savedReceiver=rc;
		transmitter.setReceiver(rc);
	}
	/**
	 * The auto-assign receiver is created once per port and reused on later switches; turning
	 * remote off reinstalls savedReceiver.
	 */
	private void setRemote(boolean value)
	{
		if(value)
		{
			if(remoteReceiver==null)
				remoteReceiver=new AutoAssignReceiver(this);
			transmitter.setReceiver(remoteReceiver);
		}
		else
			transmitter.setReceiver(savedReceiver);
	}
	private void clearSlider(int midiChan,int midiCtrl)
	{
		if(stateReceiver!=null)
			stateReceiver.sliders[midiChan][midiCtrl]=null;
	}
	/**
	Used in remote control mode to assign remote controllers to MIDI.
	*/
	public static void setControlSet(SliderController set)
	{
		MidiPort.controlSet=set;
	}

	final String getDeviceName()
	{
		return deviceInfo.getName();
	}
	/**
	 * Turning remote mode off also ends the assign mode shown on the main window's current view. Turning it on
	 * leaves that control as it is.
	 */
	public static void setRemoteMode(boolean value)
	{
		for(MidiPort port:devices)
		{
			port.setRemote(value);
		}
		if(!value)
		{
			MainFrame w=Environment.mainWindow;
			w.mainPanel.getCurrentView().setMidiAssignMode(false);
		}
	}

	public final void addNote(StateRampEvent ev2)
	{
		// The lazily created state receiver is installed on the transmitter here without being
		// stored in savedReceiver.
		if(stateReceiver==null)
		{
			stateReceiver=new MidiStateReceiver(this);
			transmitter.setReceiver((Receiver)stateReceiver);
		}
		stateReceiver.addNoteEvent(ev2);
	}
	
	
}
