/*
 * Holds a chord as a sorted list of Integer intervals plus a display suffix and an include-root
 * flag, built from a list or from an XML node and written back by writeXml. Ordering and equality
 * both go through compareMembers, so two templates with the same intervals are equal whatever
 * their suffix. formatMembers turns the intervals into readable names through
 * IntervalController.intervalName.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ChordTemplate implements Comparable {
	/**
	 * NAME_SUFFIX_ATTR is used as a child element name, not an attribute, both when reading in the
	 * Node constructor and when writing in writeXml.
	 */
	private static final String INCLUDE_ROOT_ATTR = "include-root", MEMBER_TAG = "member", NAME_SUFFIX_ATTR = "name-suffix";
	public boolean includeRoot;
	public List members = new ArrayList(3);
	public ChordTemplate(List members, String nameSuffix) {
		this.members.addAll(members);
		this.nameSuffix = nameSuffix;
		assert this.nameSuffix != null;
		// Keeping members in ascending order lets compareMembers compare the two lists position by
		// position.
		Collections.sort(this.members);
	}
	private ChordTemplate(ChordTemplate copy) {
		this.includeRoot = copy.includeRoot;
		this.nameSuffix = copy.nameSuffix;
		for (Iterator itr = copy.members.iterator(); itr.hasNext();) {
			int n = ((Integer)itr.next()).intValue();
			this.members.add(new Integer(n));
		}
		Collections.sort(members);
	}
	/**
	 * Shorter lists sort first; for equal lengths the first differing interval decides, so {0,4,7}
	 * against {0,3,7} returns 4 - 3 = 1.
	 */
	private int compareMembers(ChordTemplate other) {
		int diff;
		if ((diff = (size() - other.size())) != 0) {
			return diff;
		}
		for (int i = 0; i < size(); i ++) {
			if ((diff = (((Integer)members.get(i)).intValue() - ((Integer)other.members.get(i)).intValue())) != 0) {
				return diff;
			}
		}
		return 0;
	}
	@Override
	public boolean equals(Object arg0) {
		if (!(arg0 instanceof ChordTemplate)) return false;
		final ChordTemplate that = (ChordTemplate)arg0;
		return compareMembers(that) == 0;
	}
	private int size() {
		return members.size();
	}
	public ChordTemplate(Node node) {
		includeRoot = Boolean.parseBoolean(XmlUtil.getAttribute(node, INCLUDE_ROOT_ATTR));
		for (Iterator itr = XmlUtil.getChildren(node, MEMBER_TAG).iterator(); itr.hasNext();) {
			final Node member = (Node)itr.next();
			// Member text that is not an integer is dropped by the empty catch, so a bad entry
			// just shortens the chord.
			try {
				int n = Integer.parseInt(member.getTextContent());
				members.add(Integer.valueOf(n));
			} catch (Exception exc) {
			}
		}
		Node nameSuffixNode;
		// Without a name-suffix child, nameSuffix keeps its initial value "defaultName".
		if ((nameSuffixNode=XmlUtil.getChild(node, NAME_SUFFIX_ATTR)) != null) {
			nameSuffix = nameSuffixNode.getTextContent();
		}
		Collections.sort(members);
	}
	@Override
	public String toString() {
		return nameSuffix;
	}
	public final void writeXml(Document document, Element element) {
		element.setAttribute(INCLUDE_ROOT_ATTR, Boolean.toString(includeRoot));
		for (Iterator itr = members.iterator(); itr.hasNext();) {
			final Element childElement;
			element.appendChild(
					childElement = document.createElement(MEMBER_TAG)
			);
			childElement.setTextContent(((Integer)itr.next()).toString());
		}
		final Element nameSuffixElement;
		element.appendChild(
				nameSuffixElement = document.createElement(NAME_SUFFIX_ATTR)
		);
		nameSuffixElement.setTextContent(nameSuffix);
	}
	public final String formatMembers() {
		StringBuffer buffer = new StringBuffer();
		for (Iterator itr = members.iterator(); itr.hasNext();) {
			buffer.append(IntervalController.intervalName(((Integer)itr.next()).intValue())).append(", ");
		}
		String str = buffer.toString();
		int length;
		// Cuts off the trailing ", " after the last name; an empty list gives "".
		if ((length = str.length()) > 0) {
			str = str.substring(0, length - 2);
		}
		return str;
	}

	public final String getNameSuffix() {
		return nameSuffix;
	}
	public final boolean hasMember(int interval) {
		// The int is autoboxed to Integer, so contains matches by value.
		return members.contains(interval);
	}

	public String	nameSuffix = "defaultName";
	private static String getLabel() {
		return "HFchordTemplate.to String display ";
	}
	@Override
	public int compareTo(Object arg0) {
		return compareMembers((ChordTemplate)arg0);
	}
	public final boolean sameMembers(List intervals) {
		final int length;
		if ((length=members.size()) != intervals.size()) {
			return false;
		}
		for (int i = 0; i < length; i ++) {
			if (members.get(i) != intervals.get(i)) {
				return false;
			}
		}
		return true;
	}
	public final List getMembers() {
		return members;
	}
	public final void setNameSuffix(String nameSuffix) {
		this.nameSuffix = nameSuffix;
	}
	/**
	 * Stores the given list as it is, without sorting or copying, so later changes to it show up
	 * in this template.
	 */
	public final void setMembers(List members) {
		this.members = members;
	}
}
