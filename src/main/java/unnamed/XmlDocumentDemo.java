/*
 * Parses an XML file at a fixed relative path into the static document field, with external
 * entities disabled, and prints its node tree indented by depth. The write methods each build the
 * same small tree, a comment then rootnode holding one attributed child with text, and serialise
 * it to xmlOut.xml through an identity Transformer. Checked exceptions are logged via
 * DebugUtil.log and not rethrown.
 */
package unnamed;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.SAXException;

public final class XmlDocumentDemo {
	
	private static Document document;

	/**
	 * Resolved against the working directory, so the file is found only when the program starts
	 * where test/ lives.
	 */
	private static String path = "./test/xml/1/slideSample01.xml";
	
	private static final String INDENT = "    ";

	private static void parseDocument() {
		DocumentBuilderFactory domF = DocumentBuilderFactory.newInstance();

		// setFeature throws ParserConfigurationException if the factory lacks a feature. That
		// exception is caught below, and the method then only logs it.
		try {
			// do not resolve external entities
			domF.setFeature("http://xml.org/sax/features/external-general-entities", false);
			domF.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

			System.out.println(path);
			System.out.println("path: " + new File(path).getPath());

			// parse the document
			DocumentBuilder parser;

			parser = domF.newDocumentBuilder();
			// This handler rethrows recoverable errors, so they reach the SAXException catch and
			// end the parse; warnings only print.
			parser.setErrorHandler(new LoggingErrorHandler());

			document = parser.parse(new File(path));

			System.out.println("done!\nDocument:\n" + document);

			System.out.println("Printing doc");
			// Starts at the Document node with depth 0, so the root element prints one indent in
			// and its children two.
			printTree(document, 0);
			System.out.println("Printing doc end ");

			DebugUtil.log("document is null: " + (document == null));
			NodeList list;
			list = document.getChildNodes();
			System.out.println("got this nodelist" + list);
		}
		catch (SAXException ex) {
			// Parse failures land here and are only logged; document keeps its earlier value, null
			// if no parse has succeeded.
			DebugUtil.log("Caught SAXExcception: " + ex);
			if (ex.getException() != null)
				ex.getException();
		}

		catch (ParserConfigurationException ex) {
			DebugUtil.log("Caught ParserConfigurationException: " + ex);
		}

		catch (IOException ex) {
			DebugUtil.log("Caught IOException: " + ex);
		}
	}

	/**
	 * Prints a node, then its first child one level deeper, then its next sibling at the same
	 * depth, giving document order. Each sibling as well as each nesting level adds a stack frame,
	 * so 500 siblings mean about 500 nested calls.
	 */
	private static void printTree(Node node, int recursionDepth) {
		String indent = "";
		// add nesting characters based on given recursion depth
		for (int i = 0; i < recursionDepth; i++) {
			indent += INDENT;
		}

		Node childItem;

		System.out.println(indent + node);

		if ((childItem = node.getFirstChild()) != null) {
			printTree(childItem, recursionDepth + 1);
		}

		Node node2;
		if ((node2 = node.getNextSibling()) != null) {
			printTree(node2, recursionDepth);
		}
	}

	/**
	 * Builds a small DOM tree in memory and writes it to xmlOut.xml in the working directory,
	 * replacing any existing file.
	 */
	private static void writeXmlFile() {

		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

			// Using factory get an instance of document builder
			DocumentBuilder db = dbf.newDocumentBuilder();

			// create an instance of DOM
			Document doc = db.newDocument();

			Comment comment = doc
					.createComment("Do nor edit this file. This file is read by the application MVO");

			// Create rootElement
			Element rootElement = doc.createElement("rootnode");

			// Appending the comment first puts it ahead of rootnode in the output; a Document
			// holds at most one element child.
			doc.appendChild(comment);
			doc.setXmlStandalone(true);
			doc.appendChild(rootElement);

			// create child element, add an attribute, and add to root
			Element childElement = doc.createElement("child");
			childElement.setAttribute("att", "val");
			childElement.setAttribute("att2", "val2");
			// No value is set on attr3, so it is written with an empty value.
			Attr attr = doc.createAttribute("attr3");
			childElement.setAttributeNode(attr);

			rootElement.appendChild(childElement);

			// add a text element to the child
			Text text = doc.createTextNode("This is text in the child");
			childElement.appendChild(text);

			// The text node sits under childElement, so rootnode has one child and the loop prints
			// a single entry at index 0.
			NodeList rootChildren = rootElement.getChildNodes();
			System.out.println("root children: " + rootChildren.getLength()
					+ ", " + rootChildren);
			for (int i = 0; i < rootChildren.getLength(); i++) {
				Node node = rootChildren.item(i);
				System.out.println("root child at " + i + ": " + node);
			}

			// Merges adjacent Text nodes in the whole tree; with a single text node here the tree
			// stays the same.
			doc.normalize();

			TransformerFactory tf = TransformerFactory.newInstance();
			// Created without a stylesheet, this Transformer copies the DOM to the stream
			// unchanged.
			Transformer transformer = tf.newTransformer();
			DOMSource source = new DOMSource(doc);
			// try-with-resources closes the stream even when transform throws.
			try (FileOutputStream fos = new FileOutputStream("xmlOut.xml")) {
				StreamResult result = new StreamResult(fos);
				transformer.transform(source, result);
			}

			System.out.println("\ndone!");

		}
		catch (ParserConfigurationException pce) {
			DebugUtil.log("Caught ParserConfigurationException: " + pce);
		}
		catch (TransformerConfigurationException tce) {
			DebugUtil.log("Caught TransformerConfigurationException: " + tce);
		}
		catch (TransformerException tmd) {
			DebugUtil.log("Caught TransformerException: " + tmd);
		}
		catch (FileNotFoundException fnfe) {
			DebugUtil.log("Caught FileNotFoundException: " + fnfe);
		}
		catch (IOException ioe) {
			DebugUtil.log("Caught IOException: " + ioe);
		}
	}

	/**
	 * Same steps and output file as writeXmlFile, so whichever of the two runs last decides what
	 * xmlOut.xml holds.
	 */
	private static void writeXmlFileAlt() {

		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

			// Using factory get an instance of document builder
			DocumentBuilder db = dbf.newDocumentBuilder();

			// create an instance of DOM
			Document doc = db.newDocument();

			Comment comment = doc
					.createComment("Do nor edit this file. This file is read by the application MVO");

			// Create rootElement
			Element rootElement = doc.createElement("rootnode");

			doc.appendChild(comment);
			doc.setXmlStandalone(true);
			doc.appendChild(rootElement);

			// create child element, add an attribute, and add to root
			Element childElement = doc.createElement("child");
			childElement.setAttribute("att", "val");
			childElement.setAttribute("att2", "val2");
			Attr attr = doc.createAttribute("attr3");
			childElement.setAttributeNode(attr);

			rootElement.appendChild(childElement);

			// add a TEXT element to the child
			Text text = doc.createTextNode("This is text in the child");
			childElement.appendChild(text);

			NodeList rootChildren = rootElement.getChildNodes();
			System.out.println("root children: " + rootChildren.getLength()
					+ ", " + rootChildren);
			for (int i = 0; i < rootChildren.getLength(); i++) {
				Node node = rootChildren.item(i);
				System.out.println("root child at " + i + ": " + node);
			}

			doc.normalize();

			TransformerFactory tf = TransformerFactory.newInstance();
			Transformer transformer = tf.newTransformer();
			DOMSource source = new DOMSource(doc);
			try (FileOutputStream fos = new FileOutputStream("xmlOut.xml")) {
				StreamResult result = new StreamResult(fos);
				transformer.transform(source, result);
			}

			System.out.println("\ndone!");

		}
		catch (ParserConfigurationException pce) {
			DebugUtil.log("Caught ParserConfigurationException: " + pce);
		}
		catch (TransformerConfigurationException tce) {
			DebugUtil.log("Caught TransformerConfigurationException: " + tce);
		}
		catch (TransformerException tmd) {
			DebugUtil.log("Caught TransformerException: " + tmd);
		}
		catch (FileNotFoundException fnfe) {
			DebugUtil.log("Caught FileNotFoundException: " + fnfe);
		}
		catch (IOException ioe) {
			DebugUtil.log("Caught IOException: " + ioe);
		}
	}
}
