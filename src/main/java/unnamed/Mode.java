/*
 * Defines seven mode constants, each identified by its semitone offset and listed in order from
 * major through Locrian. Names sit in a 12-slot array indexed by that offset, and toString reads
 * NAMES[semitones]. fromIndex picks a mode by its position in the list, and fromSemitones searches
 * by offset.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class Mode {
	public int semitones;
	
	private Mode(int semitones) {
		super();
		this.semitones = semitones;
	}
	
	public final String toString() {
		return NAMES[semitones];
	}
	
	public final int getSemitones() {
		return semitones;
	}
	
	public static final Mode MAJOR = new Mode(0);
	private static Mode DORIAN = new Mode(2);
	private static Mode PHRYGIAN = new Mode(4);
	private static Mode LYDIAN = new Mode(5);
	private static Mode MIXOLYDIAN = new Mode(7);
	public static final Mode MINOR = new Mode(9);
	private static Mode LOCRIAN = new Mode(11);
	
	private static String[] NAMES;
	/**
	 * Static fields and blocks run in textual order, so every constant already exists when the
	 * blocks below add it.
	 */
	private static List MODES = new ArrayList();
	
	static {
		MODES.add(MAJOR);
		MODES.add(DORIAN);
		MODES.add(PHRYGIAN);
		MODES.add(LYDIAN);
		MODES.add(MIXOLYDIAN);
		MODES.add(MINOR);
		MODES.add(LOCRIAN);
	}
	
	static {
		NAMES = new String[12];
		NAMES[0] = "Major";
		NAMES[2] = "Dorian";
		NAMES[4] = "Frygrian";
		NAMES[5] = "Lydian";
		NAMES[7] = "Mixolydian";
		NAMES[9] = "Minor";
		NAMES[11] = "Locrian";
	}
	
	public static List values() {
		return MODES;
	}
	
	public static Mode fromIndex(int index) {
		return (Mode) MODES.get(index);
	}
	
	public static Mode fromSemitones(int semitones) {
		for (Iterator i = MODES.iterator(); i.hasNext();) {
			Mode mode = (Mode) i.next();
			if (mode.semitones == semitones) {
				return mode;
			}
		}
		// An offset that has no mode, such as 1 or 3, returns null.
		return null;
	}
}
