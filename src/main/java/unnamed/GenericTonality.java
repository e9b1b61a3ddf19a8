/*
 * Spells MIDI note numbers relative to a root pitch class, using three shared twelve-entry masks:
 * scaleMask decides which classes count as in scale, while majorMask and pentatonicMask, indexed
 * by the root, choose between sharp and flat spellings. Names exist only for the seven natural
 * classes, so any other note is named after a neighbouring class plus "#" or "b".
 */
package unnamed;

public final 
class GenericTonality {
	static boolean[] scaleMask;
	private static boolean[] majorMask, pentatonicMask;
	int root;
	private static String[] noteNames;
	static {
		GenericTonality.noteNames = new String[] {"C", null, "D", null, "E", "F", null, "G", null, "A", null, "B"};

		{
			int[] major = {0, 2, 4, 6, 7, 9, 11};
			boolean[] scale = new boolean[12];
			for (int i : major) {
				scale[i] = true;
			}
			GenericTonality.majorMask = scale;
		}
		{ 
			int[] penta = {1, 3, 5, 8, 10};
			boolean[] pentascale = new boolean[12];
			for (int i : penta) {
				pentascale[i] = true;
			}
			GenericTonality.pentatonicMask = pentascale;
		}
		{
			boolean[] fourth;
			{
				int[] fourthTonality = {0, 2, 4, 5, 7, 9, 11};
				boolean[] fourthScale = new boolean[12];
				for (int i : fourthTonality) {
					fourthScale[i] = true;
				}
				fourth = fourthScale;				
			}
			GenericTonality.scaleMask = fourth;
		}
	}


	public GenericTonality(final int root) {
		this.root = root;
	}


	private static boolean[] buildFourthMask() {
		int[] major = {0, 2, 4, 5, 7, 9, 11};
		boolean[] scale = new boolean[12];
		for (int i : major) {
			scale[i] = true;
		}
		return scale;
	}


	private static boolean[] buildPentatonicMask() {
		int[] major = {1, 3, 5, 8, 10};
		boolean[] scale = new boolean[12];
		for (int i : major) {
			scale[i] = true;
		}
		return scale;
	}


	private static boolean[] buildMajorMask() {
		int[] major = {0, 2, 4, 6, 7, 9, 11};
		boolean[] scale = new boolean[12];
		for (int i : major) {
			scale[i] = true;
		}
		return scale;
	}


	/*
	 * Spells an absolute note number within this tonality.
	 */
	public String noteName(final int note) {
		String s;
		System.out.print(note + ":");
		// Indexes stay in range only for note >= 0 and root from 0 to 11; root 0 and note 61, for
		// example, give gtNote 1 and pitchClass 1.
		int gtNote = (note - root + 12) % 12;	// 0-11 relative to root
		final int pitchClass = note % 12;
		if (GenericTonality.scaleMask[pitchClass] && GenericTonality.scaleMask[gtNote]) {
			s = GenericTonality.noteNames[pitchClass % 12];
		}
		else if (GenericTonality.scaleMask[gtNote] && 
				GenericTonality.pentatonicMask[root]) {
			s = new String(GenericTonality.noteNames[(pitchClass + 1) % 12] + "b");
		}
		else if (GenericTonality.scaleMask[gtNote] && 
				GenericTonality.majorMask[root]) {
			s = new String(GenericTonality.noteNames[(pitchClass - 1 + 12) % 12] + "#");
		}
		else if (GenericTonality.scaleMask[pitchClass]) {
			s = GenericTonality.noteNames[pitchClass];
		}
		else if (GenericTonality.majorMask[root]) {
			s = new String(GenericTonality.noteNames[(pitchClass - 1 + 12) % 12] + "#");
		}
		else {
			s = new String(GenericTonality.noteNames[(pitchClass + 1) % 12] + "b");
		}
		return s;
	}


	public boolean isInScale(final int note) {
		final int gtNote = (note - root + 12) % 12;	// 0-11 relative to root
		return GenericTonality.scaleMask[gtNote];
	}

	/*
	 * Name of the note noteNum semitones above the root.
	 */
	public String noteNameAbove(final int noteNum) {
		// noteNum is an offset from the root, so with root 2 an offset of 4 spells note 6.
		return this.noteName(noteNum + root);
	}

	public int getRoot() {
		return root;
	}

	public void setRoot(final int root) {
		this.root = root;
	}

	@Override
	public String toString() {
		return "GTonality [root=" + root + "]";
	}

	private static void printChromaticScales() {
		for (int oct=0; oct<12; oct++) {
			GenericTonality gT = new GenericTonality(oct);

			System.out.println("Note-names in " + gT.noteName(oct));
			for (int j=60; j<=72; j++) {
				System.out.println(gT.noteName(j));
			}
			System.out.println("");
		}
	}

}
