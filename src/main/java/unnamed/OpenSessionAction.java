/*
 * Menu action that closes the current session if one is open, lets the user pick a session from
 * the "sessions" directory, and loads it on a background thread. A helper writes and reads back a
 * small XML file.
 */
package unnamed;

import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Select and open a session. 
 */
public final class OpenSessionAction extends MenuAction {
	public OpenSessionAction() {
		super("Open", KeyEvent.VK_O);
	}
	@Override
	public final void execute() {
		final Workbench workbench = getSession();
		// Goes ahead only with no session open or after closeSession agrees; otherwise nothing
		// happens.
		if ((workbench.getSessionSettings() == null) || workbench.closeSession()) {
			File file = null;
			
			// Relative to the working directory; a missing or unreadable directory yields null
			// from list, treated as no sessions.
			File dir = new File("sessions");
			String[] names = dir.list();
			if (names == null) {
				names = new String[0];
			}
			Set<String> set = new HashSet<String>();
			// skip hidden entries
			for (String name : names) {
				// Names starting with a dot are hidden and skipped.
				if (!name.substring(0, 1).equals(".")) {
					set.add(name);
				}
			}
			String[] array = set.toArray(new String[set.size()]);

			Arrays.sort(array);

			// The first sorted name is preselected; with no visible entry there is nothing to choose.
			String selectedName = (array.length == 0) ? null : (String) workbench.gui.askInputWithChoices("Choose session",
							"Open session",
							array,
							array[0]);
			if (selectedName != null) {
				file = new File(dir, selectedName);
			}
			final File selectedFile = file;
			if (selectedFile != null) {
				// The session is loaded off the Swing thread; errors raised inside the loader are
				// not caught here.
				Thread thread = new Thread(new SessionLoader(workbench, selectedFile));
		    	try {
		    		thread.start();
		        } catch (Exception e) {
		            workbench.gui.showInfo(
		            								"Could not load session\n" +
		            								"An unexpected error occurred when opening session from\n" +
		            								selectedFile + "\n" +
		            								e,
		                    "Unexpected error");
		        }
				
				// Runs right after the thread starts, without waiting, so it may see the state
				// before loading has finished.
				workbench.checkStateConsistency();
				workbench.gui.logKeyListeners();
			}
		}
	}

	/** Writes a small XML document and reads an attribute back from it. */
	private static void testDomRoundTrip() {
		// Written to the working directory and left there after the run.
		File testFile = new File("dom-test.xml");
		try {
			
		    String tagName = "gui";
		    String attrName = "coupled-sliders";
	
		    Document document = XmlUtil.newDocument();
		    Element root = document.createElement(tagName);
		    document.appendChild(root);
		  
		    root.setAttribute(attrName, "skitkul-true");
		    XmlUtil.writeFile(document, testFile);
			    
		    Document doc = XmlUtil.parseFile(testFile);
		    // Looks up the root element by the same tag name that was just written.
		    Node session = XmlUtil.getChild(doc, tagName);
		
		    String value = XmlUtil.getAttribute(session, attrName);
		    System.out.println("from MDOMUtil: " + value);
			
		} catch (ParserConfigurationException e) {
		} catch (FileNotFoundException e) {
		} catch (TransformerException e) {
		} catch (SAXException e) {
		} catch (IOException e) {
		}

	}
}
