/*
 * Two 16-by-128 tables, indexed by MIDI channel and then by controller number or pitch, hold what
 * each incoming message should drive. MidiPort fills them through setSlider and addNoteEvent and
 * clears notes directly. send looks up the cell for each short message and does nothing when it is
 * empty. Meta and system-exclusive messages are only logged.
 */
package unnamed;

import java.util.Arrays;

import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.Receiver;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.SysexMessage;

/** MidiStateReceiver routes incoming control changes to the registered sliders
 and note-on messages to the registered state events.*/
public final class MidiStateReceiver implements Receiver
{
	StateRampEvent[][] noteEvents;
	SliderController[][] sliders;
	private MidiPort owner;

	public MidiStateReceiver(MidiPort owner)
	{
		this.owner=owner;
		sliders= new SliderController[16][];
		for(int i=0;i<16;i++)
			sliders[i]=new SliderController[128];
		noteEvents=new StateRampEvent[16][];
		for(int i=0;i<16;i++)
			noteEvents[i]=new StateRampEvent[128];
	}

	
	public final String toString()
	{
		return "SMReceiver [sliders=" + Arrays.toString(sliders) + ", exCtrEvents=" + Arrays.toString(noteEvents) + ", socket=" + owner + "]";
	}


	private StateRampEvent getNoteEvent(int channel, int pitch)
	{
		return noteEvents[channel][pitch];
	}

	final boolean hasAnyNote()
	{
		for(StateRampEvent[] row:noteEvents)
			for(StateRampEvent cell:row)
				if(cell!=null)
					return true;
		return false;
	}

	final void setSlider(int midiChan,int midiCtrl, SliderController slider)
	{
		System.out.println("check this method");
		sliders[midiChan][midiCtrl]=slider;
	}

	/**
	 * A later event with the same remote channel and pitch replaces the earlier one. The channel
	 * must be 0–15 and the pitch 0–127, or the array access throws.
	 */
	public final void addNoteEvent(StateRampEvent ev2)
	{
		noteEvents[ev2.getRemoteMidiChannel()][ev2.getPitch()]=ev2;
	}

	final void clearSlider(int midiChan,int midiCtrl)
	{
		sliders[midiChan][midiCtrl]=null;
	}

	public final void close()
	{}

	public final void send(MidiMessage message, long timeStamp)
	{

		if(message instanceof ShortMessage)
		{
			ShortMessage sm=(ShortMessage)message;
			if(sm.getCommand()==ShortMessage.CONTROL_CHANGE)
			{
				SliderController slider=sliders[sm.getChannel()][sm.getData1()];
				if(slider!=null)
				{
					// Controller value 0–127 maps to 0.0–1.0; for example, 64 becomes about 0.504.
					float val=(float)sm.getData2()/127f;
					StateBlock state=slider.themeStateBlock;
					if(Math.abs(state.value-val)<MidiPort.channelCount)	// MidiPort.channelCount serves as the tolerance
					{
						slider.setWeight(val);
						System.out.println("SMReceiver.send, Fired new state value: "+val);
					}
				}
			}
			else if(((ShortMessage)message).getCommand()==ShortMessage.NOTE_ON)
			{
				int channel=sm.getChannel();
				int pitch=sm.getData1();
				StateRampEvent sch=this.noteEvents[channel][pitch];
				if(sch!=null)
				{
					sch.updateState();
				}
			}
		}
		if(message instanceof MetaMessage)
		{
			MetaMessage msg=(MetaMessage)(message);
			DebugUtil.log("SMReceiver.send. meta: "+msg+", t: "+timeStamp);
		}
		if(message instanceof SysexMessage)
		{
			SysexMessage msg=(SysexMessage)(message);
			DebugUtil.log("SMReceiver.send. sys: "+msg+", t: "+timeStamp);
		}
		
	}
	
}
