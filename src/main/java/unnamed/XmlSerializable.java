package unnamed;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
   Implemented by classes persisted to XML. 
 */
public interface XmlSerializable
{
	/**
	 * Used to write this instance to xml. 
	 */
	void writeXml(Document document, Element target);
}
