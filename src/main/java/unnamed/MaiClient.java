/*
 * Base for floating-window clients: it stores the SessionController passed to open and an active
 * flag, which it reports as the docked state. getFile reads mai.xml from the working directory and
 * returns the text of its session-directory element as a File. Parser-configuration and SAX errors
 * are rethrown as IOException with the original as cause.
 */
package unnamed;

import java.awt.Point;
import java.io.File;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public abstract class MaiClient 
implements FloatingWindow
{
    private static String maiTag="mai-client";
    private static String sessionDirectoryTag="session-directory";

    public SessionController workbench;
    
    public boolean active;

    public MaiClient()
    {
       super();
    }

    public final SessionController getWorkbench()
    { return workbench; }


    /**
     * Only records the controller; location and visible are not used here.
     */
    public void open(
            SessionController mvoWorkbench, 
            Point location,
            boolean visible)
    {
       workbench = mvoWorkbench;
    }


    /**
     * The relative name resolves against the working directory. A missing element is caught only
     * by the asserts when assertions are enabled.
     */
    public final File getFile()
    throws IOException
    {
        File lastSessionFile = new File("mai.xml");
        try {
            // Read file
            Document doc = XmlUtil.parseFile(lastSessionFile);
            assert doc != null;

            Node maiNode = XmlUtil.getChild(doc, maiTag);
            System.out.println("mai-client-node=" + maiNode);
            assert maiNode != null;
            Node fileNode = XmlUtil.getChild(maiNode, sessionDirectoryTag);
            assert fileNode != null;
            String directoryName = fileNode.getTextContent();
            return new File(directoryName);
        } catch (ParserConfigurationException ex) {
           throw new IOException(ex.getMessage(), ex);
        } catch (SAXException ex) {
            throw new IOException(ex.getMessage(), ex);
        }
    }


    /**
     * Reports the active flag, which only setActive changes.
     */
    public final boolean isDocked()
    { return active; }


    public final void setActive(final boolean state)
    { active = state; }
}
