/*
 * Models a key as a mode plus a stored root that holds the tonic minus mode.semitones (mod 12),
 * and answers scale-degree and spelling questions about pitches. getRoot adds the offset back, and
 * every constructor and setter assigns the mode before converting a pitch through degreeOf,
 * because degreeOf reads the current mode. Scale membership, generic pitches, toScale and
 * toAbsolutePitch all work from the stored root against the fixed SCALE_PATTERN, while isThird and
 * isFifth also use the mode offset. findBestTonality scores every root and mode against a track
 * and keeps the first result after sorting. writeXml and the Node constructor store and read back
 * the absolute root and the mode semitones.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ModalTonality {
	private static String TONALITY_TAG = "tonality";
	private static final String ROOT_TAG = "root";
	private static final String MODE_TAG = "mode";
	
	/**
	 * Twelve-entry semitone mask with seven set positions (0, 2, 4, 5, 7, 9, 11); every generic
	 * pitch check indexes it, so indexes must stay in 0 to 11. Each unset entry has a set entry
	 * directly below it, which isThird and isFifth rely on.
	 */
	private static boolean[] SCALE_PATTERN = new boolean[12];
	

	static {
		SCALE_PATTERN[0] = true;//1
		SCALE_PATTERN[1] = false;
		SCALE_PATTERN[2] = true;//2
		SCALE_PATTERN[3] = false;
		SCALE_PATTERN[4] = true;//3
		SCALE_PATTERN[5] = true;//4
		SCALE_PATTERN[6] = false;
		SCALE_PATTERN[7] = true;//5
		SCALE_PATTERN[8] = false;
		SCALE_PATTERN[9] = true;//6
		SCALE_PATTERN[10] = false;
		SCALE_PATTERN[11] = true;//7(8)
	}
	
	/**
	 * Builds one TonalityScore for each of the 12 roots times every Mode value, sorts them by
	 * TonalityScore's natural ordering and returns the tonality of the first; how "best" and ties
	 * are decided lives entirely in that ordering.
	 */
	public static ModalTonality findBestTonality(ScaleChordTrack track) {
		//make new tonality in each pitchclass and mode, choose best
		List scores = new ArrayList();
		for (int i = 0; i < 12; i++) {
			for (Iterator m = Mode.values().iterator(); m.hasNext();) {
				Mode mode = (Mode) m.next();
				ModalTonality tonality = new ModalTonality(new PitchClass(i), mode);
				TonalityScore score = new TonalityScore(tonality, track);
				scores.add(score);
	
			}
		}
		Collections.sort(scores);
		return ((TonalityScore) scores.get(0)).tonality;
	}
	
	/**
	 * Mode is assigned before degreeOf runs because degreeOf subtracts mode.semitones; the field
	 * initializer has already set the index-0 mode, which would give a different root if the order
	 * were swapped. Example: pitch 2 with a 9-semitone mode stores (2 + 12 - 9) % 12 = 5.
	 */
	public ModalTonality(PitchClass genericRoot, Mode mode) {
		super();
		this.mode = mode;
		root = degreeOf(genericRoot.getValue());
	}
	
	/**
	 * Removes the mode offset from an absolute pitch; the added 12 keeps the sum non-negative for
	 * any pitch not below semitones - 12.
	 */
	public int degreeOf(int absolutePitch) {
		return (absolutePitch + 12 - mode.semitones) % 12;
	}
	
	/**
	 * Major mode with stored root 0 from the field initializer.
	 */
	public ModalTonality() {
		mode = Mode.MAJOR;
	}
	
	public ModalTonality(ModalTonality tonality) {
		assert(tonality != null);
		mode = tonality.mode;
		root = tonality.root;
	}
	
	/**
	 * Reads the mode child first so degreeOf can use it when converting the root child, which
	 * holds the absolute tonic as written by writeXml; non-numeric text throws
	 * NumberFormatException from parseInt.
	 */
	public ModalTonality(Node node) {
		super();
		Node modeNode = XmlUtil.getChild(node, MODE_TAG);
		mode = Mode.fromSemitones(Integer.parseInt(modeNode.getTextContent()));
		Node rootNode = XmlUtil.getChild(node, ROOT_TAG);
		root = degreeOf(Integer.parseInt(rootNode.getTextContent()));
	}
	
	/**
	 * this() sets the major mode before degreeOf converts the pitch.
	 */
	public ModalTonality(int pitchClass) {
		this();
		root = degreeOf(pitchClass);
	}
	
	/**
	 * Equal only when both the stored root and the mode match. Any other argument type trips the
	 * assertion, or with assertions off throws ClassCastException at the cast.
	 */
	public boolean equals(Object object) {
		assert(object instanceof ModalTonality);
		ModalTonality tonality = (ModalTonality) object;
		if (root != tonality.root) {
			return false;
		}
		if (mode !=tonality.mode) {
			return false;
		}
		return true;
	}
	
	public Mode mode = Mode.fromIndex(0);
	public int root = 0;


	/**
	 * Adds the mode offset back to the stored root; stored 5 with a 9-semitone mode gives (5 + 9)
	 * % 12 = 2.
	 */
	public final PitchClass getRoot() {
		return new PitchClass((root + mode.semitones) % 12);
	}

	/**
	 * Converts with the current mode; a later setModeOnly would then move the tonic, while setMode
	 * keeps it.
	 */
	public final void setRoot(PitchClass pitchClass) {
		System.out.println("setTonalityRoot, old genericRoot: " + root);
		root = degreeOf(pitchClass.getValue());
		System.out.println("setTonalityRoot, new genericRoot: " + root);
	}
	
	public final Mode getMode() {
		return mode;
	}
	
	public final void setMode(Mode mode) {
		if (mode == null) {
			throw new NullPointerException();
		}
		// Shifts the stored root by the difference of mode offsets so the absolute tonic stays
		// put: old offset 0, new 9 gives (12 + 0 - 9) % 12 = 3, stored root 0 becomes 3, and
		// getRoot still returns (3 + 9) % 12 = 0.
		int transposition = (12 + (this.mode.semitones) - (mode.semitones)) % 12;
		this.mode = mode;
		transpose(transposition);
	}

	/**
	* New mode is applied, root does not change 
	*/
	public final void setModeOnly(Mode mode) {
		if (mode == null) {
			throw new NullPointerException();
		}
		// Because getRoot adds the new offset to the unchanged stored root, the absolute tonic
		// moves unless the two offsets match, unlike setMode.
		this.mode = mode;
	}
	
	
	/**
	 * Returns the stored root itself, which differs from getRoot whenever the mode offset is
	 * non-zero.
	 */
	public final PitchClass getGenericRoot() {
		return new PitchClass(root);
	}
	
	public final int getRootOffset() {
		return root;
	}
	
	/**
	 * Checks run in the order root, fifth, third, other scale tone, so a pitch matching several
	 * gets the highest weight; pitches outside the scale weigh 0.
	 */
	public final int degreeWeight(int pitch) {
		int weight = 0;
		if (isRoot(pitch)) {
			weight = 6;
		} else if (isFifth(pitch)) {
			weight = 5;
		} else if (isThird(pitch)) {
			weight = 4;
		} else if (isInScale(pitch)) {
			weight = 2;
		}
		return weight;
	}
	
	/**
	 * Rescale to tonality zero root
	 * @param pitch Absolute pitch
	 * @return Pitch in generic tonal degree semitones (0 - 11)
	 */
	public final int genericPitchOf(int pitch) {
		// Measures from the stored root, not the tonic, so results line up with SCALE_PATTERN;
		// stored root 2 and pitch 14 give (14 + 12 - 2) % 12 = 0. Pitches below root - 12 would
		// give a negative result.
		return (pitch + 12 - root) % 12;
	}

	@Override
	public String toString() {
		return describe(false);
	}

	/**
	 * Depends only on the stored root, so all modes sharing a stored root share one pitch set.
	 */
	boolean isInScale(int pitch) {
		return SCALE_PATTERN[genericPitchOf(pitch)];
	}

	private boolean isChordTone(int pitch) {
		if (isRoot(pitch) || isThird(pitch) || isFifth(pitch)) {
			return true;
		} else {
			return false;
		}
	}

	boolean isFifth(int pitch) {
		// Starts a perfect fifth above the mode offset and, when that spot is unset in the
		// pattern, drops one semitone; offset 11 gives 18 % 12 = 6, unset, so 5 is used. The
		// assertion holds because each unset entry has a set one below.
		int semitones = (mode.semitones + 7) % 12;
		if (!SCALE_PATTERN[semitones]) {
			semitones = (semitones + 12 - 1) % 12;
		}
		assert SCALE_PATTERN[semitones];
		if (semitones == genericPitchOf(pitch)) {
			return true;
		}
		return false;
	}

	private int toGenericPitch(int i) {
		return genericPitchOf(i);
	}

	boolean isThird(int pitch) {
		// Same scheme with a major third lowered by one when unset: offset 9 gives 13 % 12 = 1,
		// unset, so 0 is used.
		int semitones = (mode.semitones + 4) % 12;
		if (!SCALE_PATTERN[semitones]) {
			semitones = (semitones + 12 - 1) % 12;
		}
		assert SCALE_PATTERN[semitones];
		if (semitones == genericPitchOf(pitch)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Prints the spelling of each pitch class 0 to 11 for a major tonality built from pitch 2.
	 */
	private static void printDegrees() {
		ModalTonality tonality = new ModalTonality(new PitchClass(2), Mode.MAJOR);
		for (int i = 0; i < 12; i++) {
			System.out.println("i: " + i + ", " + tonality.spellPitch(i));
		}
	}
	
	private static void printDemo() {
		System.out.println(intervalOf(2, 8));
		
		Mode mode = Mode.fromIndex(1);
		PitchClass root = new PitchClass(8);
		
		ModalTonality tonality = new ModalTonality(root, mode);
		
		System.out.println("tonality:" + tonality.describe(false) + ", " + "generic tonality=" + tonality.getGenericRoot());
		
		for (int i = 0; i < 12; i++) {
			int genericPitch = tonality.genericPitchOf(i);
			System.out.println("Generic pc of " + Interval.nameOf(i) + " in " + tonality.describe(false) + " is " + genericPitch);
		}
		
		// Runs to 13, past one octave; genericPitchOf wraps those pitches and isRoot reduces them
		// with % 12.
		for (int i = 0; i < 14; i++) {
			boolean inScale = tonality.isInScale(i);
			String name = Interval.nameOf(i);
			if (inScale) {
				System.out.print(name + " member:" + tonality.isInScale(i));
			}
			if (tonality.isRoot(i)) {
				System.out.print(", root ");
			}
			if (tonality.isThird(i)) {
				System.out.print(", third");
			}
			if (tonality.isFifth(i)) {
				System.out.print(", fifth");
			}
			if (inScale) {
				System.out.print("\n");
			}
		}
	}

	public final String describe(boolean showGeneric) {
		// Spells the absolute tonic, then appends the mode's text; showGeneric adds the stored
		// root.
		String name = spellPitch(getRoot().getValue()) + "-" + mode.toString();
		if (showGeneric) {
			name += ". Gen=" + getGenericRoot();
		}
		return name;
	}

	public final String getName() {
		return spellPitch(getRoot().getValue());
	}

	boolean isRoot(int pitch) {
		// A negative pitch leaves a negative remainder and never matches.
		if ((pitch % 12) == getRoot().getValue()) {
			return true;
		}
		return false;
	}

	private static int pitchDistance(int pitch, int root) {
		return (pitch + 12 - root) % 12;
	}

	public final int[] toGenericPitches(int[] pitches) {
		// The TreeSet drops duplicates and sorts, so the result is ascending and unique: stored
		// root 2 and pitches {2, 14, 4} give [0, 2].
		TreeSet output = new TreeSet();
		int pitch;
		for (int i = 0; i < pitches.length; i++) {
			pitch = pitches[i];
			pitch = pitchDistance(pitch, this.root);
			output.add(pitch);
		}
		int[] array = new int[output.size()];
		int i = 0;
		for (Iterator iterator = output.iterator(); iterator.hasNext();) {
			int j = ((Integer) iterator.next()).intValue();
			array[i++] = j;
		}
		return array;
	}

	/**
	 * Precondition: input set is REAL AND NOT GENERIC
	 */
	private SortedPitchClassSet toGenericSet(SortedPitchClassSet inputSet) {
		int[] oldPitches = inputSet.pitches;
		// Keeps input order and duplicates, unlike toGenericPitches, leaving any ordering to
		// SortedPitchClassSet.
		int[] output = new int[oldPitches.length];
		for (int i = 0; i < oldPitches.length; i++) {
			int pitch = oldPitches[i];
			output[i] = pitchDistance(pitch, this.root);
		}
		return new SortedPitchClassSet(output);
	}

	public final PitchClass genericOf(PitchClass pitchClass) {
		int i = genericPitchOf(pitchClass.getValue());
		return new PitchClass(i);
	}

	public final int intervalTo(ModalTonality t) {
		// Difference of stored roots wrapped into 0 to 11; semitonesAbove returns the same
		// difference unwrapped, from -11 to 11.
		return (root - t.root + 12) % 12;
	}

	public final int[] toGenericChord(SortedNodeSet chord) {
		int[] pitches = new int[chord.size()];
		int i = 0;
		for (Iterator iterator = chord.iterator(); iterator.hasNext();) {
			PitchClass pc = (PitchClass) iterator.next();
			pitches[i++] = genericPitchOf(pc.getValue());
		}
		return pitches;
	}

	public final int semitonesAbove(ModalTonality under) {
		return root - under.root;
	}
	
	/**
	 * Note to the weary adventurer: alter transposition only with transpose()
	 */
	public final ModalTonality transpose(int halftones) {
		// Lifts the count by octaves until it is at least 12 so the sum below cannot go negative;
		// -3 becomes 21, and with root 4 gives (4 + 21) % 12 = 1. Mutates this object and returns
		// it.
		while (halftones < 12) {
			halftones = halftones + 12;
		}
		root = (root + halftones) % 12;
		return this;
	}

	public static int intervalOf(int fromNote, int toNote) {
		return (toNote + 12 - fromNote) % 12;
	}
	
	/**
	 * Converts from genericRoot note to absolute pitch class according to tonic. 
	 * Used to convert tonal line (and bass line) to absolute pitches 
	 * @param pitch Generic pitch class
	 * @return Absolute pitch
	 */
	public final int toAbsolutePitch(int pitch) {
		// Adds the stored root, so it inverts genericPitchOf rather than using the tonic.
		return (pitch + root) % 12;
	}

	/**
	 * Get pitch name
	 * @param pitch Generic pitch class
	 * @return Name without octave
	 */
	public final String pitchNameOf(int pitch) {
		return spellPitch(toAbsolutePitch(pitch));
	}
	
	public final void writeXml(Element element, Document document) {
		// Writes the absolute tonic and the mode offset; the Node constructor subtracts that
		// offset again, so the stored root round-trips.
		Element tonalityElement = document.createElement(TONALITY_TAG);
		element.appendChild(tonalityElement);
		
		Element rootElement = document.createElement(ROOT_TAG);
		tonalityElement.appendChild(rootElement);
		rootElement.setTextContent(Integer.toString(getRoot().getValue()));
		
		Element modeElement = document.createElement(MODE_TAG);
		tonalityElement.appendChild(modeElement);
		modeElement.setTextContent(Integer.toString(mode.semitones));
	}

	public final void copyFrom(ModalTonality tonality) {
		this.root = tonality.root;
		this.mode = tonality.mode;
	}

	public final boolean sameRoot(ModalTonality tonality) {
		// Compares stored roots only, so two modes of one parent scale match here even with
		// different tonics.
		if (this.root == tonality.root) {
			return true;
		}
		return false;
	}
	
	/**
	 * Note spellings should be:
	 * C# in sharp tonality, Db in flat tonality 
	 */
	public final String spellPitch(int pitch) {
		if (pitch >= 0 && pitch <= 11) { 
			String output = "";
			// Pitches at set pattern positions are named directly, with no accidental.
			if (SCALE_PATTERN[pitch]) {
				output += PitchClass.nameOf(pitch);//natural notes in scale OK
			} else {
				Accidental tonalityStyle = Accidental.Sharp;
				Accidental borrowedNoteStyle;
				// Chooses by the stored root: roots 2, 4, 6, 7, 9 and 11 name the pitch below plus
				// "#", all others the pitch above plus "b". Root 0 maps to Even, which is not
				// Sharp and so also takes the flat branch; pitch 1 with root 2 gives nameOf(0) +
				// "#", and with root 5 gives nameOf(2) + "b".
				switch (root) {
				case 0://c, no accs in scale
					borrowedNoteStyle = Accidental.Even;
					break;
				case 11://h
				case 9://a
				case 7://g
				case 6://f#
				case 4://e
				case 2://d
					borrowedNoteStyle = Accidental.Sharp;
					break;
				default:
					borrowedNoteStyle = Accidental.Flat;
					break;
				}
				if (tonalityStyle == borrowedNoteStyle) {
					pitch = previousPc(pitch);
					output += PitchClass.nameOf(pitch);
					output += "#";
				} else {
					pitch = nextPc(pitch);//Flat by default
					output += PitchClass.nameOf(pitch);
					output += "b";
				}
			}
			return output;
		} else {
			// Any pitch outside 0 to 11 throws.
			throw new RuntimeException("Out of bounds: " + pitch);
		}
	}

	private static int nextPc(int pitch) {
		return (pitch + 1) % 12;
	}

	private static int previousPc(int pitch) {
		assert pitch >= 0 && pitch < 12;
		pitch--;
		if (pitch < 0) {
			pitch = 11;
		}
		return pitch;
	}

	private Accidental getAccidentalStyle() {
		Accidental style;
		// Same root-to-accidental mapping as spellPitch.
		switch (root) {
			case 0://c
				style = Accidental.Even;
				break;
			case 7://g
			case 9://a
			case 11://h
			case 2://d
			case 4://e
			case 6://f#
				style = Accidental.Sharp;
				break;
			default:
				style = Accidental.Flat;
				break;
		}
		return style;
	}

	private static boolean isExperimental() {
		return false;
	}

	private static boolean isDiatonicSet(int[] set) {
		// With exactly seven set pattern entries, a seven-element set passes only if every member
		// is one of them; values outside 0 to 11 throw ArrayIndexOutOfBoundsException.
		if (set.length != 7) {
			return false;
		}
		for (int pitch: set) {
			if (!SCALE_PATTERN[pitch]) {
				return false;
			}
		}
		return true;
	}
	
	public static int findFirstDiatonicIndex(AbstractScale scale) {
		// Returns the smallest transposition from 0 to 11 whose sorted notes are seven set pattern
		// positions, or -1 if there is none.
		for (int i = 0; i < 12; i++) {
			AbstractScale t = scale.transpose(i);
			boolean diatonic = false;
			List notes = t.asSortedList();
			if (notes.size() == 7) {
				diatonic = true;
				find:
				for (Iterator iterator = notes.iterator(); iterator.hasNext();) {
					Integer integer = (Integer) iterator.next();
					if (!SCALE_PATTERN[integer.intValue()]) {
						diatonic = false;
						break find;
					}
				}
			}
			if (diatonic) {
				return i;
			}
		}
		return -1;
	}

	private static boolean isDiatonic(AbstractScale scale) {
		List notes = scale.asSortedList();
		if (notes.size() != 7) {
			return false;
		}
		for (Iterator iterator = notes.iterator(); iterator.hasNext();) {
			Integer integer = (Integer) iterator.next();
			int pitch = integer.intValue();
			if (!SCALE_PATTERN[pitch]) {
				return false;
			}
		}
		return true;
	}

	public final IdentifiedScale toScale() {
		List notes = new ArrayList(7);
		// Adds the stored root to each of the seven pattern positions, so the pitch set ignores
		// the mode; stored root 2 gives 2, 4, 6, 7, 9, 11, 1, which sorts to 1, 2, 4, 6, 7, 9, 11.
		for (int i = 0; i < SCALE_PATTERN.length; i++) {
			if (SCALE_PATTERN[i]) {
				notes.add(Integer.valueOf((i + root) % 12));
			}
		}
		Collections.sort(notes);
		return new IdentifiedScale(notes, false);
	}
}
