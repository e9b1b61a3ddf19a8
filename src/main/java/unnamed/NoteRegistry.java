/*
 * Keeps at most one PercChannelVolume per MIDI connection and channel, storing each connection's
 * entries in a 16-slot array indexed by channel number. Callers obtain entries lazily through
 * getOrCreateNote and drop them with removeNote. shiftNotes and transposePercchannels add an
 * offset to every stored entry's volume and collect the targets that entry reports. The Tune given
 * at construction supplies the logger and theme settings.
 */
package unnamed;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Keeps one PercChannelVolume per connection and channel, in a 16-slot array for each
 * MidiDeviceConnection.
 */
public class NoteRegistry {

	public Map<MidiDeviceConnection, PercChannelVolume[]> noteArrays;
	public Tune tune;

	public NoteRegistry(Tune t) {
		noteArrays = new HashMap();
		tune = t;
	}

	/**
	 * The first request for a connection allocates its 16-slot array, and the first request for a
	 * channel creates the entry with the target's volume. Later calls return the same entry and
	 * ignore the target's volume. A channel outside 0 to 15 throws ArrayIndexOutOfBoundsException.
	 */
	public final PercChannelVolume getOrCreateNote(final MidiTarget pitchPcn) {
		MidiDeviceConnection midiCon = pitchPcn.getMidiConnection();
		int ch = pitchPcn.getChannelNumber();
		int initVolume = pitchPcn.getVolume();
		PercChannelVolume[] noteArr = noteArrays.get(midiCon);
		if (noteArr == null) {
			noteArr = new PercChannelVolume[16];
			noteArrays.put(midiCon, noteArr);
		}
		PercChannelVolume pNote = noteArr[ch];
		if (pNote == null) {
			pNote = new PercChannelVolume(midiCon, ch, this, initVolume);
			noteArr[ch] = pNote;
		}

		return pNote;
	}

	/**
	 * Shifts the volume of every registered percussion channel by offset and returns the targets of
	 * those channels; their volume now follows the channel.
	 */
	public final List transposePercchannels(final int offset) {
		List moved = new ArrayList();
		for (PercChannelVolume[] noteArr : noteArrays.values()) {
			for (PercChannelVolume note : noteArr) {
				if (note != null) {
					note.setVolume(note.getVolume() + offset, null);
					moved.addAll(note.getTargets());
				}
			}
		}
		return moved;
	}

	private Context getSettings() {
		return tune.getThemeSettings();
	}

	/**
	 * Visits every non-null slot of every connection in map iteration order, passing each entry to
	 * emitters.entryFor.
	 */
	private void forEachNote(final EmitterList emitters) {
		Iterator arrItr = noteArrays.keySet().iterator();
		while (arrItr.hasNext()) {
			MidiDeviceConnection con = (MidiDeviceConnection) arrItr.next();
			PercChannelVolume[] noteArr = noteArrays.get(con);
			PercChannelVolume[] notes = noteArr;
			int length = noteArr.length;
			for (int i = 0; i < length; i++) {
				PercChannelVolume actNote = notes[i];
				if (actNote != null) {
					emitters.entryFor(actNote);
				}
			}

		}
	}

	/**
	 * Only the slot is cleared; the connection's array stays in the map even when all of its slots
	 * are empty. A connection with no array throws a NullPointerException.
	 */
	public final void removeNote(final PercChannelVolume note) {
		PercChannelVolume noteArr[] = noteArrays.get(note.midiConnection);

		noteArr[note.channel] = null;
		System.out.println("Removed " + note);
	}

	public final Tune getTune() {
		return tune;
	}

	public final void printNotes(int idt) {
		Iterator keyItr = noteArrays.keySet().iterator();
		while (keyItr.hasNext()) {
			MidiDeviceConnection key = (MidiDeviceConnection) keyItr.next();
			System.out.println(DebugUtil.spaces(0) + key);
			PercChannelVolume arr[] = noteArrays.get(key);
			for (int i = 0; i < arr.length; i++) {
				if (arr[i] != null) {
					System.out.println(DebugUtil.spaces(3) + arr[i]);
				}
			}
		}
	}

	public final Logger getLogger() {
		return tune.getLogger();
	}

	public final Map getNoteMap() {
		return noteArrays;
	}

	/**
	 * Does the same work as transposePercchannels but reads the volume and targets fields
	 * directly. Example: a diff of -2 moves a volume of 10 to 8 and adds that entry's targets to
	 * the list. A target reported by several entries appears once for each of them.
	 */
	public final List shiftNotes(int diff) {
		List targets = new ArrayList();
		Iterator keyItr = noteArrays.keySet().iterator();
		while (keyItr.hasNext()) {
			MidiDeviceConnection key = (MidiDeviceConnection) keyItr.next();
			PercChannelVolume arr[] = noteArrays.get(key);
			for (int i = 0; i < arr.length; i++) {
				if (arr[i] != null) {
					PercChannelVolume note = arr[i];
					note.setVolume(note.volume + diff, null);
					targets.addAll(note.targets);
				}
			}

		}

		return targets;
	}

	/**
	 * Leaves tune null, so getTune returns null and getLogger and getSettings throw until a
	 * Tune-based registry is used.
	 */
	public NoteRegistry() {
		noteArrays = new HashMap();
	}

	private static void configureLogging() {
		try {
			PrintStream out = System.out;
			Level all = Level.ALL;
			Level info = Level.INFO;
			Level warning = Level.WARNING;
			Level fine = Level.FINE;
		} catch (SecurityException se) {
		}
	}
}
