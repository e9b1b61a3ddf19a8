/*
 * Extends Session with session-level options: a client application, a coupled-slider flag and
 * three start or launch booleans. The loading constructor first lets Session read the node, then
 * looks up the client application in the workbench's application list and reads the flags from
 * child text. serializeTo writes the booleans as attributes on the parent and the slider flag on a
 * gui child. setModified passes changes of the modified flag on to registered Enableable
 * listeners.
 */
package unnamed;

import java.awt.event.KeyListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * All settings and information about the session.
 */
public class SessionSettings extends Session {
    
    /**
     * Loading and setSlidersCoupled set both slider fields together. isRunning reads
     * slidersCoupled, whereas setRunning, isCoupledSliders and serializeTo use coupledSliders.
     */
    public boolean slidersCoupled = true;
    public boolean coupledSliders = true;
    
    private static final String COUPLED_SLIDERS_ATTR = "coupled-sliders";
    
    private static final String START_AT_LAUNCH_ATTR = "start-at-launch";
    
    /**
     * Name of the child element that holds user-interface settings.
     */
    private static String GUI_ATTR = "gui";
    
    private static final String LAUNCH_CLIENT_ATTR = "launch-client-at-session-open";
    
    private static final String START_CLIENT_ATTR = "start-client-at-orchestra-play";

    /**
     * The external application currently associated with this session.
     */
    public ApplicationEntry clientApplication;

    /**
     * Objects whose enabled state follows the modified flag.
     */
    public List listeners = new ArrayList();

    /**
     * Stays false unless the loaded node supplies a value or the setter is called.
     */
    public boolean startAtLaunch = false;
    
    public boolean launchClientAtSessionOpen;
    
    public boolean startClientAtOrchestraPlay;
    
    /**
     * Constructor for loading from file.
     */
    public SessionSettings(Workbench workbench, File directory, MidiOutManager outManager,
               Node parent, StringBuffer loadedVersion) {
        super(directory, outManager, parent, loadedVersion, workbench);
        
        Node applicationElement = XmlUtil.getChild(parent, "mvo-client-application");
        
        if (applicationElement != null) {
        try{
            ApplicationEntry app = new ApplicationEntry(applicationElement);
            ApplicationManager appMng = workbench.getApplicationManager();
            // indexOf matches through ApplicationEntry.equals. With no match, clientApplication is
            // set to null rather than to the freshly parsed entry.
            int idx = appMng.applications.indexOf(app);
            clientApplication = (idx == -1) ? null : (ApplicationEntry)appMng.applications.get(idx);
        }catch(PitchSetException e){

            if(workbench.gui != null){
            	String path = "";
            	Node entryRootNode = XmlUtil.getChild(applicationElement, "path-to-jar");
            	path = entryRootNode.getTextContent();
            	workbench.gui.showErrorLater(
    	    		"Could not load session client application from jar file:\n" + path + "\n" +
    	    			e.getMessage(),
    	    		"Load error");
            }
        }
        }

        Node userInterfaceRoot = null;
        // The gui element is read only when a workbench is given. If present, any coupled-sliders
        // text other than exactly "true" turns both slider flags off; if absent, the default true
        // is kept.
        if (workbench != null &&
            (userInterfaceRoot = XmlUtil.getChild(parent, GUI_ATTR)) != null) {
            slidersCoupled = coupledSliders = "true".equals(XmlUtil.getChildText(userInterfaceRoot, COUPLED_SLIDERS_ATTR));
        }
        
        // Each flag changes only when its child text exists. Boolean.parseBoolean returns true
        // only for "true" in any letter case, so other text gives false.
        String startAtLaunchStr = XmlUtil.getChildText(parent, START_AT_LAUNCH_ATTR);
        if (startAtLaunchStr != null) {
        	this.startAtLaunch = Boolean.parseBoolean(startAtLaunchStr);
        }
        
        String launchClientAtOpenStr = XmlUtil.getChildText(parent, LAUNCH_CLIENT_ATTR);
        if (launchClientAtOpenStr != null) {
        	launchClientAtSessionOpen = Boolean.parseBoolean(launchClientAtOpenStr);
        }
        
        String startClientAtOrchestraPlayStr = XmlUtil.getChildText(parent, START_CLIENT_ATTR);
        if (startClientAtOrchestraPlayStr != null) {
        	startClientAtOrchestraPlay = Boolean.parseBoolean(startClientAtOrchestraPlayStr);
        }
    }

    /**
     * Constructor for new sessions.
     */
    public SessionSettings(SessionController controller) {
        // New sessions keep the field defaults: sliders coupled and nothing started at launch.
        super(controller);
    }
    
    @SuppressWarnings("unused")
    private KeyListener getKeyListener(){
    	return super.stateEvents.eventIndex;
    }

    /* (non-Javadoc)
	 * @see unnamed.Session#serializeTo(org.w3c.dom.Document, org.w3c.dom.Element, unnamed.Workbench)
	 */
    @Override
	public final void serializeTo(Document doc, Element parent, Workbench workbench) {
    	// Session writes its own state first, then this class adds its flags to the same parent.
    	super.serializeTo(doc, parent, workbench);
    	
    	parent.setAttribute(START_AT_LAUNCH_ATTR, Boolean.toString(this.startAtLaunch));
    	parent.setAttribute(LAUNCH_CLIENT_ATTR, Boolean.toString(this.launchClientAtSessionOpen));
        parent.setAttribute(START_CLIENT_ATTR, Boolean.toString(this.startClientAtOrchestraPlay));

        // With no client application nothing is written, so a later load leaves clientApplication
        // null.
        if(this.clientApplication != null)
        	this.clientApplication.writeXml(doc, parent);
        
        // The gui element is always appended. It gets the coupled-sliders attribute only when
        // coupledSliders is true, so false leaves the element empty.
        Element userInterfaceResult = doc.createElement(GUI_ATTR);
        parent.appendChild(userInterfaceResult);
        
    	if (coupledSliders) {
    		userInterfaceResult.setAttribute(COUPLED_SLIDERS_ATTR, "true");
    				}
    }
    
    /**
     * Applies the same steps as the loading constructor to the given node.
     */
    private void loadSettings(Node node, Workbench workbench) {

    	 Node applicationElement = XmlUtil.getChild(node, "mvo-client-application");
         
         if (applicationElement != null) {
         try{
             ApplicationEntry app = new ApplicationEntry(applicationElement);
             ApplicationManager appMng = workbench.getApplicationManager();
             int idx = appMng.applications.indexOf(app);
             clientApplication = (idx == -1) ? null : (ApplicationEntry)appMng.applications.get(idx);
         }catch(PitchSetException e){

             if(workbench.gui != null){
             	String path = "";
             	Node entryRootNode = XmlUtil.getChild(applicationElement, "path-to-jar");
             	path = entryRootNode.getTextContent();
             	workbench.gui.showErrorLater(
     	    		"Could not load session client application from jar file:\n" + path + "\n" +
     	    			e.getMessage(),
     	    		"Load error");
             }
         }
         }

         Node userInterfaceRoot = null;
         if (workbench != null &&
             (userInterfaceRoot = XmlUtil.getChild(node, GUI_ATTR)) != null) {
             this.slidersCoupled = coupledSliders = "true".equals(XmlUtil.getChildText(userInterfaceRoot, COUPLED_SLIDERS_ATTR));
         }
         
         String startAtLaunchStr = XmlUtil.getChildText(node, START_AT_LAUNCH_ATTR);
         if (startAtLaunchStr != null) {
         	this.startAtLaunch = Boolean.parseBoolean(startAtLaunchStr);
         }
         
         String launchClientAtOpenStr = XmlUtil.getChildText(node, LAUNCH_CLIENT_ATTR);
         if (launchClientAtOpenStr != null) {
         	launchClientAtSessionOpen = Boolean.parseBoolean(launchClientAtOpenStr);
         }
         
         String startClientAtOrchestraPlayStr = XmlUtil.getChildText(node, START_CLIENT_ATTR);
         if (startClientAtOrchestraPlayStr != null) {
         	startClientAtOrchestraPlay = Boolean.parseBoolean(startClientAtOrchestraPlayStr);
         }
	}

    public final boolean isCoupledSliders() {
        return coupledSliders;
    }

    /**
     * Setter for property slidersCoupled.
     * @param slidersCoupled New value of property slidersCoupled.
     */
    public final void setSlidersCoupled(boolean slidersCoupled) {
        this.slidersCoupled = this.coupledSliders = slidersCoupled;
    }

    /**
     * Checks slidersCoupled value.
     */
    @Override
    public final boolean isRunning() {
        return slidersCoupled;
    }

    /**
     * Sets coupledSliders value.
     */
    @Override
    public final void setRunning(boolean selected) {
        this.coupledSliders = selected;
    }

    /**
     * Returns the session's midi directory, creating it if needed.
     *
     * @return the midi directory
     */
    public final File getMidiDirectory() {
        File midiSessionFile = new File(directory, "midi");
        // Only the last path level is created, via mkdir; the returned File points to
        // directory/midi either way.
        if (!midiSessionFile.exists()) {
        	midiSessionFile.mkdir();
        }
        return midiSessionFile;
    }

    /**
     * Setter for property modified.
     *
     * @param b true to set the 'modified' flag
     */
    @Override
    public final void setModified(boolean b) {
        // XOR is true only when b differs from the current flag; for example, modified false and b
        // true gives true. Setting the same value notifies no one.
        boolean modifiedChanged = modified ^ b;
        super.setModified(b);
        // Listeners receive this.modified as left by Session.setModified, not b itself.
        if (modifiedChanged && listeners != null) {
        	assert listeners != null : "no list!";
            // addListener accepts only Enableable, but listeners is a public raw list. Anything
            // added to it directly must also be an Enableable, or this cast throws
            // ClassCastException.
            for (Iterator i = listeners.iterator(); i.hasNext(); ) {
            	((Enableable) i.next()).setModifiedMark(this.modified);
            }
        }
    }

    /**
     * Adds a listener whose enabled state follows the modified flag.
     *
     * @param listener an Enableable object
     */
    public final void addListener(Enableable listener) {
        listeners.add(listener);
    }

	private static void debugPrint() {
		boolean testBool = true;
		System.out.println(testBool);
	}

	public final void setClientApplication(ApplicationEntry application) {
        // This compares references, so setting the same entry again does not mark the session
        // modified. Passing null clears a set application and does mark it.
        if (application != this.clientApplication) {
            this.clientApplication = application;
            setModified(true);
        }
    }
    
    public final ApplicationEntry getClientApplication(){
    	return clientApplication;
    }

	public final void showClientApplication() {
    	// Shows the client application if one is set.
    	if(this.clientApplication != null)
    		clientApplication.showApplication();
		
	}

	public final boolean isStartAtLaunch() {
		return startAtLaunch;
	}

	/**
	 * @param startAtLaunch the startAtLaunch to set
	 */
	public final void setStartAtLaunch(boolean startAtLaunch) {
		// These launch setters do not call setModified, unlike setClientApplication.
		this.startAtLaunch = startAtLaunch;
	}
	
	public final boolean isLaunchClientAtSessionOpen() {
		return launchClientAtSessionOpen;
	}

	public final void setLaunchClientAtSessionOpen(boolean launchClientAtSessionOpen) {
		this.launchClientAtSessionOpen = launchClientAtSessionOpen;
	}

	public final boolean isStartClientAtOrchestraPlay() {
		return startClientAtOrchestraPlay;
	}

	public final void setStartClientAtOrchestraPlay(
			boolean startClientAtOrchestraPlay) {
		this.startClientAtOrchestraPlay = startClientAtOrchestraPlay;
	}
}
