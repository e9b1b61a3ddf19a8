package unnamed;

import org.w3c.dom.Node;

/**
 * The DOM document shown in a tree. NODE_TYPE_NAMES is indexed by Node.getNodeType().
 */
public class DomDocument {

	public static final String[] NODE_TYPE_NAMES = { "none", "Element", "Attr", "Text", "CDATA",
			"EntityRef", "Entity", "ProcInstr", "Comment", "Document", "DocType", "DocFragment",
			"Notation" };

	/** The node at the top of the shown tree. */
	public static Node root;
}
