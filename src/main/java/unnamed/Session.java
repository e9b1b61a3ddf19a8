/*
 * Keeps one editing session together: the theme list, the state events, the state layout, the
 * controllers and a producer built over the themes, plus the save directory and a dirty bit. It is
 * built either empty or from a parsed XML node, and serializeTo writes back the elements that
 * loading reads, such as "midi-out" and "state-events". Loading must go in order: themes first,
 * then a new producer over them, then a state manager over that producer's generators, then events
 * and controllers. Most managers are public fields that callers may read and change directly.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Holds application state.
 * Persisted by {@link File} session.xml.
 */
public class Session implements Loggable {
    private Logger logger = LoggerFactory.getLoggerFor(this, false);
    /** Persistent state */
    public JumblerManager controllers;
    /** Persistent */
    public StateEventManager stateEvents;
    public StateManager stateManager;
    /** Persistent */
    public ThemeManager themes;
    /** Persistent */
    public Zendador producer;
    /** Location for save/restore. */
    public File directory;
    /** Highest level dirty bit. */
    public boolean modified;

    private static String EXT_CTR_EVENTS_KEY = "EXT_CTR_EVENTS";

    /**
     * Session with no themes.
     * @param sc
     */
    public Session(SessionController sc) {
        // The order is fixed by the constructor arguments: the producer is handed the theme
        // manager, and the state manager takes the producer's generators, so each must exist
        // before the next.
        modified = false;
        stateEvents = new StateEventManager(null, this);
        themes = new ThemeManager();
        producer = new Zendador(themes, this, sc);
        stateManager = new StateManager(producer.producer.getGenerators(), null, this);
        controllers = new JumblerManager(this);
        // Clears the static chord and scale library so that a new session starts without the
        // previous one's entries; the loading constructor refills it after this call.
        ChordScaleLibrary.clear();
    }

    /**
     * Builds the defaults through the plain constructor and then replaces them from the XML. A
     * null node still gets the directory, the route check and the "Lead" selection.
     */
    public Session(File newDir, MidiOutManager mom, Node xmlNode, StringBuffer log, SessionController sc) {
        this(sc);
        directory = newDir;
        if (xmlNode != null) {
            ChordScaleLibrary.loadChordsAndScales(xmlNode);
            Node midiNode = XmlUtil.getChild(xmlNode, "midi-out");
            if (midiNode != null) {
                // Remote destinations are parsed into a new list first, so only those not already
                // held by the manager (by contains) are added, and reloading the same file adds no
                // duplicates.
                List<RemoteDestination> remoteDests = MidiOutManager.loadRemoteDestinations(new ArrayList<RemoteDestination>(), midiNode);
                for (RemoteDestination dest : remoteDests) {
                    if (!mom.remoteDestinations.contains(dest))
                        mom.remoteDestinations.add(dest);
                }
                mom.loadMidiConnections(midiNode);
            }
            // Themes load before the producer is rebuilt on the next line, because the new
            // producer is given the loaded themes.
            themes.loadThemes(xmlNode, directory, mom, this, log);
            producer = new Zendador(themes, this, sc);
            producer.loadSettings(xmlNode);
            Node eventsNode = XmlUtil.getChild(xmlNode, "state-events");
            // Built after the new producer because getUniverse reads that producer's generators;
            // eventsNode is null if the element is absent.
            stateManager = new StateManager(getUniverse(), eventsNode, this);
            stateEvents.loadEvents(eventsNode, stateEvents.events, stateEvents.supervisor);
            // Reads controllers last, since they are handed the events that were just loaded.
            controllers.readXml(xmlNode, stateEvents);
        }
        // Clears the dirty bit again so that a freshly loaded session starts unmodified.
        modified = false;
        validateRoutes(mom, themes);
        producer.producer.selectPartNamed("Lead");
    }

    /**
     * For every part of every theme, gathers the preferred, alternate and dgm target connections
     * and asserts that the output manager knows each one. With assertions disabled, the getters
     * still run but nothing is checked.
     */
    private static void validateRoutes(MidiOutManager mom, ThemeManager themes) {
        for (Tune theme : themes) {
            for (SonPart part : theme) {
                PartMidiTargets t = part.getTimbreSpec();
                List<MidiDeviceConnection> destConnections = new ArrayList<MidiDeviceConnection>(3);
                destConnections.add(t.getPrefTarget().getMidiConnection());
                destConnections.add(t.getAltTarget().getMidiConnection());
                destConnections.add(t.getDgmTarget().getMidiConnection());
                for (MidiDeviceConnection dest : destConnections) {
                    assert (mom.containsConnection(dest));
                }
            }
        }
    }

    private static void logReadDom() {
        System.out.println("Session.readDOM");
    }

    public final List<Tune> getThemes() {
        // Returns the manager's own list, not a copy, so changes made by the caller change the
        // session.
        return this.themes.themes;
    }

    public final boolean isModified() {
        return this.modified;
    }

    /**
     * Required by Plan to create StateRampEvent
     * @return
     */
    public final StateEventManager getStateEvents() {
        return this.stateEvents;
    }

    /**
     * @return
     */
    public final Partition getLayout() {
        return this.stateManager.layout;
    }

    public final ComparableSet getUniverse() {
        return this.producer.producer.getGenerators();
    }

    public final boolean hasTheme(final String s) {
        return findTheme(s) != null;
    }

    public final void addListener(StateEventRefreshable controller) {
        // The listener list is created on first use; adding the same controller twice stores it
        // twice.
        if (this.stateEvents.listeners == null) {
            this.stateEvents.listeners = new ArrayList<StateEventRefreshable>();
        }
        this.stateEvents.listeners.add(controller);
    }

    /**
     * Removes every copy of the controller, since addListener allows duplicates. Returns true if
     * at least one copy was removed, and false if the list was never created.
     */
    public final boolean removeListener(StateEventRefreshable controller) {
        boolean removed = false;
        if (this.stateEvents.listeners != null) {
            // remove every occurrence
            while (this.stateEvents.listeners.remove(controller)) {
                removed = true;
            }
            assert (!this.stateEvents.listeners.contains(controller));
        }
        return removed;
    }

    /**
     * @param theme
     * @param sc
     */
    public final void addTheme(Tune theme, SessionController sc) {
        // A theme the manager already contains is not added again.
        if (!themes.containsTheme(theme)) {
            System.out.println("adding theme: " + theme.name);
            themes.themes.add(theme);
            // Sorting comes before the resolution update, which rescales every sequence.
            Collections.sort(themes.themes, new ThemeComparator(themes));
            themes.updateResolution();
            producer.producer.registerTune(theme);
            // Marks the session dirty as soon as the theme is in the list, before states and
            // events are updated.
            setModified(true);
            // The null checks let this run while the state manager or the events are not yet set.
            if (stateManager != null && stateEvents != null) {
                stateManager.ensureStates(theme);
                stateEvents.updateAllStates(theme, stateManager);
            }
            ChordSequencePart aCSP = theme.csPart;
            // A ready theme's chord-sequence part joins the TCS generator, its tracks are loaded
            // and the producer regenerates. A theme that is not ready is left deselected, together
            // with its chord-sequence part.
            if (theme.isReady()) {
                producer.producer.getTcsGenerator().addPart(aCSP);
                producer.producer.getTcsGenerator().loadTracks(sc);
                producer.producer.regenerate();
            } else {
                theme.setSelected(false);
                aCSP.setSelected(false);
            }
        } else {
            new StringBuilder("Current session already contains ").append(theme);
        }
    }

    /**
     * @return
     */
    public final TcsGenerator getTcsGenerator() {
        return producer.producer.getTcsGenerator();
    }

    public Context getContext() {
        return this.producer.producer;
    }

    private static void logThemeEditorUpdate() {
        System.out.println("updateThemeEditors.empty body");
    }

    /**
     * Counts the themes having a part with the given name.
     *
     * @param name
     * @return
     */
    private int countThemesNamed(final String name) {
        // Counts the themes whose containsStateVariable accepts the name; with no themes the
        // result is 0.
        int n = 0;
        for (Tune theme : getThemes()) {
            if (theme.containsStateVariable(name)) {
                n++;
            }
        }
        return n;
    }

    /**
     * Removes the {@link Tune} and the event targets pointing at it.
     *
     * @param theme
     */
    public final void removeTheme(final Tune theme) {
        // Takes the theme out of the list, then out of every event target, the state manager and
        // the producer context.
        themes.themes.remove(theme);
        final List<StateRampEvent> eList = stateEvents.events;
        final Tune tune = theme;
        for (final StateRampEvent event : eList) {
            for (final ResponseSection section : event.responseSections) {
                final Collection<ThemeTarget> targets = section.themeTargets;
                final List<ThemeTarget> removeList = new ArrayList<ThemeTarget>();
                for (final ThemeTarget a : targets) {
                    // Matches by identity (==), so a different Tune object with the same name is
                    // kept.
                    if (a.getTheme() == tune) {
                        removeList.add(a);
                    }
                }
                // Removal happens in a second pass so that section.themeTargets is never changed
                // while it is being iterated.
                for (final ThemeTarget a : removeList) {
                    section.themeTargets.remove(a);
                }
            }
        }
        stateManager.removeState(theme);
        getContext().removeTune(theme);
    }

    /**
     * Reports when exactly one theme has a part with the given name.
     *
     * @param s
     */
    public final void removeThemeNamed(final String s) {
        int n = countThemesNamed(s);
        if (n == 1) {
            System.out.println("What the hell does this mean?? Session. remove from all events and controllers NI");
        }
    }

    /**
     * @return
     */
    public final boolean hasSoundingTheme() {
        // True if at least one theme is both selected and has an activeCount above zero; false
        // when there are no themes.
        for (Tune theme : getThemes())
            if (theme.selected && theme.activeCount > 0)
                return true;
        return false;
    }

    public final Tune findTheme(String name) {
        // Returns the first theme whose name equals the argument, or null; a null argument matches
        // nothing.
        for (Tune theme : getThemes()) {
            if (theme.name.equals(name))
                return theme;
        }
        return null;
    }

    /**
     * @param controlCode
     */
    public final void createEventOnDemand(int controlCode) {
        // Creates an event for this control code only when none exists. The new event gets the
        // next category label, a comment numbered from stateEvents.demandCount (which is then
        // increased), and a place at the end of the list, and listeners are told. updateState runs
        // in both cases.
        StateRampEvent aSRE = this.stateEvents.findEventById(controlCode);
        if (aSRE == null) {
            String categoryName = stateEvents.nextLabel();
            aSRE = new StateRampEvent(controlCode, categoryName, stateEvents.supervisor, this.stateEvents);
            aSRE.comment = "Created on demand " + stateEvents.demandCount++;
            this.stateEvents.insertEvent(this.stateEvents.size(), aSRE);
            this.stateEvents.notifyListeners();
        }
        aSRE.updateState();
    }

    public final StateBlock getController(Tune theme, Generator cp) {
        return stateManager.getStateBlock(theme, cp);
    }

    public final StateManager getStateManager() {
        return stateManager;
    }

    /**
     * Gathers set elements from each {@link StateRampEvent}'s response sections
     * into one partition of the universe.
     *
     * @return
     */
    public final Partition buildStateSnapshot() {
        // Starts from a partition over the whole generator universe and refines it once per event.
        // Each event's local partition is refined by the part set of each of its response
        // sections.
        final StateEventManager events = getStateEvents();
        Partition setCutterRaw = new Partition(getUniverse());
        for (final StateRampEvent event : events.events) {
            // Runs only with assertions enabled.
            assert (event.validate());
            Partition local = new Partition();
            for (final ResponseSection section : event.responseSections) {
                ComparableSet subset;
                // A section that collects no parts is skipped, so it does not affect the event's
                // partition.
                if ((subset = section.collectParts()).size() > 0) {
                    local.refineBy(new Partition(subset));
                }
            }
            setCutterRaw.refineBy(local);
        }
        return setCutterRaw;
    }

    /**
     * @return
     */
    public final Partition getStateList() {
        return getLayout();
    }

    /**
     * @param stateList
     */
    public final void setStateList(final Partition stateList) {
        stateManager.layout = stateList;
    }

    /**
     * Rebuilds states when the snapshot differs from the current layout.
     */
    public final void updateState(EventController ec) {
        // Does nothing when the snapshot equals the current layout. Otherwise the rebuild steps
        // run in order: reset the events, store the new layout, rebuild the states from it, update
        // the events against the rebuilt states, and finally let the controller rebuild its
        // layout.
        Partition priorStates = getLayout();
        Partition stateSnapShot = buildStateSnapshot();
        assert (stateEvents.validateAll());
        if (!stateSnapShot.equals(priorStates)) {
            // The set of elements must stay the same; only their grouping into states may differ
            // between the old and new layout.
            assert (stateSnapShot.elements().equals(getLayout().elements())) : "LDCP superset changed:\nold:\n"
                    + getLayout().elements() + "\new:\n" + stateSnapShot.elements();
            stateEvents.resetAll();
            setStateList(stateSnapShot);

            stateManager.rebuildStates(stateSnapShot, this);
            stateEvents.updateAll(stateManager);
            assert (stateEvents.validateAll());
            ec.rebuildLayout();
            assert (stateEvents.validateAll());
        }
    }

    /**
     * Returns the ids that have no event.
     *
     * @param ids
     */
    public final List<Integer> findUnmappedIds(int[] ids) {
        // Keeps the input order and any repeats. For ids {1, 2, 1} where only 2 has an event, the
        // result is [1, 1].
        List<Integer> result = new ArrayList<Integer>();
        for (int id : ids) {
            StateRampEvent event = stateEvents.findEventById(id);
            if (event == null) {
                result.add(id);
            }
        }
        return result;
    }

    public final Tune[] getActiveThemes() {
        // Selected themes, in theme-list order.
        List<Tune> result = new ArrayList<Tune>();
        for (Tune theme : getThemes()) {
            if (theme.selected) {
                result.add(theme);
            }
        }
        return result.toArray(new Tune[result.size()]);
    }

    public final void resetProducer() {
        this.producer.stop();
    }

    /** Stops telling the listener about added or selected state events. */
    public final void detach(SessionListener listener) {
        stateEvents.removeChangeListener(listener);
    }

    public final Zendador getProducer() {
        return producer;
    }

    private void setProducer(Zendador producer) {
        this.producer = producer;
    }

    public final boolean hasProducer() {
        return this.producer != null;
    }

    public final StateRampEvent resolveEvent(StateRampEvent event) {
        // Delegates to the event manager's createEvent, passing this session with the given event.
        StateRampEvent aSre = stateEvents.createEvent(this, event);
        return aSre;
    }

    public final String getDirectoryName() {
        // Throws NullPointerException while no directory is set, which is the case after the plain
        // constructor.
        return directory.getName();
    }

    public final File getDirectory() {
        return directory;
    }

    public void setModified(boolean b) {
        modified = b;
    }

    private static void doNothing() {
    }

    public final void setDirectory(File dir) {
        directory = dir;
    }

    public final void stopControllers() {
        // Calls checkFlag on every state block, in the sorted order of the collected TreeSet.
        TreeSet<StateBlock> stateBlocks = StateManager.collectStateBlocks(stateManager.stateBlocks);
        Iterator<StateBlock> it = stateBlocks.iterator();
        while (it.hasNext()) {
            StateBlock elem = it.next();
            elem.checkFlag();
        }
    }

    private void printStates() {
        TreeSet<StateBlock> stateBlocks = StateManager.collectStateBlocks(stateManager.stateBlocks);
        for (StateBlock block : stateBlocks) {
            System.out.println(block.toString());
        }
        System.out.println("");
    }

    private RhythmPart findNamedControl(Tune theme, String name) {
        // The theme is looked up again by name in this session, so the part comes from the
        // session's own Tune with that name. That theme must be present, or t is null. The first
        // MelodicPart whose label equals the name is returned, otherwise null.
        Tune t = findTheme(theme.name);
        for (RhythmPart part : t.parts) {
            if ((part instanceof MelodicPart) && part.getLabel().equals(name)) {
                return part;
            }
        }
        return null;
    }

    /**
     * Writes child elements under root in this order: theme-list, state-events, midi-out, the
     * producer settings, generators, then the controllers and the chord and scale library. One
     * setting, bpf_rem-str-dur, is stored as an attribute on root instead.
     */
    public void serializeTo(Document doc, Element root, Workbench wb) {
        Element themesElement = doc.createElement("theme-list");
        root.appendChild(themesElement);
        for (Tune t : themes.themes) {
            Element element = doc.createElement("theme");
            themesElement.appendChild(element);
            t.writeXml(doc, element);
        }

        Element eventsElement = doc.createElement("state-events");
        root.appendChild(eventsElement);
        // The opening event is created fresh from the supervisor at save time and written before
        // the stored events.
        StateRampEvent openingEvent = stateEvents.createEvent(stateEvents.supervisor, null);
        Element openingElement = doc.createElement("opening-event");
        eventsElement.appendChild(openingElement);
        openingEvent.writeXml(doc, openingElement);

        Element stateRampEventsRootElement = doc.createElement("state-ramp-event-list");
        eventsElement.appendChild(stateRampEventsRootElement);
        for (StateRampEvent event : stateEvents.events) {
            event.writeXml(doc, stateRampEventsRootElement);
        }

        // Midi Connections
        MidiOutManager mom2 = wb.midiOut2;
        Element rdParent = doc.createElement("midi-out");
        root.appendChild(rdParent);
        Element destsElement = doc.createElement("remote-destinations");
        rdParent.appendChild(destsElement);
        for (RemoteDestination dest : (List<RemoteDestination>) mom2.remoteDestinations) {
            MidiDeviceConnection[] destinations = dest.getDestinations();
            // Only destinations with at least one device connection are saved.
            if (destinations != null && destinations.length > 0)
                dest.writeXml(doc, destsElement);
        }
        Element rdParent1 = doc.createElement("midi-connections");
        rdParent.appendChild(rdParent1);
        for (MidiDeviceConnection mc : (List<MidiDeviceConnection>) mom2.connections) {
            boolean hasCh = false;
            // A connection is written only if at least one of its distributor's channel lists is
            // non-empty; the scan stops at the first such list.
            for (List<Visitable> ch : mc.distributor.channels) {
                if (ch.size() > 0) {
                    hasCh = true;
                    break;
                }
            }
            if (hasCh) {
                mc.appendXml(doc, rdParent1);
            }
        }

        Zendador zendador = producer;
        Context context = zendador.producer;
        Element element = doc.createElement("producer-lead-milliseconds");
        root.appendChild(element);
        element.setTextContent(Long.toString(context.leadMilliseconds));
        Element e = doc.createElement("strike-mode");
        root.appendChild(e);
        e.setTextContent(Zendador.getStrikeMode().toString());
        e = doc.createElement("scale-scaling");
        root.appendChild(e);
        e.setTextContent(Double.toString(ComparisonKey.getRootWeight()));
        e = doc.createElement("chord-scaling");
        root.appendChild(e);
        e.setTextContent(Double.toString(ComparisonKey.getChordWeight()));
        root.setAttribute("bpf_rem-str-dur", context.beatPosition.toString());
        e = doc.createElement("oob-strike-threshold");
        root.appendChild(e);
        e.setTextContent(Double.toString(Player.getSharedRatio()));

        Element genElement = doc.createElement("generators");
        root.appendChild(genElement);
        for (Generator generator : (Iterable<Generator>) context.getGenerators()) {
            Element gen = doc.createElement("generator");
            genElement.appendChild(gen);
            generator.writeXml(doc, gen);
        }
        controllers.writeXml(doc, root);
        ChordScaleLibrary.writeChordsAndScales(doc, root);
    }

    public final JumblerManager getControllerManager() {
        return controllers;
    }

    /**
     * @return
     */
    public final ThemeManager getThemeList() {
        return themes;
    }

    private void saveSession(File sessionDir, Workbench wb)
            throws IOException, TransformerException, ParserConfigurationException {
        // Builds a new DOM whose root element is named "session", fills it through serializeTo and
        // writes it as session.xml inside the given directory.
        Document doc = XmlUtil.newDocument();
        Element root = doc.createElement(SESSION_KEY);
        doc.appendChild(root);
        serializeTo(doc, root, wb);
        XmlUtil.writeFile(doc, new File(sessionDir, "session.xml"));
    }

    private static String SESSION_KEY = "session";

    /**
     * Sets the directory, creating it if needed, and writes session.xml into it.
     *
     * @param sessionDir
     * @param wb
     */
    public final void saveSessionTo(File sessionDir, Workbench wb)
            throws IOException, TransformerException, ParserConfigurationException {
        // The directory is stored before it is created, so save() writes to the same place
        // afterwards. mkdir creates only the last path level, and its result is not checked.
        directory = sessionDir;
        if (!sessionDir.exists()) {
            sessionDir.mkdir();
        }
        saveSession(sessionDir, wb);
    }

    public final void save(Workbench wb)
            throws IOException, TransformerException, ParserConfigurationException {
        // Needs a directory set earlier, either by the loading constructor, setDirectory or
        // saveSessionTo.
        saveSessionTo(directory, wb);
    }

    public boolean isRunning() {
        return false;
    }

    public void setRunning(boolean b) {

    }

    @Override
    public final Logger getLogger() {
        return logger;
    }

    /**
     * Consistency checks, run only with assertions enabled.
     *
     * @return
     */
    public final boolean verifyState() {
        // Every check sits inside an assert, so with assertions disabled none of them runs and the
        // method simply returns true. It is meant to be called as assert(verifyState()).
        assert( checkStateVariables());
        assert(themes.refreshThemes());

        // evaluated only for its side effects
        assert(stateManager.context.producer. producer.getGenerators() != null || true);

        assert(stateEvents.validateAll());

        assert(producer.producer.verify());

        return true; // for assertion
    }

    /**
     * @return
     */
    private boolean checkStateVariables() {
        // Gathers each theme's attribute variables and part states, and the elements of every
        // state block, then takes the set difference in both directions. It returns true whatever
        // those differences are, so it never fails the assert that calls it.
        SortedNodeSet localVariables = new TreeNodeSet();
        ThemeManager themes = this.themes;
        for (Tune theme : themes.themes) {
            for (Attribute attr : Attribute.all()) {
                localVariables.add(theme.getVariable(attr));
            }
            for (RhythmPart part : theme.parts) {
                localVariables.add(part.state);
            }
        }
        SortedNodeSet stateMgrVariables = new TreeNodeSet();
        StateManager sm = stateManager;
        for (Object key : sm.stateBlocks.keySet()) {
            // stateBlocks is a map whose values are maps from Tune to StateBlock; the cast relies
            // on that shape.
            Map<Tune, StateBlock> value = (Map<Tune, StateBlock>) sm.stateBlocks.get(key);
            for (Tune theme : value.keySet()) {
                StateBlock block =  value.get(theme);
                stateMgrVariables.addAll(block.getElements());

            }
        }
        SortedNodeSet setMinus = localVariables.minus(stateMgrVariables);
        SortedNodeSet reverseMinus = stateMgrVariables.minus(localVariables);
        if (setMinus.size() > 0) {
            new StringBuilder("StateVariables in tunes, missing in state: ").append(setMinus);
        }
        if (reverseMinus.size() > 0) {
            new StringBuilder("StateVariables in stateMgr not in tunes; ").append(reverseMinus);
        }
        return true;
    }

    @Override
    public final void setLogLevel(Level level) {
    }

    @Override
    public final Level getLogLevel() {
        return logger.getLevel();
    }

    /**
     @param theme
     */
    public final boolean discardTheme(Tune theme) {
        // The theme must already be out of the theme list. The call to discardTune always runs,
        // and only its result is checked by an assert.
        assert(!themes.containsTheme(theme));
        boolean discarded = getContext().discardTune(theme);
        assert(discarded);
        return true;
    }

    /**
     * True when every theme is ready.
     */
    public final boolean allThemesPlaying() {
        // Stops at the first theme that is not ready; an empty theme list counts as all playing.
        boolean allPlaying = true;
        for (Tune theme : themes){
            if (!theme.isReady()) {
                allPlaying = false;
                break;
            }
        }
        if (allPlaying) {
            // Runs the event validation before returning true; its result is not used.
            stateEvents.validateAll();
            return true;
        } else {
           return false;
        }
    }

    public final void setStrikeMode(int chordScaleMode) throws NoSuchEventException {
        // The mode number is passed to the controllers as an event id to play, and
        // NoSuchEventException propagates from there.
        controllers.playById(chordScaleMode);
    }
}
