/*
 * Reusable event whose one ShortMessage is overwritten in place by each setter, which also records
 * the status code read by toString and moves the tick.
 */
package unnamed;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.ShortMessage;

public class ShortMidiEvent extends MyMidiEvent {

	private ShortMessage shortMessage;
	/**
	 * True when assertions are off for this class, so the program-change assert passes silently;
	 * with assertions on, an invalid message raises AssertionError with the exception text.
	 */
	private static boolean noAssertions;

	ShortMidiEvent(ShortMessageBuffer streamBufferToUse) {
		super(new ShortMessage(), streamBufferToUse);
		shortMessage = (ShortMessage) getMessage();
	}

	public final synchronized void  programChange(int midichannel, long tickTime, int pvalue) {
		status = 5;
		try {
			shortMessage.setMessage(ShortMessage.PROGRAM_CHANGE, midichannel, pvalue, 0);
		} catch (InvalidMidiDataException e) {
			assert noAssertions : e.toString();
		}
		setTick(tickTime);
	}

	public final synchronized void noteOn(int mchan, long tickpos, int pitchVal, int velocity) {
		// Velocity is clamped to 0..127 first: 140 is logged and becomes 127, and -5 becomes 0, so
		// a failing setMessage here points at the channel or the pitch.
		if (velocity < 0)
			velocity = 0;
		else if (velocity > 127) {
			DebugUtil.log(new StringBuilder("To high vel: ").append(velocity).toString());
			velocity = 127;
		}
		status = 1;
		try {
			shortMessage.setMessage(ShortMessage.NOTE_ON, mchan, pitchVal, velocity);
		} catch (InvalidMidiDataException imde) {
			DebugUtil.stopWithMessage(new StringBuilder(String.valueOf(imde.toString())).append(", note ").append(pitchVal).append(", vel ").append(velocity).toString());
		}
		setTick(tickpos);
	}

	public final synchronized void noteOff(int mchan, long tickpos, int pitchval, int velocity) {
		status = 2;
		try {
			shortMessage.setMessage(ShortMessage.NOTE_OFF, mchan, pitchval, velocity);
		} catch (InvalidMidiDataException imde) {
			DebugUtil.stopWithMessage(imde.toString());
		}
		setTick(tickpos);
	}

	private synchronized void controlChange(int mchan, long tick, int controller, int value) {
		status = 6;
		try {
			shortMessage.setMessage(ShortMessage.CONTROL_CHANGE, mchan, 7, value);
		} catch (InvalidMidiDataException imde) {
			System.out.println(imde);
			DebugUtil.stopWithMessage(imde.toString());
		}
		setTick(tick);
	}

	public final synchronized void setVolume(int mchan, long tick, int volume) {
		controlChange(mchan, tick, 7, volume);
	}

	private static void noop() {
	}

	/**
	 * Marks a player's end with status 9 by a note-off on pitch 0 at velocity 0, placed at tick
	 * dur.
	 */
	public final void endPlayer(long dur, int mchan) {
		status = 9;
		try {
			shortMessage.setMessage(ShortMessage.NOTE_OFF, mchan, 0, 0);
		} catch (InvalidMidiDataException imde) {
			DebugUtil.stopWithMessage(imde.toString());
		}
		setTick(dur);
	}

	static {
		noAssertions = !ShortMidiEvent.class.desiredAssertionStatus();
	}
}
