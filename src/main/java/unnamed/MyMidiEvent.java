/*
 * Wraps a MIDI message as an event tagged with an integer status code, the GenStream it belongs to
 * and an EventState. Subclasses fill in the message and the status. toString uses the status to
 * pick a label and decide which data bytes to print. The tick is read and moved through
 * synchronized helpers.
 */
package unnamed;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.ShortMessage;

/**
 * Basic class for stream messages
 */
public class MyMidiEvent extends MidiEvent {

	private static int STATUS_UNDEFINED = 0, STATUS_NOTE_ON = 1, STATUS_NOTE_OFF = 2,
			STATUS_TEMPO_CHANGE = 3, STATUS_STOP = 4, STATUS_PROGRAM_CHANGE = 5,
			STATUS_CONTROL_CHANGE = 6, STATUS_RESERVED_7 = 7,
			STATUS_RESERVED_8 = 8, STATUS_PLAYER_END = 9;

	/**
	 * Codes read by toString: 0 undefined, 1 note on, 2 note off, 3 tempo change, 4 stop, 5
	 * program change, 6 control change, 9 player end; any other value goes to
	 * DebugUtil.stopWithMessage.
	 */
	protected int status;
	private GenStream owner;
	EventState state;

	/**
	 * Starts at tick 0 with status 0 and state UNDEF until a subclass fills it in.
	 */
	MyMidiEvent(MidiMessage msg, GenStream forStream) {
		super(msg, 0L);
		status = 0;
		owner = forStream;
		state = EventState.UNDEF;
	}

	private GenStream getOwner() {
		return owner;
	}

	private synchronized int getStatus() {
		return status;
	}

	final EventState getState() {
		return state;
	}

	final void setState(EventState state) {
		this.state = state;
	}

	@Override
	public String toString() {
		String as = "";
		String more = "";
		MidiMessage message = getMessage();
		ShortMessage aShortMessage = null;
		if (message instanceof ShortMessage)
			aShortMessage = (ShortMessage)message;
		switch(status) {
		case 0:
			as = "UNDEFINED";
			break;
		case 1:
			as = "NOTE_ON";
			// Note events show the first data byte through Interval.nameOf and the second byte as
			// a number.
			more = new StringBuilder(String.valueOf(Interval.nameOf(aShortMessage.getData1()))).append(" ").append(aShortMessage.getData2()).toString();
			break;
		case 2:
			as = "NOTE_OFF";
			more = new StringBuilder(String.valueOf(Interval.nameOf(aShortMessage.getData1()))).append(" ").append(aShortMessage.getData2()).toString();
			break;
		case 3:
			as = "TEMPO_CHANGE";
			break;
		case 4:
			as = "STOP";
			break;
		case 5:
			as = "MY_PROGRAM_CHANGE";
			break;
		case 6:
			as = "MY_CONTROL_CHANGE";
			more = new StringBuilder(String.valueOf(aShortMessage.getData1())).append(" ").append(aShortMessage.getData2()).toString();
			break;
		case 9:
			as = "PLAYER_END";
			more = new StringBuilder(String.valueOf(aShortMessage.getData1())).append(" ").append(aShortMessage.getData2()).toString();
			break;
		default:
			DebugUtil.stopWithMessage(new StringBuilder("unknown myStatus: ").append(status).toString());
			break;
		}
		// The channel suffix follows any ShortMessage whatever the status, so a note on at tick
		// 480 on channel 2 reads NOTE_ON <pitch name> 100, ch 2 at tick 480.
		if (aShortMessage != null)
			more = new StringBuilder(String.valueOf(more)).append(", ch ").append(aShortMessage.getChannel()).toString();
		return new StringBuilder(String.valueOf(as)).append(" ").append(more).append(" at tick ").append(getTick()).toString();
	}

	private void setStatus(int i) {
		status = i;
	}

	/**
	 * Turns the event into a stop marker at the given tick after calling DebugUtil.stop.
	 */
	private synchronized void stopAt(long nextStep) {
		DebugUtil.stop();
		status = STATUS_STOP;
		setTick(nextStep);
	}

	final synchronized long currentTick() {
		return getTick();
	}

	final synchronized void seekTo(long seektick) {
		setTick(seektick);
	}

	private static void printSample() {
		ShortMessage msm = new ShortMessage();
		try {
			msm.setMessage(ShortMessage.PROGRAM_CHANGE, 15, 0, -1);
			System.out.println(MidiFormatter.messageToString((MidiMessage) msm));
		} catch (InvalidMidiDataException e) {
			System.out.println(e.getMessage());
		}
	}
}
