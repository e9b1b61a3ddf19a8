/*
 * Models a chord as a root pitch class plus a 12-slot set of present pitch classes. There are
 * three public ways to build one: from pitches mapped through a ModalTonality, from raw
 * pitch-class indexes, or from an XML element. Each public constructor first runs the private one
 * to allocate the array. It then fills the array and looks up a shared ChordTemplate keyed by the
 * sorted intervals above the root. Equality and ordering both go through compareChords. writeXml
 * emits the element shape that the Node constructor reads back: id and root attributes, plus one
 * member child per present class.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class Chord implements Countable, Comparable {

    private static String chordTag = "hf-chord";
    private static final String memberTag = "member";
    private static final String rootAttr = "root";
    private static final String idAttr = "id";

    public int root;
    
    /**
     * Indexed 0..11 by pitch class, and true marks a class as present.
     */
    boolean[] pitchClasses;
    
    int noteCount;

    /**
     * Stays -1 until setId runs or the XML constructor reads it, and count() returns it.
     */
    public int id = -1;

    private ChordTemplate template;

    /**
     * Constructs a chord from the rule's generic pitches of the given pitches.
     */
    public Chord(ModalTonality rule, int[] pitches) {
    	this();
    	// The root is the generic pitch of the lowest input pitch, so it follows the bass note
    	// rather than the first array entry.
    	final int minPitch = StrikeInfoPanel.minimum(pitches);
    	root = rule.genericPitchOf(minPitch);
    	int[] ps = rule.toGenericPitches(pitches);
    	// Each generic pitch is used as an array index, so it must fall in 0..11, and duplicates
    	// simply set the same slot again.
    	for (int pitch:ps) {
    		pitchClasses[pitch] = true;
    	}
    	// Counts distinct classes rather than input length, so inputs mapping to {0,4,7,0} give 3.
    	noteCount = 0;
    	for (boolean p:pitchClasses) {
    		if (p) ++noteCount;
    	}
    	// Intervals are measured from the root, so transposed chords with the same shape look up
    	// the same template.
    	template = ChordScaleLibrary.findOrCreateChordTemplate(intervals());
    }

    // The root is assumed to be a pitch class index
    public Chord(int root, int[] pitches) {
    	this();
        this.root = root;
        // Each value must already be 0..11, or the array access throws.
        for (int pitch:pitches) {
            pitchClasses[pitch] = true;
        }
        noteCount = 0;
        for (boolean p:pitchClasses) {
        	if (p) ++noteCount;
        }
    	template = ChordScaleLibrary.findOrCreateChordTemplate(intervals());
    }

    /**
     * Each present class is measured upward from the root modulo 12, and the results are sorted.
     * For root 7 with {2,7,11}: (7+12-7)%12=0, (11+12-7)%12=4 and (2+12-7)%12=7 give [0,4,7].
     * Adding 12 keeps the result non-negative when the class lies below the root.
     */
    private List intervals() {
		List<Integer> intervals = new ArrayList<Integer>(3);

		int p = 0;
		for (int i = 0; i < pitchClasses.length; i++) {
			if (pitchClasses[p]) {
				intervals.add((p + 12 - root) % 12);
			}
			p++;
		}
		Collections.sort(intervals);
		return intervals;
	}

	public Chord(final Node chordElem) {
		this();
        root = Integer.parseInt(XmlUtil.getAttribute(chordElem, rootAttr));
        id = Integer.parseInt(XmlUtil.getAttribute(chordElem, idAttr));
        // The text of each member child is parsed as a pitch-class index.
        List<Node> memNodes = XmlUtil.getChildren(chordElem, memberTag);
        for (Node memNode:memNodes) {
        	int mem = Integer.parseInt(memNode.getTextContent());
        	pitchClasses[mem] = true;
        	++noteCount;
        }
    	template = ChordScaleLibrary.findOrCreateChordTemplate(intervals());
	}

	private Chord() {
    	pitchClasses = new boolean[12]; // all false.
    }

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		// Asserts act only with -ea. Without them, null fails the instanceof test and the method
		// returns false.
		assert obj != null:"no!!";
		
		if (! (obj instanceof Chord)) {
			assert false: "Should not happen";
			return false;
		}
		Chord cb = (Chord) obj;
		// Chords are equal exactly when the root and all twelve slots match.
		int cc = compareChords(cb);
		if (cc==0) {
			return true;
		}
		return false;
	}

	public final int getRoot() {
		return this.root;
	}

    public final boolean hasPitch(int pitchClassIndex) {
        // The index is reduced modulo 12, so 14 checks class 2.
        return pitchClasses[pitchClassIndex % 12];
    }
    public final boolean[] getPitchClasses() {
        // Returns the backing array itself, so writes through it change this chord without
        // updating noteCount or template.
        return pitchClasses;
    }

    public final String toSymbol(ModalTonality rule) {
    	ChordTemplate theTemplate = template;
		assert this.template != null;
    	// With a template, the symbol is the root spelled by the rule followed by the template's
    	// suffix.
    	if (theTemplate!=null) {
    		return rule.pitchNameOf(root) + theTemplate.nameSuffix;
    	}

    	System.out.println("no template in fChord: " + toString());
    	StringBuffer buf = new StringBuffer();

    	buf.append(rule.pitchNameOf(root));
        // Traced for root 0 with {0,4,7,10}: the major third is present and the sixth is absent,
        // so the first test passes. The seventh is present and the ninth is absent, so the second
        // passes, and "7" is appended. With class 9 present as well, the path reaches "13".
        if (pitchClasses[(root + 4) % 12]) {
            // Major triad
            if (!pitchClasses[(root + 9) % 12] || !hasSeventh()) {
                if (!hasSeventh() || !pitchClasses[(root + 2) % 12]) {
                    if (!hasSeventh()) {
                        if (pitchClasses[(root + 11) % 12]) {
                            buf.append("M7");
                        }
                    } else {
                        buf.append("7");
                    }
                } else {
                    appendNinth(buf);
                }
            } else {
           		appendThirteen(buf);
            }
        } else if (pitchClasses[(root + 3) % 12]) {
            // The minor branch appends "m", then "7" when the seventh is present, then "-5" when
            // the flat fifth is present, so {0,3,6,10} gives "m7-5".
            appendMinor(buf);
            if (hasSeventh()) {
                buf.append("7");
            }
            if (pitchClasses[(root + 6) % 12]) {
                buf.append("-5");
            }
        } else if ((pitchClasses[(root + 9) % 12] || pitchClasses[(root + 8) % 12]) && hasPerfectFourth()) {
            buf.append("6-4");
            if (hasSeventh()) {
                buf.append("7");
            }
        } else if (hasPerfectFourth() && hasSeventh()) {
            buf.append("7sus4");
        } else if (hasPerfectFourth()) {
            buf.append("sus4");
        } else {
            // With no third and no fourth, the debug text from toString stands in as the suffix.
            appendChordName(buf);
        }
        return buf.toString();
    }

    /**
     * Each of these helpers tests one interval above the root modulo 12: 3 minor third, 4 major
     * third, 5 fourth, 6 flat fifth, 8 flat sixth, 9 sixth, 10 seventh, 11 major seventh.
     */
    private boolean hasFlat5() {
        return pitchClasses[(root + 6) % 12];
    }

    private boolean isSixFour() {
        return (pitchClasses[(root + 9) % 12] || pitchClasses[(root + 8) % 12]) && hasPerfectFourth();
    }

    private boolean hasPerfectFourth() {
        return pitchClasses[(root + 5) % 12];
    }

    private boolean hasSixth() {
        return pitchClasses[(root + 9) % 12];
    }

    private boolean hasFlatSixth() {
        return pitchClasses[(root + 8) % 12];
    }

    private boolean hasMajorSeventh() {
        return pitchClasses[(root + 11) % 12];
    }

    private static void appendNinth(StringBuffer symstring) {
        symstring.append("9");
    }

    private boolean hasNinth() {
    	return hasSeventh() && pitchClasses[(root + 2) % 12];
	}

    private static void appendThirteen(StringBuffer symstring) {
        symstring.append("13");
    }

    private boolean hasThirteenth() {
    	return pitchClasses[(root + 9) % 12] && hasSeventh();
	}

    private boolean hasSeventh() {
        return pitchClasses[(root + 10) % 12];
    }

    private void appendChordName(StringBuffer buf) {
    	buf.append(toString());
   	}

    private static void appendMinor(StringBuffer buf) {
    	buf.append("m");
   	}

    private void appendSymbol(StringBuffer buf, ModalTonality rule) {
    }

    private static void doNothing() {
    }

	private boolean hasMinorThird() {
        return pitchClasses[(root + 3) % 12];
    }

    private boolean hasMajorThird() {
        return pitchClasses[(root + 4) % 12];
    }
    
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("FChord [");
		builder.append("root=");
		builder.append(root);
		builder.append(", boolArray=");
		builder.append(pitchesToString(pitchClasses));
		return builder.toString();
	}

	private static String pitchesToString(boolean[] pitchClasses) {
		StringBuffer sb = new StringBuffer();

		int i = 0;
		for (int p=0; p<12; p++) {
			// Writes 1 or 0 per class, and the counter i leaves the separator off after the
			// twelfth entry.
			int ii = pitchClasses[p] ? 1:0;
			sb.append(Integer.toString(ii));
			i++;
			if (i < 12) {
				sb.append(", ");
			}
		}
		return sb.toString();
	}

	public final int compareChords( Chord otherChord ) {
		int c;
		// Roots are compared first, so root 2 against root 5 returns -3.
		if ((c=this.root - otherChord.root)!=0) {
			return c;
		}
		for (int i=0;i<12;++i) {
			if (this.pitchClasses[i]!=otherChord.pitchClasses[i]) {
				// At the first slot where the chords differ, the chord that holds that class sorts
				// higher.
				return (this.pitchClasses[i])?1:-1;
			}
		}
		return 0;
	}
	
	public final double getNoteCount() {
		// The int count is widened to double.
		return this.noteCount;
	}

	public final String toNoteNames(ModalTonality rule) {
		StringBuffer noteNames = new StringBuffer();
		
		noteNames.append(rule.spellPitch(rule.toAbsolutePitch(this.root))).append(", ");
		
		// Walk the remaining pitch classes upward from the root

		int next = root;
		// Walks the eleven successors of the root, so notes are listed in ascending pitch-class
		// order starting from the root.
		for (int i=0;i<11;++i) {
			next = PitchClass.successor(next);
			if (this.hasPitch(next)) {
				noteNames.append(rule.spellPitch(rule.toAbsolutePitch(next)));
				noteNames.append(", ");
			}
		}

		String t = noteNames.toString();
		// Strips the trailing separator. The root is always appended first, so the string is never
		// shorter than two characters.
		return t.substring(0,t.length()-2);
	}

	public final void setId(int id) {
		this.id = id;
	}

	/* (non-Javadoc)
	 * @see unnamed.Countable#count()
	 */
	@Override
	public final int count() {
		return id;
	}

	public final  void writeXml(Document doc, Element fieldElt) {
		Element chordElt = doc.createElement(Chord.chordTag);
		chordElt.setAttribute(idAttr, Integer.toString(id));
		chordElt.setAttribute(rootAttr, Integer.toString(root));
		fieldElt.appendChild(chordElt);
		// The for-each loop over the array gives no index, so i tracks the class number.
		int i = 0;
		for (Boolean pc:pitchClasses) {
			if (pc) {
				Element memberElt = doc.createElement(memberTag);
				chordElt.appendChild(memberElt);
				memberElt.setTextContent(Integer.toString(i));
			}
			++i;
		}
	}

	public final ChordTemplate getTemplate() {
		assert this.template != null;
		return this.template;
	}
	/* (non-Javadoc)
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	@Override
	public int compareTo(Object o) {
		// Any argument that is not a Chord throws ClassCastException.
		Chord chordG = (Chord)o;
		int cc = compareChords(chordG);
		return cc;
	}
}
