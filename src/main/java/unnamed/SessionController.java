package unnamed;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Controls a collection of {@link Tune} instances. The instances are organized in
 * separate tracks. Basic transport controls are also provided to enable external
 * control of the session under control.
 */
public class SessionController {
    private MidiOutManager midiOut;
    private Session zendador;
    public static final File workbenchFile =
            new File("workbench.xml");

    /**
     * Requires a loaded session. The asserts check this only when assertions are enabled.
     */
    public void restart()
    {
        assert isSessionLoaded(): "no zendador";
        assert getSession() != null : 
                "no session";
        getSequencer().play();

    }


    /**
     * A session counts as loaded only when it exists and its producer is set.
     */
    public final boolean isSessionLoaded()
    {   boolean result = false;
        result = (getSession() == null) ? false : getSession().producer != null;
        return result;
    }



    /**
     * Returns null when session.xml is absent, when no document is read, or when the document has
     * no session child.
     */
    protected static Node readSessionNode(final File sessionDirectory)
    throws ParserConfigurationException, SAXException, java.io.IOException
    {
        File sessionFile;
        Document doc;
        Node sessionNode;
        
        sessionFile = new File(sessionDirectory, "session.xml");
        if (!sessionFile.exists()) {
            return null;
        }

        doc = XmlUtil.parseFile(sessionFile);
        if (doc == null) return null;
        sessionNode = XmlUtil.getChild(doc, "session");
        return sessionNode;
    }


    /**
     * The workbenchFile parameter is only printed. Every normal return is true, and failures come
     * back as exceptions. A missing session.xml passes a null node to Session.
     */
    public final boolean openSession(
            File sessionDirectory,
            File workbenchFile)
    throws ParserConfigurationException, SAXException, java.io.IOException, PitchSetException
    {
        Document doc1;
        Node midiOutNode;
        StringBuffer warningMessage;
        Node sessionNode;
        
        boolean ok = true;

        System.out.println(
                new StringBuilder("opening file: ").append(workbenchFile).toString());
        // the MIDI output settings always come from the static workbench file
        doc1 = SessionController.workbenchFile.exists() ? XmlUtil.parseFile(SessionController.workbenchFile) : null;
        midiOutNode = doc1 == null ? null : XmlUtil.getChild(doc1.getDocumentElement(), "midi-out");
        midiOut = new  MidiOutManager(midiOutNode);
        warningMessage = new StringBuffer();
        sessionNode = readSessionNode(sessionDirectory);
        zendador = new Session(
                sessionDirectory, midiOut,
                sessionNode, warningMessage, this);
        // The Workbench's State view gives each block's tunes their weights (SliderBlockController.updateWeights):
        // tunes with no weights yet share evenly, here as there.
        for (Object tunes : zendador.stateManager.stateBlocks.values()) {
            double sum = 0;
            for (Object block : ((Map) tunes).values()) sum += ((StateBlock) block).value;
            if (sum == 0) for (Object block : ((Map) tunes).values()) ((StateBlock) block).setValue(1.0 / ((Map) tunes).size(), true);
        }
        return ok;
    }



    /**
     * Returns true only when an active sequencer was actually stopped; otherwise nothing is done.
     */
    public boolean stopPlayback()
    {
        boolean stopped;
        stopped = getSequencer() != null && getSequencer().isActive();
        if (stopped) getSequencer().stop();
        assert getSequencer() == null || !getSequencer().isActive() : "still playing";
        return stopped;
    }



    public Session getSession()
    { return zendador; }


    /**
     * Requires a loaded session, because getSession is dereferenced.
     */
    public final Tune findTrack( java.lang.String track)
    { return getSession().findTheme(track); }


    /**
     * A missing event is appended at the end of the context with the default name and a numbered
     * comment. The state is updated whether the event already existed or was just created.
     */
    public final void ensureTrack( final int trackId)
    {        
        StateEventManager events = getSession().stateEvents;
        StateRampEvent event = events.findEventById(trackId);
        if (event == null) {
            // create the missing event and append it to the context
            String name = events.nextLabel();
            event = new StateRampEvent(trackId, name, events.supervisor, events);
            event.comment = "Created on demand " + events.demandCount++;
            events.insertEvent(events.size(), event);
            events.notifyListeners();
        }
        event.updateState();
    }


    public final StateRampEvent getTrack( final int trackId)
    { return getSession().stateEvents.findEventById(trackId); }


    public final Tune[] getTracks()
    { return getSession().getActiveThemes(); }



	final public Zendador getSequencer()
	{       
              return getSession() == null ? null : getSession().producer;

	}



	/**
	 * Always returns null.
	 */
	public static StateRampEvent createEmptyEvent()
	{
		return null;
	}




    /**
     * Updates the state of the event with the given id.
     */

    public final void resetTrack( final int trackId)
    { getTrack(trackId).updateState(); }


    /**
     * trackId must name an existing event. The supervisor is stopped while each response section
     * gets the new duration and is restarted, and the version is bumped so the change is visible.
     */
    public final void setTrackTime( int trackId, final long timeSpan) 
    {
        final StateRampEvent event = getTrack(trackId);
        event.version++;

        final boolean wasRunning = event.context.supervisor.isRunning();
        event.context.supervisor.setRunning(false);
        assert event.responseSections.size() != 0;
        for (Iterator li2 = event.responseSections.iterator(); li2.hasNext();) {
        final ResponseSection responseSection = (ResponseSection) li2.next();
        responseSection.duration = timeSpan;
        responseSection.start();
        }
        event.context.notifyEventAdded(event);

        event.context.supervisor.setRunning(wasRunning);
    }


    /**
     * Gets a Boolean indicating if the Zendador is currently playing.
     * @return boolean <i>true</i> if the Zendador returns <i>true</i> when queried like this:
     * <pre>    return getSequencer().isActive()</pre>
     */
    public final boolean isPlaying()
    { return getSequencer() != null && getSequencer().isActive(); }



    /**
     * 100 is the size passed to the chord icon factory.
     */
    public static Image createIcon()
    {   BufferedImage image =  ChordIcons.createChordIcon(100);
        assert ((image == null) == false);
        return image;
    }


    /**
     * Passes a new position to the session's controllers.
     * @param position the new position
     */

    public final void setSequencePosition( final int position)
    throws NoSuchEventException
    {        
        getSession().controllers.playById(position);
    }

}
