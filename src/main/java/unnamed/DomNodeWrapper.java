package unnamed;

import org.w3c.dom.Node;

// Wraps a raw DOM Node for display in a tree view; the label
// shows the node type, name and the first line of its value.
public final class DomNodeWrapper {
	
	Node node;
	private DomDocument document;
	 

	public DomNodeWrapper(DomDocument document, Node node) {
		this.document = document;
		this.node = node;
	}

	@Override
	public final String toString() {

		// identify the node
		String nodeName;
		// This looks up the name by the raw getNodeType() code, so NODE_TYPE_NAMES needs an entry
		// at every DOM type code that can occur.
		String name = DomDocument.NODE_TYPE_NAMES[node.getNodeType()];
		// DOM names that start with '#', such as #text, are placeholders, so only real names are
		// appended.
		if (!(nodeName = node.getNodeName()).startsWith("#")) {
			name = name + ": " + nodeName;
		}
		
		// identify the node value
		if (node.getNodeValue() != null) {
			if (name.startsWith("ProcInstr"))
				name = name + ", ";
			else
				name = name + ": ";

			// clean up nodeValue output
			String value = node.getNodeValue().trim();
			int newline;
			// Only the first line of the trimmed value is kept; for example, "a\nb" shows as "a".
			if ((newline = value.indexOf("\n")) >= 0)
				value = value.substring(0, newline);

			// put it all together
			name = name + value;
		}

		return name;

	}

	/**
	 * Children are matched by Node identity because getChild builds a fresh wrapper on each call.
	 * Returns -1 if the node is not found.
	 */
	public final int indexOfChild(DomNodeWrapper child) {
		DomNodeWrapper childWrapper;// local copy of a single child wrapper
		int childCount = this.getChildCount();
		for (int i = 0; i < childCount; i++) {
			childWrapper = this.getChild(i);
			if (child.node == childWrapper.node)
				return i;
		}
		return -1;
	}

	public final DomNodeWrapper getChild(int index) {
		// create a wrapper for the proper child node
		Node child = this.node.getChildNodes().item(index);
		DomNodeWrapper childWrapper = new DomNodeWrapper(this.document, child);
		return childWrapper;
	}

	public final int getChildCount() {
		return node.getChildNodes().getLength();
	}
}
