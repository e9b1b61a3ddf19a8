/*
 * Writes a small XML file that records where a session directory lies, and gives a MaiClient
 * subtype whose window hooks are empty. writeSessionDirectory is static, so it needs no instance.
 * It builds the document in memory and then saves it to the same file whose location anchors the
 * stored path.
 */
package unnamed;

import java.awt.Point;
import java.awt.event.WindowListener;
import java.io.File;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public final class SessionWriter extends MaiClient {

    /**
     * Writes a mai-client document whose session-directory element holds a relative path computed
     * from both absolute paths.
     */
    public static void writeSessionDirectory(File file, File directory) throws javax.xml.transform.TransformerException, java.io.IOException {
        Document document;
        Element e1;
        Element e2;
        document = XmlUtil.newDocument();
        e1 = document.createElement("mai-client");
        document.appendChild(e1);
        e2 = document.createElement("session-directory");
        e1.appendChild(e2);
        // Both Files are first made absolute, so relative arguments resolve against the working
        // directory. The stored text uses the platform separator.
        e2.setTextContent(RelativePaths.relativize(directory.getAbsolutePath(), file.getAbsolutePath(), File.separator));
        // The file is written only once the tree is complete. Transformer and I/O failures
        // propagate to the caller.
        XmlUtil.writeFile(document, file);
    }

    /**
     * The window-related overrides do nothing, and getName returns null.
     */
    @Override
    public void addWindowListener(WindowListener windowListener) {
    }

    @Override
    public void show() {
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public void setLocation(Point location) {
    }

    @Override
    public void setDocked(boolean docked) {
    }

    @Override
    public void close() {
    }
}
