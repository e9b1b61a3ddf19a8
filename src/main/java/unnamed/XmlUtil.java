package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * DOM helpers for reading and writing the program's XML files: a direct child element by tag, all
 * direct child elements by tag, an attribute value, and a setting's text.
 */
public final class XmlUtil {

	private XmlUtil() {
	}

	// ---- documents

	private static DocumentBuilder newBuilder() throws ParserConfigurationException {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder();
	}

	public static Document newDocument() {
		try {
			return newBuilder().newDocument();
		} catch (ParserConfigurationException e) {
			throw new IllegalStateException(e);
		}
	}

	public static Document parseFile(File file) throws ParserConfigurationException, SAXException, IOException {
		return newBuilder().parse(file);
	}

	public static void writeFile(Document doc, File file) throws TransformerException, IOException {
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		OutputStream out = new FileOutputStream(file);
		try {
			transformer.transform(new DOMSource(doc), new StreamResult(out));
		} finally {
			out.close();
		}
	}

	// ---- one child element by tag; null when there is none

	public static Node getChild(Node parent, String tag) {
		NodeList nodes = parent.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE && tag.equals(node.getNodeName())) {
				return node;
			}
		}
		return null;
	}

	/**
	 * The first child element whose attribute has the given value, or null.
	 */
	public static Node findNodeWithAttribute(Node parent, String attribute, String value) {
		for (Node node : getChildren(parent)) {
			if (value.equals(getAttribute(node, attribute))) {
				return node;
			}
		}
		return null;
	}

	// ---- all child elements by tag, in document order

	private static List<Node> getChildren(Node parent) {
		List<Node> result = new ArrayList<Node>();
		NodeList nodes = parent.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				result.add(node);
			}
		}
		return result;
	}

	public static List<Node> getChildren(Node parent, String tag) {
		List<Node> result = new ArrayList<Node>();
		for (Node node : getChildren(parent)) {
			if (tag.equals(node.getNodeName())) {
				result.add(node);
			}
		}
		return result;
	}

	// ---- attribute values; null when the attribute is absent

	public static String getAttribute(Node node, String name) {
		if (node instanceof Element && ((Element) node).hasAttribute(name)) {
			return ((Element) node).getAttribute(name);
		}
		return null;
	}

	// ---- a named setting: the attribute of that name, else the text of the child of that name

	public static String getChildText(Node node, String name) {
		String value = getAttribute(node, name);
		if (value != null) {
			return value;
		}
		Node child = getChild(node, name);
		if (child != null) {
			return child.getTextContent();
		}
		return null;
	}

}
