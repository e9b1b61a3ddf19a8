package unnamed;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Pitch classes 0-11, stored as semitones above the tonality's root.
 */
public final class PitchClassSet {
	/*
	 * pitch classes relative to the tonality's root
	 */
	private int[] g12BasedPs;
	private GenericTonality gT;
	
	private PitchClassSet(final int[] gtBasedPCs, final GenericTonality gTonality) {
		g12BasedPs = new int[gtBasedPCs.length];
		int i = 0;
		for (int gtBasedNN : gtBasedPCs) {
			// Adding 12 keeps inputs 0-11 non-negative. With root 2, {2, 6, 9} is stored as {0, 4,
			// 7}.
			g12BasedPs[i] = (gtBasedNN + 12 - gTonality.root) % 12;
			// The caller's GenericTonality is kept, not copied, so a later change to its root changes
			// isMember while the stored values stay as they are.
			gT = gTonality;
			i++;
		}
	}

	private PitchClassSet(final int[] gtBasedPCs, final int root) {
		this(gtBasedPCs, new GenericTonality(root));
	}
	
	/*
	 * Note names of all pitch classes, when none of them is in the scale of gT.
	 */
	private String spell(final GenericTonality gT) {
		final StringBuffer sb = new StringBuffer();
		Map<Integer, String> g12BasedToName = new HashMap();
		for (int g12BasedNN : g12BasedPs) {
			if (GenericTonality.scaleMask[g12BasedNN]) {
				g12BasedToName.put(g12BasedNN, gT.noteNameAbove(g12BasedNN));
			}
		}
		java.util.Set<java.lang.Integer> gBasedPCsInScale = g12BasedToName.keySet();
		
		// If any pitch class is in the scale, the result is an empty string.
		if (gBasedPCsInScale.size() == 0) {
			
			for (int pc : g12BasedPs) {
				sb.append(gT.noteNameAbove(pc));
			}
		}
		
		return sb.toString();
	}

	@Override
	public final String toString() {
		return "GPitchClassSet [gtBasedPCs=" + Arrays.toString(g12BasedPs) + ", gTonality=" + gT + "]";
	}

	private static void demo() {
		final int[] basePCs = {2, 6, 9};
		GenericTonality g = new GenericTonality(2);
		PitchClassSet pcs = new PitchClassSet(basePCs, g);
		
		// pcs shares g, so its stored values stay relative to root 2 while isMember now uses root
		// 11.
		g.root = 11;
		System.out.println(pcs);
		System.out.println("isMember 3" + ": " + pcs.isMember(3));
		System.out.println("note name " + g.noteName(3));
	}
	
	private boolean isMember(final int absoluteNoteNum) {
		// With root 11, note 3 gives (3 - 11 + 12) % 12 = 4, which matches a stored 4.
		final int noteGTBased = (absoluteNoteNum - gT.root + 12) % 12;
		System.out.println("noteGTBased: " + noteGTBased);
		for (int g12BasedNoteNum : g12BasedPs) {
			if (noteGTBased == g12BasedNoteNum) {
				System.out.println("3 is " + g12BasedNoteNum + " base " + gT);
				return true;
			}
		}
		return false;
	}

	private void resetRoot(final int root) {
		gT.root = root;
	}
}
