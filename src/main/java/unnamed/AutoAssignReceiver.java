/*
 * Binds incoming MIDI input to whatever the application has selected while a learn mode is active.
 * A control-change that arrives while MidiPort.controlSet is non-null maps its channel and
 * controller number to that control through the port's MidiStateReceiver. A note-on attaches its
 * device name, channel and note as a RemoteMidiTrigger to the workbench's selected event. Each
 * binding creates the state receiver on first use, makes it the port's saved receiver and turns
 * remote mode off. Meta and SysEx messages are only logged.
 */
package unnamed;

import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.Receiver;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.SysexMessage;

final class AutoAssignReceiver implements Receiver {

	private ItemGridPanel helper;
	private MidiPort track;

	AutoAssignReceiver(MidiPort port) {
		track = port;
	}

	private static Workbench getWorkbench() {
		return MidiPort.getListener();
	}

	private Session getStatus() {
		return helper.app.getSession().getSession();
	}

	@Override
	public final void close() {
		// nothing to do
	}

	@Override
	public final void send(MidiMessage message, long timeStamp) {

		if (message instanceof ShortMessage) {

			ShortMessage sm = (ShortMessage) message;
			// Controller messages are bound only while a control is pending; otherwise they fall
			// through and are ignored.
			if (MidiPort.controlSet != null && sm.getCommand() == ShortMessage.CONTROL_CHANGE) {

				// we got a controller when a control was selected
				DebugUtil.log("AutoAssignReceiver CONTROLLER: " + MidiFormatter.messageToString(message));

				if (track.stateReceiver == null) {
					track.stateReceiver = new MidiStateReceiver(track);
				}

				track.stateReceiver.setSlider(sm.getChannel(), sm.getData1(), MidiPort.controlSet);
				track.savedReceiver = track.stateReceiver;
				// Clearing the pending control makes the next controller message go unbound, so
				// one assignment happens per selection.
				MidiPort.controlSet = null;
				MidiPort.setRemoteMode(false);

			}

			else if (sm.getCommand() == ShortMessage.NOTE_ON) {

				// we got a note on: bind it to the selected event
				int id = sm.getChannel();
				int val = sm.getData1();

				Workbench workbench = getWorkbench();
				RemoteMidiTrigger trigger = new RemoteMidiTrigger(track.deviceInfo.getName(), id, val);
				StateRampEvent event = workbench.getSelectedEvent();

				if (event != null) {
					event.setRemoteMidiTrigger(trigger);
					EventTableController a = workbench.getEventTable();
					a.tableModel.fireTableDataChanged();
				}
				// With no selected event the note is dropped and learn mode simply ends.
				if (event == null) {
					MidiPort.setRemoteMode(false);
				} else {
					if (track.stateReceiver == null) {
						track.stateReceiver = new MidiStateReceiver(track);
					}
					track.stateReceiver.addNoteEvent(event);
					track.savedReceiver = track.stateReceiver;
					track.suspended = true;
					MidiPort.setRemoteMode(false);
				}
			}

		}

		if (message instanceof MetaMessage) {
			MetaMessage m = (MetaMessage) message;
			DebugUtil.log("AutoAssignReceiver.send. meta: " + m + ", t: " + timeStamp);
		}
		if (message instanceof SysexMessage) {
			SysexMessage s = (SysexMessage) message;
			DebugUtil.log("AutoAssignReceiver.send. sys: " + s + ", t: " + timeStamp);
		}
	}

}
