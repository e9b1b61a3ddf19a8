package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * a skeletal class that keeps a set of integer frequencies with the order kept inside.
 * the set of frequencies can be replaced.
 * A method {@linkplain #findRotation(List)} checks if a list of frequencies is 
 * a transposition of this scale.
 */
public abstract class AbstractScale implements Comparable
{
	private static String scaleTag = "scale";
	
	private final static String memberTag = "member";
	
	private static String suffixTag = "suffix";

	/** keeps member frequencies in this scale **/
	public int[] pitches;
	/**
	 * create a scale of these members
	 * @param content new set of frequencies 
	 */
	public AbstractScale(int[] content) {
		// Copies before sorting so the caller's array keeps its order; pitches ends up ascending.
		pitches = new int[content.length];
		for (int index = 0; index < pitches.length; index++) {
			pitches[index] = content[index];
		}
		Arrays.sort(pitches);
	}
	/**
	 * create a scale of members specified in xml
	 * @param self the document node containing members tags
	 */
	public AbstractScale(Node self) {
		// Each member's text must parse as an int, else NumberFormatException; document order does
		// not matter since the array is sorted afterwards.
		List scaleNodes = XmlUtil.getChildren(self, memberTag);
		pitches = new int[scaleNodes.size()];
		final int[] keep = pitches;
		int index = 0;
		for (final Object obj : scaleNodes) {
			Node node = (Node)obj;
			String text = node.getTextContent();
			keep[index] = Integer.parseInt(text);
			index ++;
		}
		Arrays.sort(pitches);
	}
	/**
	 * create a scale of these members
	 * @param newPitches member list frequencies
	 */
	public AbstractScale(List<Integer> newPitches) {
		this.setPitches(newPitches);
	}
	/**
	 * @return a copy of pitch list
	 */
	public final List<Integer> asSortedList() {
		List<Integer> members = new ArrayList<Integer>(8);
		for (int pitch : pitches) {
			members.add(pitch);
		}
		Collections.sort(members);
		return members;
	}
	/**
	 * compare scales sorted. return 0 if equal.
	 * 
	 * @param scale the compared scale
	 */
	public final int compareScales(AbstractScale scale) {
		// Assumes both arrays are sorted. A longer scale orders first; equal sizes compare pitch
		// by pitch, e.g. {0,4,7} against {0,3,7} gives 1.
		if (pitches.length != scale.pitches.length) {
			return scale.pitches.length - pitches.length;
		} else {
			for (int index = 0; index < pitches.length; index ++ ) {
				if (pitches[index] != scale.pitches[index]) {
					return pitches[index] - scale.pitches[index];
				}
			}
			return 0;
		}
	}
	@Override
	public boolean equals(final Object obj) {
		// obj must be an AbstractScale; any other type throws ClassCastException.
		int compare = this.compareScales((AbstractScale)obj);
		if (compare == 0) {
			return true;
		} else {
			return false;
		}
	}
	private String formatPitches() {
		StringBuffer buffer = new StringBuffer();
		for (Integer pitch: pitches) {
			buffer.append(pitch).append(", ");
		}
		String info = buffer.toString();
		// Strips the trailing separator; an empty scale yields an empty string.
		int commaPos = info.length();
		if (commaPos > 2) {
			info = info.substring(0, commaPos - 2);
		}
		return info;
	}
	static String contentTag() {
		return "content";
	}
	/**
	 * writes the scale to xml
	 * @param doc the xml document
	 * @param parent will serve as parent of scale element 
	 */
	public final void writeTo(Document doc, Element parent) {
		// Checked only when assertions are enabled.
		assert this.isValid();
		Element scaleEl = doc.createElement("scale");
		parent.appendChild(scaleEl);
		this.writeMembers(doc, scaleEl); 
	}
	protected void writeMembers(Document doc, Element scaleEl) {
		for (Integer member: pitches) {
			Element el = doc.createElement(memberTag);
			scaleEl.appendChild(el);
			el.setTextContent(member.toString());
		}		
	}
	public final int pitchCount() {
		return pitches.length;
	}
	/**
	 * deep validation. checks all the guarantees of a valid object
	 * @return false if validation failed
	 */
	protected boolean isValid() {
		boolean valid = true;
		Set<Integer> members = new HashSet<Integer>();
		for (Integer member: pitches) {
			// Members must be pitch classes 0 to 11 with no duplicates.
			if ((member < 0) || (11 < member)) {
				return false;
			}
			members.add(member);
		}
		if (members.size() == pitches.length) {
			valid = true;
		} else {
			valid = false; // duplicates present
		}
		return valid;
	}
	public final boolean isCanonical() {
		int canonicalRotation = ModalTonality.findFirstDiatonicIndex(this);
		if (canonicalRotation >= 0) {
			return true;
		} else {
			return false;
		}
	}
	/**
	 * returns a new copy of whole pitch set
	 */
	public final int[] getPitches() {
		int[] newArray = Arrays.copyOf(pitches, pitches.length);
		return newArray;
	}
	private boolean containsPitch(int pitch) {
		for (int chordPitch: pitches) {
			if (chordPitch == pitch) {
				return true;
			}
		}
		return false;
	}
	/**
	 * cancels existing pitch set and restores a new one
	 * array will be sorted ascending order
	 */
	public final void setPitches(List<Integer> newPitches) {
		// Sorts the caller's list in place, so an unmodifiable list throws
		// UnsupportedOperationException.
		Collections.sort(newPitches);
		pitches = new int[newPitches.size()];
		int save = 0;
		for (int epitome: newPitches) {
			pitches[save++] = epitome;
		}
	}
	/**
	 * returns a new scale with every pitch shifted by the transposition, modulo 12
	 */
	public final IdentifiedScale transpose(int transposition) {
		ArrayList<Integer> shifted = new ArrayList<Integer>();
		for (Integer pitch : this.asSortedList()) {
			// Expects a non-negative transposition: % keeps the sign, so pitch 1 shifted by -3
			// gives -2.
			shifted.add(Integer.valueOf((pitch.intValue() + transposition) % 12));
		}
		// Wrapping breaks the order, e.g. {7, 11} shifted by 5 becomes {0, 4}, so the list is
		// sorted again.
		Collections.sort(shifted);
		return new IdentifiedScale(shifted, false);
	}
	private String describeArray() {
		final StringBuilder builder = new StringBuilder("AbstractGenericScale [array=");
		builder.append(Arrays.toString(pitches)).append("]");
		return builder.toString();
	}
	private boolean containsMappedPitch(int semitone, ModalTonality mapping) {
		int epitome = mapping.genericPitchOf(semitone);
		if (containsPitch(epitome)) {
			return true;
		} else {
			return false;
		}
	}
	@Override
	public String toString() {
		return this.describeArray();
	}
	public final String getNoteNames(final ModalTonality mapping) {
		final List<String> names = new ArrayList<String>();
		for (final Integer pitch : this.asSortedList()) {
			final String pitchName = mapping.pitchNameOf(pitch);
			names.add(pitchName);
		}
		String fullNotes = names.toString();
		return fullNotes;
	}
	public final int findRotation(List<Integer> list) {
		// A list of another size cannot be a transposition.
		if (list.size() != pitches.length) {
			return -1;
		}
		AbstractScale chord = new IdentifiedScale(list, false);
		// Returns the smallest shift that maps the list onto this scale, e.g. {2,6,9} reaches
		// {0,4,7} at 10.
		for (int transp = 0; transp < 12; transp++) {
			AbstractScale thisTrans = chord.transpose(transp);
			if (thisTrans.equals(this)) {
				return transp;
			}
		}
		return -1;
	}
	private static void printSelfTest() {
		ModalTonality major = new ModalTonality();
		ModalTonality minor = new ModalTonality(1);
		final int rotation = major.toScale().findRotation(minor.toScale().asSortedList());
		System.out.println(String.valueOf(rotation));
	}
	@Override
	public int compareTo(Object obj)
	{
		return compareScales((AbstractScale)obj);
	}
}
