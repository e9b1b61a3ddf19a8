/*
 * Central controller of a desktop music application. At construction it records the process id in
 * a file, reads an XML workbench file, builds the application, MIDI-out and global settings from
 * it, opens the main window and reloads the last session. After that it sits between the window
 * and the open session: it loads, creates, closes, saves and renames session directories under
 * "sessions", starts and stops the sequencer obtained from getSequencer(), edits state events,
 * tunes and players, and answers whether chords and scales are in use. Most operations read the
 * shared session, gui and state fields and need an open session. Operations that change playback
 * are wrapped in stopIfPlaying and resumePlayback, and playback notifications it receives as a
 * listener are passed on to the listeners registered here.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.Point;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JOptionPane;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Acts both as the session controller and as a session and playback listener. loadSession and
 * createSession register it on the sequencer, so playStateChanged and stopped reach the listeners
 * collected here.
 */
public class Workbench extends SessionController implements SessionListener, PlaybackListener {

    /**
     * Root element name of the workbench XML. readWorkbenchNode looks it up and saveWorkbench
     * writes it, so both must keep the same value or stored settings stop loading.
     */
    private static final String WORKBENCH_TAG = "mvo-workbench";
    /**
     * Child element that holds only the directory name of the last open session; loadLastSession
     * resolves that name under the relative "sessions" directory.
     */
    private static final String SESSION_TAG = "last-session";
    
    /**
     * A relative path, so the pid file is created in the process working directory.
     */
    private static final String PID_FILE_NAME = "pid.txt";
    
    /** Main window */
    public MainFrame gui;

    /**
     * Filled from the application-manager element in loadSettings; getApplicationManager creates a
     * fresh one if it is ever null.
     */
    private ApplicationManager applicationManager;
    /**
     * The open session, or null before the first load. Most methods dereference it without a
     * check, so they need an open session.
     */
    public SessionSettings session;
    /**
     * Receivers of the playback events this class forwards; addListener keeps duplicates out.
     */
    private Collection<PlaybackListener> listeners;
    /**
     * Built in loadSettings from the midi-out element, or from null when that element is absent,
     * and written back by saveWorkbench.
     */
    public MidiOutManager midiOut2;
    
    /**
     * Created in the constructor before loadSettings fills it in, and saved under global-settings
     * by saveWorkbench.
     */
    public GlobalSettings globalSettings;

    Logger logger = Logger.getLogger(getClass());

    /**
     * Tune editor context; zendadorPlay consults it to select the edited tune before playing.
     */
    public ProjectContext tuneEditor;

    /**
     * Panel holding the event table and the sliders. It is null until setState is called, and
     * getPlayback returns null while it is.
     */
    public StateSliderPanel state;

    /**
     * Evaluated once when the class is initialized. It is true only when assertions are enabled
     * for this class, for example with -ea, and every consistency check guarded by it is skipped
     * otherwise.
     */
    static final boolean ASSERTIONS_ON = Workbench.class.desiredAssertionStatus();
    
    /**
     * The steps run in a fixed order: the pid file is replaced, templates are loaded, the
     * workbench XML is read, and settings are loaded before the window exists. The window must be
     * assigned to gui before loadLastSession, because loadSession reports its problems through
     * gui. A missing or unreadable workbench file leaves workbenchNode null, and every later step
     * then falls back to defaults.
     */
    public Workbench(ProgressMonitorDialog progress) {
        // Deleting first removes a stale file left by an earlier run before the new id is written.
        deletePidFile();
        writePidFile();
        listeners = new ArrayList<PlaybackListener>();
        // The templates loaded here are saved again at the end of saveWorkbench, so loading and
        // saving stay symmetric.
        ChordScaleLibrary.loadTemplates();
        Node workbenchNode = null;
        try {
            workbenchNode = readWorkbenchNode();
        } catch (ParserConfigurationException e) {
            // start without stored settings
        } catch (SAXException e) {
            // start without stored settings
        } catch (IOException e) {
            // start without stored settings
        }
        // Both objects must exist before loadSettings, which writes into them rather than creating
        // them.
        applicationManager = new ApplicationManager();
        globalSettings = new GlobalSettings();
        progress.setMessage("Loading workbench settings...");
        loadSettings(workbenchNode, progress);
        progress.setMessage("Building gui...");
        // The window receives the same XML node, so it can restore what saveWorkbench wrote under
        // the gui element, such as the position and the frame ratios.
        Environment.mainWindow = new MainFrame(this, workbenchNode);
        gui = Environment.mainWindow;
        startBackgroundThread();
        // Returns false when no last session is recorded or it did not load. The window then shows
        // an empty session with the session actions disabled.
        boolean loaded = loadLastSession(workbenchNode, progress);
        if (!loaded) {
            this.gui.showHistoryPanel();
            MenuRegistry.sessionLoad.fire(false);
        }
        // The frame is shown only after the session load, so it appears with its final content.
        this.gui.frame.setVisible(true);
        if (ASSERTIONS_ON)
            checkStateConsistency();
    }

    /**
     * Marking the thread as a daemon keeps it from holding the JVM open after the other threads
     * end.
     */
    private void startBackgroundThread() {
        Thread t = new Thread(new SleepTask(this));
        t.setDaemon(true);
        t.start();
    }

    /**
     * Runs the same steps as writePidFile after deleting the old file; any failure to open or
     * write the file ends the method quietly.
     */
    private void rewritePidFile() {
        deletePidFile();
        String pidStr = Workbench.currentProcessId();
        if (pidStr != null) {
            File pidFile = new File(PID_FILE_NAME);
            // getBytes encodes with the platform default charset.
            byte[] pidBytes = pidStr.getBytes();
            try {
                FileOutputStream write;
                write = new FileOutputStream(pidFile);
                write.write(pidBytes);
                write.flush();
                write.close();
            } catch (FileNotFoundException e) {
                return;
            } catch (IOException e) {
                return;
            }
        }
    }

    /**
     * File.delete returns false when there is no file, and the result is ignored, so calling this
     * without a pid file has no effect.
     */
    static void deletePidFile() {
        File f = new File(PID_FILE_NAME);
        f.delete();
    }

    /**
     * Takes the runtime MXBean name and returns the text before the first "@". String.split always
     * yields at least one element, so index 0 exists; for example "4242@host" gives "4242". Any
     * exception from the management API yields null, and callers then skip writing the pid file.
     */
    public static String currentProcessId() {
        try {
            String name = ManagementFactory.getRuntimeMXBean().getName();
            String[] split = name.split("@");
            return split[0];
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Writes the id with no trailing newline. A null id writes nothing, and file errors end the
     * method without any report.
     */
    private void writePidFile() {
        String pidStr = Workbench.currentProcessId();
        if (pidStr != null) {
            File pidFile = new File(PID_FILE_NAME);
            byte[] pidBytes = pidStr.getBytes();
            try {
                FileOutputStream write;
                write = new FileOutputStream(pidFile);
                write.write(pidBytes);
                write.flush();
                write.close();
            } catch (FileNotFoundException e) {
                return;
            } catch (IOException e) {
                return;
            }
        }
    }

    /**
     * Shows a fixed HTML-formatted message through the window's message helper.
     */
    private void showTestDialog() {
        String msg = "<html>Look at this<br>break!!</html>";
        gui.showFormattedMessage(null, msg, "test only", false);
    }

    /**
     * The result says whether the last session was loaded; false when none is recorded or its
     * load failed.
     */
    private boolean loadLastSession(Node root, ProgressMonitorDialog progress) {
        // A null root means no workbench file was read. The recorded name is resolved relative to
        // "sessions", so a stored "Waltz" opens sessions/Waltz; loadSession itself reports a
        // missing directory and returns false.
        if (root == null) {
            return false;
        }
        Node node = XmlUtil.getChild(root, SESSION_TAG);
        if (node != null) {
            String name = node.getTextContent();
            return loadSession(new File("sessions", name), progress);
        }
        return false;
    }

    /**
     * Does nothing without a session. With assertions enabled it builds the set of state variables
     * the tunes refer to and the set held in the state manager's blocks, and throws AssertionError
     * listing the difference in either direction. It then has the themes, the producer and the
     * state events verify themselves. The method returns true on every path that does not throw,
     * so it can sit inside an assert statement.
     */
    public final boolean checkStateConsistency() {
        if (session != null) {
            if (ASSERTIONS_ON) {
                SessionSettings s = session;
                // state variables used by the tunes
                SortedNodeSet tuneVariables = new TreeNodeSet();
                // Each tune contributes one variable per Attribute value plus the state of each
                // rhythm part.
                for (Tune tune : s.themes.themes) {
                    for (Attribute attribute : Attribute.values()) {
                        tuneVariables.add(tune.getVariable(attribute));
                    }
                    for (RhythmPart part : tune.parts) {
                        tuneVariables.add(part.state);
                    }
                }
                // state variables known to the state manager
                StateManager stateManager = s.stateManager;
                SortedNodeSet stateVariables = new TreeNodeSet();
                // blocks maps each block to a map from tune to StateBlock; only the entries'
                // variables are collected.
                for (Object block : stateManager.stateBlocks.keySet()) {
                    Map entries = (Map) stateManager.stateBlocks.get(block);
                    for (Iterator it = entries.keySet().iterator(); it.hasNext();) {
                        Tune tune = (Tune) it.next();
                        stateVariables.addAll(((StateBlock) entries.get(tune)).getElements());
                    }
                }
                // minus keeps the elements of the left set that are absent from the right one. For
                // example, tunes {a,b,c} against state {a,b} leave {c} missing in state and
                // nothing missing in tunes.
                SortedNodeSet missingInState = tuneVariables.minus(stateVariables);
                SortedNodeSet missingInTunes = stateVariables.minus(tuneVariables);
                if (missingInState.size() > 0) {
                    throw new AssertionError(new StringBuilder("StateVariables in tunes, missing in state: ").append(missingInState).toString());
                }
                if (missingInTunes.size() > 0) {
                    throw new AssertionError(new StringBuilder("StateVariables in stateMgr not in tunes; ").append(missingInTunes).toString());
                }
                s.themes.refreshThemes();
                s.producer.producer.verifyParts();
                s.stateEvents.validateAll();
                s.producer.producer.verifyPlayers();
            }
            // The partition check needs the slider panel, which can still be null while a session
            // exists, hence the separate null test.
            if (ASSERTIONS_ON && state != null) {
                getPlayback().checkPartition(session.stateManager.layout);
            }
        }
        return true;
    }

    /**
     * With assertions enabled, throws AssertionError when the fixed relative MIDI path does not
     * exist or WorkingDirectory.contains rejects it; otherwise returns true.
     */
    private static boolean verifyTestMidiFile() {
        System.out.println("darnJesusFile");
        File f = new File("sessions\\BachWaltz\\midi\\Jesu_Bleibet_G.MID");
        if (ASSERTIONS_ON && !f.exists()) {
            throw new AssertionError();
        }
        if (ASSERTIONS_ON && !WorkingDirectory.contains(f)) {
            throw new AssertionError();
        }
        return true;
    }

    private Partition getCurrentLayout() {
        return session.stateManager.layout;
    }

    public final StateManager getStateManager() {
        return session.stateManager;
    }

    /**
     * Reads the inherited workbenchFile path. Returns null when the file is missing or the parsed
     * document has no child named WORKBENCH_TAG. Parse and IO errors propagate, and the
     * constructor treats them like a missing file.
     */
    private static Node readWorkbenchNode() throws ParserConfigurationException, SAXException, IOException {
        Node workbenchNode = null;
        File wksFile = workbenchFile;
        if (wksFile.exists()) {
            Document doc = XmlUtil.parseFile(wksFile);
            workbenchNode = XmlUtil.getChild(doc, WORKBENCH_TAG);
        } else {
            System.out.println("no such file: " + wksFile);
        }
        return workbenchNode;
    }

    /**
     * The lazy creation means callers never receive null, even after setApplicationManager stored
     * null.
     */
    public final ApplicationManager getApplicationManager() {
        if (applicationManager == null) {
            applicationManager = new ApplicationManager();
        }
        return applicationManager;
    }

    /**
     * Reads three independent, optional parts of the workbench XML: client applications, the
     * MIDI-out setup and the global settings. A null workbenchNode still creates a MidiOutManager
     * from null, so midiOut2 is set after every normal return. The element and attribute names
     * used here must match the ones saveWorkbench writes.
     */
    private void loadSettings(Node workbenchNode, ProgressMonitorDialog progress) {
        ApplicationManager manager = applicationManager;
        if (workbenchNode != null) {
            Node amNode = XmlUtil.getChild(workbenchNode, "application-manager");
            if (amNode != null) {
                // A bad entry is reported and skipped, so one broken application element does not
                // stop the others from loading.
                for (Node element : XmlUtil.getChildren(amNode, "mvo-client-application")) {
                    try {
                        ApplicationEntry entry = new ApplicationEntry(element);
                        manager.applications.add(entry);
                    } catch (Exception e) {
                        System.out.println("Could not create com.zendador.gui.tune entry: " + e);
                    }
                }
            } else {
                System.out.println("ApplicationManager: nothing to load");
            }
        }
        progress.setMessage("Setting up midi-out...");
        Node midiOutNode = null;
        if (workbenchNode != null) {
            midiOutNode = XmlUtil.getChild(workbenchNode, "midi-out");
        }
        midiOut2 = new MidiOutManager(midiOutNode);
        Node node = null;
        if (workbenchNode != null) {
            node = XmlUtil.getChild(workbenchNode, "global-settings");
        }
        GlobalSettings settings = globalSettings;
        Node globalSettingsNode = node;
        if (globalSettingsNode != null) {
            // One try covers all the global settings, so the first exception ends the reading.
            // Settings already assigned keep their new values, and later ones keep their defaults.
            // For example, a non-numeric admin value under def-tracks stops there, after the
            // flags, the frame duration and the tooltip setting were applied.
            try {
                Node warnSc = XmlUtil.getChild(globalSettingsNode, "warn-scale-chord-track-mixup");
                // Boolean.parseBoolean returns false for null and for any text other than a
                // case-insensitive "true", so these two flags become false unless the attribute
                // says true. The three flags below are assigned only when their attribute is
                // non-null, and otherwise keep their defaults.
                String ats = XmlUtil.getAttribute(warnSc, "at-session-load");
                settings.autoLoadSession = Boolean.parseBoolean(ats);
                settings.triggerOnTrackSelect = Boolean.parseBoolean(XmlUtil.getAttribute(warnSc, "at-track-select"));
                String showState = XmlUtil.getAttribute(globalSettingsNode, "trigger-current-event-at-show-state-panel");
                if (showState != null) {
                    settings.triggerCurrentEventAtShowStatePanel = Boolean.parseBoolean(showState);
                }
                String showTune = XmlUtil.getAttribute(globalSettingsNode, "trigger-corner-event-at-show-tune-editor");
                if (showTune != null) {
                    settings.triggerCornerEventAtShowTuneEditor = Boolean.parseBoolean(showTune);
                }
                String clearOnStop = XmlUtil.getAttribute(globalSettingsNode, "clear-chord-sequence-status-at-stop");
                if (clearOnStop != null) {
                    settings.clearChordSequenceAtStop = Boolean.parseBoolean(clearOnStop);
                }
                Node eventFrameDurationNode = XmlUtil.getChild(globalSettingsNode, "event-frame-duration");
                if (eventFrameDurationNode != null) {
                    // The duration has its own try, so a non-numeric value is ignored without
                    // stopping the remaining settings.
                    try {
                        int frameDuration = Integer.parseInt(eventFrameDurationNode.getTextContent());
                        ResponseSection.setSleepMillis(frameDuration);
                    } catch (Exception e) {
                    }
                }
                Node numberFieldTip = XmlUtil.getChild(globalSettingsNode, "number-field-tool-tip");
                if (numberFieldTip != null) {
                    String nfs = XmlUtil.getAttribute(numberFieldTip, "show");
                    // Boolean.valueOf(String) likewise treats anything other than "true" as false.
                    NumericField.setTooltipsEnabled(Boolean.valueOf(nfs).booleanValue());
                }
                Node defTracks = XmlUtil.getChild(globalSettingsNode, "def-tracks");
                if (defTracks != null) {
                    // The three integers are read as the text of the admin, scale and chord
                    // children; the admin value becomes the default track count.
                    ChordSequencePart.setDefaultTrackCount(Integer.parseInt(XmlUtil.getChildText(defTracks, "admin")));
                    ChordSequencePart.setDefaultScaleTrack(Integer.parseInt(XmlUtil.getChildText(defTracks, "scale")));
                    ChordSequencePart.setDefaultChordTrack(Integer.parseInt(XmlUtil.getChildText(defTracks, "chord")));
                }
                return;
            } catch (Exception e) {
                return;
            }
        } else {
            return;
        }
    }

    @SuppressWarnings("unused")
    private static boolean isAndroid() {
        // Detects an Android runtime from two system properties: a VM named Dalvik, or a runtime
        // name containing "Android". A missing runtime property counts as not Android.
        String vmName = System.getProperty("java.vm.name");
        String runtimeName = System.getProperty("java.runtime.name");
        if ("Dalvik".equals(vmName) || (runtimeName != null && runtimeName.indexOf("Android") >= 0)) {
            return true;
        } else {
            return false;
        }
    }

    private void setGui(MainFrame gui) {
        this.gui = gui;
    }

    private void setApplicationManager(ApplicationManager applicationManager) {
        this.applicationManager = applicationManager;
    }

    public final MainFrame getGui() {
        return gui;
    }

    /**
     * Returns null while there is no slider panel. The second assertion then requires that a
     * panel, once set, has a controller.
     */
    public final EventController getPlayback() {
        if (state == null) {
            return null;
        }
        if (ASSERTIONS_ON && state == null) {
            throw new AssertionError();
        }
        if (ASSERTIONS_ON && state.controller == null) {
            throw new AssertionError();
        }
        return state.controller;
    }

    /**
     * Requires the slider panel. Callers such as assignTrigger treat a null result as no
     * selection.
     */
    public final StateRampEvent getSelectedEvent() {
        return state.themeListener.getSelectedEvent();
    }

    /**
     * Requires the slider panel, since getPlayback returns null without it; each slider block
     * controller then recomputes its own weights.
     */
    public final void normalizeSliderWeights() {
        EventController controller = getPlayback();
        for (SliderBlockController sliderController : (Collection<SliderBlockController>) controller.sliders) {
            sliderController.updateWeights();
        }
    }

    /**
     * Follows the same clearing sequence as clearExternalControls, minus the confirmation and the
     * clearing of MIDI notes. The events are emptied and marked changed, the table is refreshed,
     * the empty label is shown, the buttons are updated for no selection (-1), and the sliders are
     * cleared.
     */
    private void clearStateVariables() {
        EventTableController table = state.themeListener;
        StateEventManager stateEvents = table.tableModel.events;
        stateEvents.clear();
        stateEvents.markChanged(true);
        table.tableModel.fireTableDataChanged();
        table.selectionController.setEmptyLabelVisible(true);
        table.selectionController.updateButtons(-1);
        getPlayback().clearSliders();
    }

    /**
     * Requires a selected event. Every theme target of each of its response sections syncs its
     * value, and the session is marked modified so that a later close asks whether to save.
     */
    public final void resetEvents() {
        StateRampEvent event = getSelectedEvent();
        for (ResponseSection section : event.responseSections) {
            for (ThemeTarget target : section.themeTargets) {
                target.syncValue();
            }
        }
        session.setModified(true);
    }

    /**
     * The selected event is fetched before the row is removed, because it is needed afterwards to
     * drop its chain entries. After a removal, the row at the same index takes the selection, or
     * the new last row when the last one went. For example, with five rows and row 4 removed, four
     * remain and row min(4, 3) = 3 is selected.
     */
    public final void removeSelectedEvent() {
        StateRampEvent event = getSelectedEvent();
        boolean removed = false;
        EventTableController view = state.themeListener;
        int selectedRow = view.table.getSelectedRow();
        if (selectedRow != -1) {
            removed = true;
            view.tableModel.removeEvent(selectedRow);
            // fireTableDataChanged makes a JTable drop its selection, so the row is selected again
            // only after the refresh.
            view.tableModel.fireTableDataChanged();
            if (view.tableModel.events.size() > 0) {
                int row = Math.min(selectedRow, view.tableModel.events.size() - 1);
                view.selectionController.updateButtons(row);
                view.table.setRowSelectionInterval(row, row);
                view.selectionController.scrollToRow(row, 0);
            } else {
                view.selectionController.setEmptyLabelVisible(true);
                view.selectionController.updateButtons(-1);
            }
        }
        // After a removal the state layout may change. The playback state is updated, a new
        // partition is built and compared with the current one. Only when they differ are the
        // state list, the state manager's states, all events and the playback layout rebuilt, in
        // that order.
        if (removed) {
            session.controllers.removeEventEntries(event);
            if (ASSERTIONS_ON)
                session.stateEvents.validateAll();
            session.updateState(getPlayback());
            Partition old = session.stateManager.layout;
            Partition rule = session.buildStateSnapshot();
            if (ASSERTIONS_ON)
                session.stateEvents.validateAll();
            if (!rule.equals(old)) {
                // The check requires that a changed partition still covers the same set of
                // elements; only the grouping may differ.
                if (ASSERTIONS_ON) {
                    SortedNodeSet set = rule.elements();
                    if (!set.equals(session.stateManager.layout.elements())) {
                        throw new AssertionError("LDCP superset changed:\n" + "old:\n"
                                + session.stateManager.layout.elements() + "\new:\n" + rule.elements());
                    }
                }
                session.setStateList(rule);
                StateManager stateManager = session.stateManager;
                stateManager.rebuildStates(rule, session);
                session.stateEvents.updateAll(stateManager);
                if (ASSERTIONS_ON)
                    session.stateEvents.validateAll();
                getPlayback().rebuildLayout();
                if (ASSERTIONS_ON)
                    session.stateEvents.validateAll();
            }
        }
    }

    /**
     * Does nothing before the window exists. The table refresh comes first because it clears the
     * selection. A negative row leaves nothing selected, but the sliders still receive the event.
     */
    @Override
    public final void eventSelected(StateRampEvent event) {
        if (gui != null) {
            EventTableController t = state.themeListener;
            t.tableModel.fireTableDataChanged();
            int row = event.row;
            if (row >= 0) {
                t.table.setRowSelectionInterval(row, row);
            }
            this.getPlayback().applyEventToSliders(event);
        }
    }

    public final void printState() {
        System.out.println(session.stateManager.dump());
    }

    private SessionController asController() {
        return this;
    }

    /**
     * With assertions enabled, requires a loaded session. If a track editor is open on a tune that
     * is ready but not selected, that tune is selected and the editor refreshed before starting,
     * which adds its parts to the player. A docked client is undocked when the session starts the
     * client with orchestra play.
     */
    @Override
    public final void zendadorPlay() {
        if (ASSERTIONS_ON && !isSessionLoaded()) {
            throw new AssertionError("no zendador");
        }
        if (ASSERTIONS_ON && session == null) {
            throw new AssertionError("no session");
        }
        ProjectContext recorder = tuneEditor;
        if (recorder != null) {
            if (gui.currentPanel instanceof TrackEditorPanel) {
                TrackEditorPanel trackEditor = (TrackEditorPanel) gui.currentPanel;
                Tune tune = recorder.tune;
                if (tune.isReady()) {
                    if (!tune.selected) {
                        this.setAtTrackSelectAndTune(tune, true);
                        trackEditor.refresh();
                    }
                }
            }
        }
        ApplicationEntry entry = session.clientApplication;
        if (entry != null) {
            if (session.startClientAtOrchestraPlay) {
                // start the client application if it is not running yet
                if (entry.application != null && entry.application.isDocked()) {
                    entry.application.setDocked(false);
                }
            }
        }
        getSequencer().play();
        System.out.println("zendadorPlay.end");
    }

    public final SessionSettings getSessionSettings() {
        return session;
    }

    private StateRampEvent getCurrentEvent() {
        return state.themeListener.getSelectedEvent();
    }

    public final EventTableController getEventTable() {
        return state.themeListener;
    }

    @Override
    public final Session getSession() {
        return session;
    }

    @SuppressWarnings("unused")
    private void setSession(SessionSettings session) {
        this.session = session;
    }

    /**
     * Returns whether playback was actually stopped. The gui is notified and the client is reset
     * even when nothing was playing.
     */
    @Override
    public final boolean stopPlayback() {
        System.out.println("zendadorStop top");
        boolean stopped = false;
        if (getSequencer() != null && getSequencer().isActive()) {
            getSequencer().stop();
            stopped = true;
        }
        if (ASSERTIONS_ON && getSequencer() != null && getSequencer().isPlaying()) {
            throw new AssertionError("still playing");
        }
        gui.refreshWindow();
        // This local variable shadows the field and may be null, so the client lookup here copes
        // with having no session, unlike most methods in this class.
        SessionSettings session = getSessionSettings();
        ApplicationEntry entry = session == null ? null : session.clientApplication;
        if (entry != null) {
            if (session.startClientAtOrchestraPlay) {
                System.out.println("Calling client reset");
                entry.reset();
            }
        }
        return stopped;
    }

    @SuppressWarnings("unused")
    private StateRampEvent findEvent(StateRampEvent event) {
        return session.resolveEvent(event);
    }

    /**
     * Lists the relative "sessions" directory, drops entries whose names begin with a dot, sorts
     * the rest and offers them with the first one as the default. Any entry counts, file or
     * directory. Requires that directory to exist and to hold at least one such entry, since the
     * listing and the first array element are used without checks. Returns null when the dialog
     * yields no choice.
     */
    private File chooseSessionDirectory() {
        File out = null;
        File sessionsDir = new File("sessions");
        String[] files = sessionsDir.list();
        Set<String> subDirectories = new HashSet<String>();
        for (String fileName : files) {
            String s = fileName.substring(0, 1);
            if (!s.equals(".")) {
                subDirectories.add(fileName);
            }
        }
        String[] subDirArray = subDirectories.toArray(new String[subDirectories.size()]);
        Arrays.sort(subDirArray);
        String s = (String) gui.askInputWithChoices("Choose session", "Open session", subDirArray,
                subDirArray[0]);
        if (s != null) {
            out = new File(sessionsDir, s);
        }
        return out;
    }

    /**
     * The previous session's zendador is shut down and ScFunc instances are cleared before the
     * path is checked. A null or missing path therefore still ends the old playback engine.
     */
    public final boolean loadSession(File f, ProgressMonitorDialog progress) {
        if (getSessionSettings() != null) {
            getSessionSettings().producer.stop();
        }
        ScFunc.instances.clear();
        boolean opened = false;
        // Collects non-fatal problems reported by the SessionSettings constructor. If it is not
        // empty at the end, the problems are shown and the session is marked modified, so closing
        // it later asks whether to save.
        StringBuffer errorBuffer = new StringBuffer();
        if (f == null) {
            gui.showFormattedMessage(null, "Path is null", "No path", false);
            return false;
        }
        if (!f.exists()) {
            gui.showFormattedMessage(null, "Could not load session. \nNo such directory:\n" + f,
                    "Session directory not found", false);
            return false;
        }
        try {
            if (ASSERTIONS_ON && progress == null) {
                throw new AssertionError();
            }
            if (ASSERTIONS_ON && f == null) {
                throw new AssertionError();
            }
            progress.setMessage("Loading session " + f.getName() + "...");
            System.out.println("loading " + f);
            SessionSettings session0 = null;
            // When readSessionNode returns null, an empty session is created that is still bound
            // to the chosen directory.
            Node node = readSessionNode(f);
            if (node != null) {
                session0 = new SessionSettings(this, f, midiOut2, node, errorBuffer);
            } else {
                session0 = new SessionSettings(this);
                this.session = session0;
                session0.directory = f;
                getSequencer().addListener(this);
            }
            session = session0;
            gui.showSession(session0);
            this.getSequencer().addListener(this);
            if (session0.clientApplication != null) {
                if (session0.launchClientAtSessionOpen) {
                    this.launchClientApplication();
                }
            }
            // Runs after the session is shown: parts whose active MIDI target has no connection
            // are deselected, and then consistency is checked.
            removePartsWithoutMidiTargets();
            checkStateConsistency();
            // Set before the tune editors are built, so an exception there is reported by the
            // catch-all dialog while the method still returns true.
            opened = true;
            if (isAtSessionLoad()) {
                createTuneEditors();
            }
        } catch (ParserConfigurationException e) {
            gui.showErrorDialog("ParserConfigurationException:\n" + e.getMessage(),
                    "Could not open session");
        } catch (SAXException e) {
            gui.showErrorDialog("SAXException:\n" + e.getMessage(), "Could not open session");
        } catch (Exception e) {
            gui.showErrorDialog("Could not load session\n"
                    + "An unexpected error occurred when opening session from\n" + f
                    + "\n" + e, "Unexpected error");
        }
        // The title is set here only when there is no session at all.
        if (getSessionSettings() == null) {
            gui.setTitle("Zendador: (No session)");
        }
        String msg = errorBuffer.toString();
        if (msg != null && msg.length() > 0) {
            gui.showFormattedMessage(null, msg, "Problems loading session", false);
            this.session.setModified(true);
        }
        System.gc();
        System.gc();
        System.out.println("ScFunc: " + ScFunc.instances);
        return opened;
    }

    /**
     * Parts are collected per player and deselected afterwards, so the loop over getParts finishes
     * before any part changes state. The parts stay in the player's list; only their selection is
     * cleared. Requires an open sequencer, since getOrchestra returns null without one.
     */
    private void removePartsWithoutMidiTargets() {
        System.out.println("ToDo: CWController.removePartsWithoutMidiTargetsFromPlayers()");
        List<SoundingMusician> players = getOrchestra().players;
        for (SoundingMusician player : getOrchestra().players) {
            List<SonPart> partsToRemove = new ArrayList<>();
            for (SonPart voicePart : (List<SonPart>) player.getParts()) {
                MidiTarget directTarget = voicePart.getTimbreSpec().getActiveTarget();
                if (directTarget.getMidiConnection() == null) {
                    partsToRemove.add(voicePart);
                }
            }
            for (SonPart remove : partsToRemove) {
                remove.setSelected(false);
            }
        }
    }

    /**
     * Builds a ProjectContext for each ready tune; tunes that are not ready get no editor.
     * loadSession calls this only when the at-session-load setting is on.
     */
    private void createTuneEditors() {
        Context ensemble = getOrchestra();
        for (Tune s : (Iterable<Tune>) ensemble.themes) {
            if (s.isReady()) {
                ProjectContext recorder = new ProjectContext(s, gui, session, this);
                recorder.build();
            }
        }
    }

    /**
     * Adds the tune through the session and refreshes the event list. When the tune list view
     * exists, the session's own theme list is sorted in place with TrackNameComparator before it
     * is handed to the view, so the session's order changes too.
     */
    private void addTune(Tune tune) {
        this.session.addTheme(tune, this);
        if (gui != null) {
            gui.updateEventList(this.session.themes.themes);
            if (gui.mainPanel.tuneList != null) {
                List<Tune> list = this.session.themes.themes;
                list.sort(new TrackNameComparator());
                gui.mainPanel.setTunes(list);
            }
        }
    }

    /**
     * Each listener goes through addListener, so duplicates, whether within the argument or
     * already registered, are skipped.
     */
    public final void addListeners(List<PlaybackListener> listeners) {
        for (PlaybackListener v : listeners) {
            addListener(v);
        }
    }

    /**
     * contains uses equals, so a listener equal to a registered one counts as already present.
     */
    public final void addListener(PlaybackListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public final MidiOutManager getMidiOut() {
        return midiOut2;
    }

    /**
     * Replaces the current session without asking to save it; the old zendador is shut down first.
     */
    private void createSession(File folder) {
        if (getSessionSettings() != null) {
            getSessionSettings().producer.stop();
        }
        // Unlike loadSession, nothing is read from the folder: the session starts empty and is
        // only bound to it, and the tune editors, the client launch and the consistency check are
        // not run.
        SessionSettings created = new SessionSettings(this);
        this.session = created;
        created.directory = folder;
        gui.showSession(created);
        getSequencer().addListener(this);
    }

    /**
     * Returns null without a zendador. Most callers dereference the result, so they require an
     * open session.
     */
    public final Context getOrchestra() {
        if (getSequencer() == null) {
            return null;
        } else {
            return getSequencer().producer;
        }
    }

    /**
     * Selecting adds the tune's cardinality variable to the orchestra's qualifier group and puts
     * the chord-sequence part and every selected part into the player. Deselecting removes the
     * variable and all parts, selected or not. The context flag is set to true in both cases.
     * Requires an open sequencer.
     */
    public final void setAtTrackSelectAndTune(Tune s, boolean atTrackSelect) {
        s.setSelected(atTrackSelect);
        Context orchestra = getOrchestra();
        StateGroup reg = orchestra.qualifier;
        StateVariable sv = s.getVariable(Attribute.CARDINALITY);
        if (atTrackSelect) {
            reg.addState(sv);
        } else {
            reg.removeState(sv);
        }
        boolean silent = atTrackSelect;
        if (silent) {
            s.csPart.addToPlayer();
        } else {
            s.csPart.removeFromPlayer();
        }
        for (SonPart part : s.parts) {
            // A part is added only when the tune is being selected and the part itself is
            // selected; every other combination removes it. For example, an unselected part of a
            // selected tune is removed.
            if (silent && part.isSelected()) {
                part.addToPlayer();
            } else {
                part.removeFromPlayer();
            }
        }
        s.setContextFlag(true);
    }

    /**
     * Builds a player of the requested type on the current orchestra, with the session tunes and
     * the event source. Polyphonic and bass players also receive the orchestra's sequencer;
     * percussion players do not.
     */
    public final Player createPlayer(PlayerType type, String name) {
        System.out.println("Creating new player, type: " + type.toString() + ", name: "
                + name);
        Player player = null;
        Context orchestra = getOrchestra();
        switch (type) {
        case Polyphonic: {
            player = orchestra.addPlayer(new PolyPlayer(orchestra, getSessionTunes(), getEventSource(), name, getPartConfig()));
            break;
        }
        case Bass: {
            player = orchestra.addPlayer(new BassPlayer(orchestra, getSessionTunes(), getEventSource(), name, getPartConfig()));
            break;
        }
        case Percussion: {
            player = orchestra.addPlayer(new PercussionPlayer(orchestra, getSessionTunes(), getEventSource(), name));
            break;
        }
        // An unknown type fails when assertions are enabled and otherwise returns null.
        default:
            if (ASSERTIONS_ON) {
                throw new AssertionError("Unknown player type: " + type);
            }
            break;
        }
        return player;
    }

    /**
     * These three getters require an open sequencer, since getOrchestra returns null without one.
     */
    public ThemeManager getSessionTunes() {
        Context orchestra = getOrchestra();
        return orchestra.themes;
    }

    public TcsGenerator getEventSource() {
        Context orchestra = getOrchestra();
        return orchestra.tcs;
    }

    private StreamPlayer getPartConfig() {
        Context orchestra = getOrchestra();
        return orchestra.sequencer;
    }

    /**
     * Playback is paused while tcs.playEvent(this) runs and the orchestra rebuilds, then resumed
     * only if it was playing before.
     */
    public final void saveState() {
        boolean playingBeforeTrain = stopIfPlaying();
        Context orchestra = getOrchestra();
        Editor trainingSource = orchestra.tcs;
        trainingSource.playEvent(this);
        getOrchestra().rebuild();
        this.resumePlayback(playingBeforeTrain);
    }

    public final SessionController getSessionController() {
        return this;
    }

    /**
     * With assertions enabled, the first statement always throws, so the naming prompt runs only
     * when assertions are off. A cancelled prompt, which gives a null name, creates nothing.
     */
    public final void promptNewPlayer(PlayerType type) {
        if (ASSERTIONS_ON) {
            throw new AssertionError("Used!!");
        }
        String defaultName = getOrchestra().defaultNameFor(type);
        String name = gui.askPlayerName(defaultName);
        if (name != null) {
            Context orchestra = getOrchestra();
            Editor trainingSource = orchestra.tcs;
            StreamPlayer conductor = orchestra.sequencer;
            createPlayer(type, name);
        }
    }

    /** Writes the workbench settings file. */
    public void saveWorkbench() throws ParserConfigurationException, IOException, TransformerException {
        // Mirrors loadSettings: the application entries, the gui position and frame ratios, the
        // global settings, the MIDI-out setup and the last session name go into one document, and
        // then the chord-scale templates are saved. Writing the gui part needs the window, so the
        // gui must already be constructed.
        Document doc = XmlUtil.newDocument();
        Element root = doc.createElement(WORKBENCH_TAG);
        doc.appendChild(root);
        // app manager
        ApplicationManager am = getApplicationManager();
        Element amElement = doc.createElement("application-manager");
        root.appendChild(amElement);
        if (ASSERTIONS_ON && am.applications == null) {
            throw new AssertionError("no appsList");
        }
        for (ApplicationEntry entry : (ArrayList<ApplicationEntry>) am.applications) {
            if (entry != null) {
                entry.writeXml(doc, amElement);
            }
        }
        // gui
        MainFrame gui = this.gui;
        Element guiElement = doc.createElement("gui");
        root.appendChild(guiElement);
        LookAndFeelComboModel.saveToXml(doc, guiElement);
        Element position = doc.createElement("position");
        guiElement.appendChild(position);
        // The position is stored as integer x and y attributes, and the ratios as doubles taken
        // from the window's scaleX and scaleY.
        position.setAttribute("x", Integer.toString(gui.frame.getLocation().x));
        position.setAttribute("y", Integer.toString(gui.frame.getLocation().y));
        Element frameBounds = doc.createElement("frame-bounds");
        guiElement.appendChild(frameBounds);
        frameBounds.setAttribute("frame-width-ratio", Double.toString(gui.scaleX));
        frameBounds.setAttribute("frame-height-ratio", Double.toString(gui.scaleY));
        // global settings
        GlobalSettings globalSettings = this.globalSettings;
        Element node = doc.createElement("global-settings");
        root.appendChild(node);
        // These two flags share the warn-scale-chord-track-mixup element under the attribute names
        // loadSettings reads; the three trigger flags below are attributes of the global-settings
        // element itself.
        Element warnSc = doc.createElement("warn-scale-chord-track-mixup");
        warnSc.setAttribute("at-session-load", Boolean.toString(globalSettings.autoLoadSession));
        warnSc.setAttribute("at-track-select", Boolean.toString(globalSettings.triggerOnTrackSelect));
        node.appendChild(warnSc);
        // loadSettings finds the admin, scale and chord children by name, so their order here does
        // not matter to it.
        Element defTracks = doc.createElement("def-tracks");
        node.appendChild(defTracks);
        Element admin = doc.createElement("admin");
        Element scale = doc.createElement("scale");
        Element cord = doc.createElement("chord");
        defTracks.appendChild(admin);
        defTracks.appendChild(scale);
        defTracks.appendChild(cord);
        admin.setTextContent(Integer.toString(ChordSequencePart.getDefaultTrackCount()));
        scale.setTextContent(Integer.toString(ChordSequencePart.getDefaultScaleTrack()));
        cord.setTextContent(Integer.toString(ChordSequencePart.getDefaultChordTrack()));
        Element frameDuration = doc.createElement("event-frame-duration");
        node.appendChild(frameDuration);
        frameDuration.setTextContent(Integer.toString(ResponseSection.getSleepMillis()));
        Element numberField = doc.createElement("number-field-tool-tip");
        numberField.setAttribute("show", Boolean.toString(NumericField.areTooltipsEnabled()));
        node.appendChild(numberField);
        node.setAttribute("trigger-current-event-at-show-state-panel",
                Boolean.toString(globalSettings.triggerCurrentEventAtShowStatePanel));
        node.setAttribute("trigger-corner-event-at-show-tune-editor",
                Boolean.toString(globalSettings.triggerCornerEventAtShowTuneEditor));
        node.setAttribute("clear-chord-sequence-status-at-stop",
                Boolean.toString(globalSettings.clearChordSequenceAtStop));
        midiOut2.writeTo(doc, root);
        // last session name
        SessionSettings session = getSessionSettings();
        // Written only when a session is open. Without this element, loadLastSession returns false
        // at the next start.
        if (session != null) {
            Element sessionElement = doc.createElement(SESSION_TAG);
            root.appendChild(sessionElement);
            String sessionName = this.session.directory.getName();
            sessionElement.setTextContent(sessionName);
        }
        XmlUtil.writeFile(doc, workbenchFile);
        ChordScaleLibrary.saveTemplates();
    }

    public final GlobalSettings getGlobalSettings() {
        return globalSettings;
    }

    /**
     * Asks for confirmation first; declining leaves everything running. The finally block calls
     * System.exit(0) on every path, so the process ends even after an error dialog, and the
     * returns in the catch blocks only skip the remaining steps.
     */
    final void exit(ProgressMonitorDialog parent) {
        if (gui.confirmAction("Exit?", null)) {
            // 5 * 1000 = 5000 milliseconds, passed together with the start time to a watcher
            // thread that starts before the close and save steps.
            long wait = 5 * 1000;
            long time = System.currentTimeMillis();
            ForcedExitWatcher watcher = new ForcedExitWatcher(parent, time, wait, parent);
            Thread t = new Thread(watcher);
            t.start();
            // When a session is open, a CloseAction runs before the workbench is saved.
            if (getSessionSettings() != null) {
                CloseAction closeSession = new CloseAction();
                closeSession.execute();
            }
            try {
                parent.setMessage("Saving workbench...");
                saveWorkbench();
                parent.setMessage("Closing midi resources...");
                midiOut2.closeAll(parent);
                parent.setMessage("Deleting pid file...");
                Workbench.deletePidFile();
            } catch (ParserConfigurationException e) {
                gui.showErrorDialog("Could not save Workbench properties:\n" + e.getMessage(),
                        "Parser configuration error");
                return;
            } catch (IOException e) {
                gui.showErrorDialog("Could not save Workbench properties:\n" + e.getMessage(), "IOError");
                return;
            } catch (Exception e) {
                gui.showErrorDialog("Could not exit normally:\n" + e.getMessage(), "Unexpected error");
                return;
            } catch (Throwable e) {
                gui.showErrorDialog("Could not exit normally:\n" + e.getMessage(), "Unexpected error");
                return;
            } finally {
                System.exit(0);
            }
        }
    }

    /**
     * Returns at once: a ProgressRunner holding this workbench and the dialog runs on a new
     * thread, and the thread is stored on the dialog after it starts.
     */
    public final void exitWithProgress() {
        ProgressMonitorDialog progress = new ProgressMonitorDialog(null, this.gui.frame, true);
        ProgressRunner runnable = new ProgressRunner(this, progress);
        Thread thread0 = new Thread(runnable);
        thread0.start();
        progress.worker = thread0;
    }

    /**
     * Assumes the name matches a connection; all channels of that connection are turned off.
     */
    public final void connectionNotesOff(String connectionName) {
        MidiOutManager md = midiOut2;
        MidiDeviceConnection connection = md.findConnectionByName(connectionName);
        connection.allChannelsOff();
    }

    /**
     * Only open connections are sent all-channels-off; closed ones are logged and skipped.
     */
    public final void allNotesOff() {
        MidiOutManager manager = midiOut2;
        DebugUtil.log("MidiConnection, allConnectionsAllNotesOff, top");
        for (MidiDeviceConnection connection : (List<MidiDeviceConnection>) manager.connections) {
            if (connection.isOpen()) {
                System.out.println("Calling alNotesOff on " + connection);
                connection.allChannelsOff();
            } else {
                System.out.println("MidiOutmanager.allNotes off, not open: " + connection);
            }
        }
        DebugUtil.log("MidiConnection, allConnectionsAllNotesOff, top");
    }

    /**
     * If the user declines to close the current session, the method ends here. The load runs on a
     * SessionLoader thread, so the consistency check and the menu update after start run at once
     * without waiting for it. The catch sees only failures to start the thread, not errors inside
     * the load.
     */
    public final void openSessionAsync() {
        if (getSessionSettings() != null && !closeSession()) {
            return;
        }
        File folder = chooseSessionDirectory();
        if (folder == null) {
            return;
        }
        Thread openThread = new Thread(new SessionLoader(this, folder));
        try {
            openThread.start();
        } catch (Exception e) {
            gui.showErrorDialog("Could not load session\n"
                    + "An unexpected error occurred when opening session from\n"
                    + folder + "\n" + e, "Unexpected error");
        }
        checkStateConsistency();
        MenuRegistry.sessionLoad.fire(session != null);
    }

    /**
     * A null result from MainFrame.createSession means no directory was chosen, and nothing
     * changes.
     */
    public final void newSessionFromDirectory() {
        File dir = MainFrame.createSession();
        if (dir != null) {
            createSession(dir);
        } else {
            System.out.println("no dir");
        }
    }

    /**
     * Requires an open session. If any tune is not ready, the user must confirm; declining returns
     * false with nothing changed. Once closing goes ahead, the session is detached, MIDI receivers
     * and listeners are released, a modified session may be saved, and the window is unhooked. A
     * failed save is shown, but the method still returns true.
     */
    public final boolean closeSession() {
        SessionSettings s = getSessionSettings();
        SessionSettings session = s;
        boolean allTunesHasValidState = true;
        for (Tune tune : (Iterable<Tune>) session.themes) {
            if (!tune.isReady()) {
                allTunesHasValidState = false;
                break;
            }
        }
        boolean closeAnyWay = false;
        // When every tune is ready, validateAll runs and the close goes ahead without asking.
        if (allTunesHasValidState) {
            session.stateEvents.validateAll();
            closeAnyWay = true;
        }
        if (!closeAnyWay) {
            String question = "Session " + s.directory.getName()
                    + " has unresoved issues and is invalid.\n"
                    + "It is recommended to resolve any issues before saving.\n"
                    + "Trying to load an unvalid session might result in data loss.\n\n"
                    + "Quit this session anyway?";
            String title = "Really quit session " + s.directory.getName() + "?";
            closeAnyWay = gui.confirmAction(question, title);
        }
        if (!closeAnyWay) {
            return false;
        }
        // The client is reset and playback is stopped before the session is detached and the MIDI
        // receivers are cleared.
        if (s.clientApplication != null) {
            s.clientApplication.reset();
        }
        boolean wasPlaying = isSequencerPlaying();
        if (wasPlaying) {
            stopPlayback();
        }
        this.session.controllers.stopCurrentJumbler();
        s.detach(this);
        this.midiOut2.clearAllReceivers();
        if (midiOut2.listeners != null) {
            midiOut2.listeners.clear();
        }
        if (ASSERTIONS_ON && s == null) {
            throw new AssertionError();
        }
        s.directory.getName();
        // Only the modified flag decides whether to ask; a confirmed save goes through
        // s.save(this).
        if (s.modified) {
            String message = "Save changes to " + s.directory.getName() + "?";
            String title = "Save changes?";
            boolean save = gui.confirmAction(message, title);
            if (save) {
                try {
                    s.save(this);
                } catch (IOException e) {
                    gui.showErrorDialog("Could not save:\n" + e, "Save error");
                } catch (TransformerException e) {
                    gui.showErrorDialog("Could not save:\n" + e, "Save error");
                } catch (ParserConfigurationException e) {
                    gui.showErrorDialog("Could not save:\n" + e, "Save error");
                }
            }
        }
        ApplicationManager manager = getApplicationManager();
        ApplicationEntry entry = manager.selectedApplication;
        if (entry != null) {
            entry.reset();
        }
        // The window's ties to the old session are removed: the client application view, all
        // numeric field instances, the chain panel's listener and the status panel's registration
        // on the event generator.
        MainFrame gui = this.gui;
        gui.themeView.setClientApplication((ApplicationEntry) null);
        NumericField.clearInstances();
        ChainRunPanel chainPanel = gui.mainPanel.tuneDetailPanel;
        chainPanel.app.session.controllers.removeListener(chainPanel);
        TcsGenerator eventGen = gui.workbench.session.producer.producer.tcs;
        eventGen.listeners.remove(gui.statusPanel);
        System.out.println(PartOTrail.getLoopStats());
        return true;
    }

    /**
     * Returns false when there is no sequencer.
     */
    public boolean isSequencerPlaying() {
        Zendador zendador = getSequencer();
        if (zendador != null && zendador.isPlaying()) {
            return true;
        }
        return false;
    }

    /**
     * Playback stopped here is not resumed. If the user cancels the file chooser, the window
     * controls are disabled. Otherwise a new tune with a unique name is added, selected if it is
     * ready, opened for editing, and the session is marked modified.
     */
    public final void importTune() {
        if (ASSERTIONS_ON) {
            checkStateConsistency();
        }
        boolean playing = getSequencer().isPlaying();
        if (playing) {
            stopPlayback();
        }
        SessionSettings manager = getSessionSettings();
        File midiFile = gui.chooseMidiFile(null, manager.directory);
        boolean imported = false;

        if (midiFile != null) {
            ThemeManager sessionTunes = getSessionTunes();
            String tuneName = uniqueTuneName(sessionTunes, midiFile);
            Tune tune = new Tune(getSessionTunes(), midiFile,
                    getEventSource(), getSessionSettings(), tuneName);
            addTune(tune);
            if (tune.isReady()) {
                tune.setSelected(true);
            }
            gui.editTune(tune);
            gui.refreshDisplay();
            imported = true;
            getSessionSettings().setModified(true);
            System.out.println("End of block that created new tune. Valid: "
                    + tune.isReady());
        }
        if (!imported) {
            gui.setControlsEnabled(false);
        }

        if (ASSERTIONS_ON) {
            checkStateConsistency();
        }
    }

    private void showTuneEditor(Tune s) {
        ProjectContext recorderSection = new ProjectContext(s, gui,
                getSessionSettings(), this);
        recorderSection.show();
    }

    /**
     * Strips the extension after the last dot and appends " 1", " 2" and so on until no theme has
     * the name. For example, with "waltz.mid" and existing themes "waltz" and "waltz 1", the
     * result is "waltz 2". The file name must contain a dot, because lastIndexOf otherwise returns
     * -1 and substring(0, -1) throws.
     */
    private static String uniqueTuneName(ThemeManager tuneManager, File midiFile) {
        String fileName = midiFile.getName();
        int pos = fileName.lastIndexOf(".");
        String tuneName = fileName.substring(0, pos);
        String baseName = tuneName;
        Tune existing = tuneManager.findThemeByName(tuneName);
        int i = 1;
        while (existing != null) {
            String newName = baseName + " " + i++;
            tuneName = newName;
            existing = tuneManager.findThemeByName(tuneName);
        }
        return tuneName;
    }

    /**
     * Tries "Tune 1", "Tune 2" and so on, and returns the first name no theme has; with "Tune 1"
     * and "Tune 2" taken it returns "Tune 3".
     */
    private static String defaultTuneName(ThemeManager manager) {
        int nameSequence = 1;
        String baseName = "Tune ";
        String newName = baseName + 1;
        List<Tune> themes = manager.themes;
        while ((manager.findThemeByName(newName)) != null) {
            newName = baseName + ++nameSequence;
        }
        return newName;
    }

    /**
     * The modified flag is cleared only after save returns without an exception. The workbench is
     * written next, so its last-session entry names this session.
     */
    public final void saveSession() {
        SessionSettings session = this.session;
        try {
            session.save(this);
            session.setModified(false);
            saveWorkbench();
        } catch (IOException e) {
            gui.showErrorDialog("Could not save:\n" + e, "Save error");
        } catch (TransformerException e) {
            gui.showErrorDialog("Could not save:\n" + e, "Save error");
        } catch (ParserConfigurationException e) {
            gui.showErrorDialog("Could not save:\n" + e, "Save error");
        }
    }

    /**
     * Save-as: asks for a new name under "sessions", copies the current MIDI directory into its
     * midi subfolder, then writes the session there and shows it. A cancelled name saves nothing,
     * and every exception becomes a save error dialog.
     */
    public final void save() {
        SessionSettings session = getSessionSettings();
        if (ASSERTIONS_ON && session == null) {
            throw new AssertionError("no session: " + session);
        }
        File sessionFolder = chooseNewSessionName(session);
        String errorMessage = "Could not save session:\n";
        if (sessionFolder != null) {
            try {
                File midiFolder = new File(sessionFolder, "midi");
                File sequenceFolder = session.getMidiDirectory();
                copyDirectory(sequenceFolder, midiFolder);
                File newSessionFolder = sessionFolder;
                session.saveSessionTo(newSessionFolder, this);
                gui.showSession(session);
            } catch (IOException e) {
                gui.showErrorDialog(errorMessage + e.getMessage(), "Save error");
            } catch (TransformerException e) {
                gui.showErrorDialog(errorMessage + e.getMessage(), "Save error");
            } catch (ParserConfigurationException e) {
                gui.showErrorDialog(errorMessage + e.getMessage(), "Save error");
            } catch (Exception e) {
                gui.showErrorDialog(errorMessage + e.getMessage(), "Save error");
            }
        }
    }

    /**
     * Copies one level only. A subdirectory cannot be opened as a stream and is skipped, like any
     * file that cannot be opened; read and write errors are thrown. The target directory is
     * created when missing.
     */
    public void copyDirectory(File fromDirectory, File toDirectory) throws Exception {
        if (!fromDirectory.exists()) {
            throw new Exception("No such directory: " + fromDirectory);
        }
        if (!toDirectory.exists()) {
            toDirectory.mkdirs();
        }
        // The source must be a directory, since listFiles returns null for a plain file.
        File[] files = fromDirectory.listFiles();
        // One 1024-byte buffer is reused for every file. A 2500-byte file is copied in reads of
        // 1024, 1024 and 452 bytes, and the loop ends when read returns -1.
        byte[] buffer = new byte[1024];
        for (File file : files) {
            try (FileInputStream in = new FileInputStream(file)) {
                File out = new File(toDirectory, file.getName());
                // ask before an existing file gets truncated
                boolean overwrite = true;
                if (out.exists()) {
                    // Asked once per existing target file; declining leaves that file untouched
                    // and moves on to the next.
                    overwrite = confirmOverwrite(out);
                }
                if (overwrite) {
                    try (FileOutputStream outStream = new FileOutputStream(out)) {
                        int len = 0;
                        while ((len = in.read(buffer)) > 0) {
                            outStream.write(buffer, 0, len);
                        }
                    }
                }
            } catch (FileNotFoundException e) {
            } catch (IOException e) {
                throw e;
            }
        }
    }

    /**
     * Shows the canonical path when it can be resolved, and falls back to the absolute path on an
     * IOException.
     */
    private boolean confirmOverwrite(File exists) {
        String path;
        try {
            path = exists.getCanonicalPath();
        } catch (IOException e) {
            path = exists.getAbsolutePath();
        }
        String msg = "File\n" + path + "\nexists!\n" + "Overwrite?";
        return gui.confirmAction(msg, "File exists");
    }

    /**
     * Loops until the user cancels or enters a name not listed in "sessions". Each clash puts
     * another notice in front of the message, so repeated clashes stack notices. A chosen name
     * gets its directory created and returned; cancelling returns null. Requires the sessions
     * directory to exist, since its listing is iterated without a check.
     */
    public File chooseNewSessionName(Session session) {
        String defaultPath = session.directory.getName();
        String message = "Choose new name for " + defaultPath + ":";
        boolean finished = false;
        String title = "Save as";
        String newName = null;
        while (!finished) {
            boolean exists = false;
            newName = gui.askInput((Object) message, title);
            if (newName != null) {
                File sessionsDir = new File("sessions");
                String files[] = sessionsDir.list();
                for (String file : files) {
                    if (newName.equals(file)) {
                        exists = true;
                        break;
                    }
                }
                if (exists) {
                    message = "The session \"" + newName + "\" already exists. \n"
                            + message;
                }
            }
            // The loop ends on cancel, which gives null, or on a name that matches no listed
            // entry.
            finished = newName == null || exists == false;
        }
        File out = null;
        if (newName != null) {
            out = new File("sessions", newName);
            out.mkdir();
        }
        return out;
    }

    /**
     * The new directory is a sibling of the old one. An empty name or a cancel does nothing. If
     * the rename fails, the session and the title stay unchanged and an error is shown.
     */
    public final void renameSession() {
        SessionSettings s = session;
        String newName = gui.askInput((Object) ("Rename session: " + s.directory.getName()), "Rename session");
        if (newName != null && newName.length() > 0) {
            File oldDirectory = s.directory;
            File newDirectory = new File(oldDirectory.getParentFile(), newName);
            if (oldDirectory.renameTo(newDirectory)) {
                s.directory = newDirectory;
                gui.setTitle("Zendador: " + s.directory.getName());
                return;
            }
            gui.showFormattedMessage(null, "Could not rename session", "Zendador error", false);
        }
    }

    /**
     * Playback is stopped before the dialog opens.
     */
    public final void exploreMidiOut() {
        stopPlayback();
        gui.showInfoDialog(new ShortMessagePanel(gui.workbench), "Explore midi out");
    }

    public final void exploreMidiIn() {
        stopPlayback();
        String title = "Explore midi in";
        gui.showInfoDialog(new MidiMonitorPanel(), title);
    }

    public final void halt() {
        stopPlayback();
    }

    /**
     * The strike mode is set through a static method of the sequencer class, not on this session's
     * instance.
     */
    public final void setStrikeModeAndApply(StrikeMode strikeMode) {
        getSequencer();
        Zendador.setStrikeMode(strikeMode);
    }

    public final StrikeMode getStrikeMode() {
        getSequencer();
        return Zendador.getStrikeMode();
    }

    public final void setStartTime(long startTime) {
        Context orchestra = getOrchestra();
        orchestra.leadMilliseconds = startTime;
    }

    /**
     * The name prompt repeats while the entered name matches a theme of the session, with a
     * message each time. Cancelling ends the loop with a null name and adds nothing. A
     * PitchSetException while adding is shown as an error dialog.
     */
    public final void copyTune(Tune tune) {
        MainFrame gui = this.gui;
        SessionSettings session = getSessionSettings();
        Tune recordedTune = tune;
        String name = null;
        boolean done = false;
        while (!done) {
            String msg = "Enter new name:";
            String msg2 = "Copy theme " + recordedTune.name;
            name = gui.askInput((Object) msg, msg2);
            done = true;
            if (name != null) {
                boolean exists = session.findTheme(name) != null;
                if (exists) {
                    gui.showFormattedMessage(null, "A theme named \"" + name
                            + "\" already exists in the current session.\n"
                            + "Choose another name", "File exists: " + name + ".mu", false);
                    done = false;
                }
            }
        }
        if (name != null) {
            try {
                Tune track = new Tune();
                SessionSettings s = getSessionSettings();
                s.addTheme(track, this);
                this.gui.updateEventList(getSessionSettings().themes.themes);
                this.gui.editTune(track);
            } catch (PitchSetException e) {
                this.gui.showErrorDialog(e.getMessage(), "Error");
            }
        }
    }

    /**
     * Asks first. On confirmation, all MIDI port notes are cleared, every state event is removed
     * and the slider panel is emptied, and then the frame is repacked.
     */
    public final void clearExternalControls() {
        MainFrame gui = this.gui;
        SessionSettings session = getSessionSettings();
        String message = "Remove all state events in session '"
                + session.directory.getName() + "'?";
        if (gui.confirmAction(message, "Clear all external controls")) {
            MidiPort.clearAllNotes();
            EventTableController t = getEventTable();
            StateEventManager stateEvents = t.tableModel.events;
            stateEvents.clear();
            stateEvents.markChanged(true);
            t.tableModel.fireTableDataChanged();
            t.selectionController.setEmptyLabelVisible(true);
            t.selectionController.updateButtons(-1);
            getPlayback().clearSliders();
            this.gui.frame.pack();
        }
    }

    public final void hideGui() {
        gui.setControlsEnabled(false);
    }

    /**
     * Names shorter than three characters are rejected with a dialog and nothing changes: "ab"
     * fails, while "abc" passes and marks the session modified. Returns whether the name was set.
     */
    public final boolean setGeneratorName(Generator generator, String groupFileName) {
        boolean modif = false;
        if (groupFileName != null && groupFileName.length() > 2) {
            generator.setName(groupFileName);
            modif = true;
            session.setModified(true);
        } else {
            gui.showErrorDialog("Enter a name with at least three characters", "Invalid input");
        }
        return modif;
    }

    /**
     * Returns the play count of the orchestra's cardinality part; requires an open sequencer.
     */
    public final int getStepCount() {
        Context orchestra = getOrchestra();
        SteppedPart p = orchestra.cardinality;
        return p.playCount;
    }

    public final void setStateView() {
        session.stateEvents.updateAll(getStateManager());
    }

    public final ThemeManager getTuneList() {
        return session.themes;
    }

    /**
     * These flags are the globalSettings fields that loadSettings reads from the
     * warn-scale-chord-track-mixup attributes and saveWorkbench writes back; isAtSessionLoad
     * decides whether loadSession builds tune editors.
     */
    public final void setAtSessionLoad(boolean atSessionLoad) {
        globalSettings.autoLoadSession = atSessionLoad;
    }

    public final void setAtTrackSelect(boolean atTrackSelect) {
        globalSettings.triggerOnTrackSelect = atTrackSelect;
    }

    public final boolean isAtSessionLoad() {
        return globalSettings.autoLoadSession;
    }

    public final boolean isAtTrackSelect() {
        return globalSettings.triggerOnTrackSelect;
    }

    /**
     * Playback is paused around the removal. The chord models of the active tunes are updated
     * before it and their outputs refreshed after it.
     */
    public final void validateParts(ConnectionType filter) {
        if (ASSERTIONS_ON) {
            checkStateConsistency();
        }
        boolean wasPlaying = stopIfPlaying();
        if (ASSERTIONS_ON && getTuneList() == null) {
            throw new AssertionError("no theme manager");
        }
        ThemeManager tunes = getTuneList();
        tunes.updateEnabledThemes();
        // A non-empty result is shown as the list of removed parts; an empty one shows no message.
        String removed = tunes.describeThemes(filter);
        if (removed.length() > 0) {
            String message = "The following parts are invalid\nor have an invalid midi out connection\nand has been removed from the orchestra:\n"
                    + removed;
            gui.showFormattedMessage(null, message, "Removed invalid parts", false);
        }
        tunes.refreshEnabledThemes();
        resumePlayback(wasPlaying);
        if (ASSERTIONS_ON) {
            checkStateConsistency();
        }
    }

    /** Stops the zendador if it is playing and tells whether it was. */
    public final boolean stopIfPlaying() {
        boolean playing = isSequencerPlaying();
        if (playing) {
            stopPlayback();
        }
        return playing;
    }

    /**
     * Pairs with stopIfPlaying: passing its result restarts playback only if it was running, as
     * saveState, validateParts and setDefaultConnection do.
     */
    public final void resumePlayback(boolean wasPlaying) {
        if (wasPlaying) {
            zendadorPlay();
        }
    }

    /**
     * Opens manual.html through DurationFilter.openBrowser.
     */
    private static void openManual() {
        DurationFilter.openBrowser("manual.html");
    }

    /**
     * Playback is paused while the default connection changes, and each registered
     * ConnectionListener receives the new default before playback resumes.
     */
    public final void setDefaultConnection(MidiDeviceConnection connection) {
        boolean wasPlaying = stopIfPlaying();
        MidiOutManager manager = midiOut2;
        manager.defaultConnection = connection;
        if (manager.listeners != null) {
            for (ConnectionListener listener : (List<ConnectionListener>) manager.listeners) {
                listener.connectionChanged(manager.defaultConnection);
            }
        }
        resumePlayback(wasPlaying);
    }

    public final void setStateEventFilter(String text) {
        session.stateEvents.filter.setText(text);
    }

    public final StateEventManager getStateEvents() {
        return session.stateEvents;
    }

    /**
     * Returns the selected event, or null when none is selected, in which case nothing changes.
     */
    public final StateRampEvent assignTrigger(RemoteMidiTrigger trigger) {
        StateRampEvent event = getSelectedEvent();
        if (event != null) {
            event.setRemoteMidiTrigger(trigger);
            getEventTable().tableModel.fireTableDataChanged();
        }
        return event;
    }

    /**
     * Without a selected event, only an information message appears.
     */
    public final void clearTrigger() {
        StateRampEvent event = getSelectedEvent();
        if (event != null) {
            event.setRemoteMidiTrigger((RemoteMidiTrigger) null);
            getEventTable().tableModel.fireTableDataChanged();
            return;
        }
        gui.showFormattedMessage(null, "No event selected", "No event selected", false);
    }

    /**
     * Every event in the table model loses its trigger, and then a single refresh covers all rows.
     */
    public final void clearAllTriggers() {
        EventTableController table = getEventTable();
        for (StateRampEvent event : (Iterable<StateRampEvent>) table.tableModel) {
            event.setRemoteMidiTrigger((RemoteMidiTrigger) null);
        }
        table.tableModel.fireTableDataChanged();
    }

    /**
     * The dialog is modal, so this blocks until it closes. The dialog listens to the chains only
     * while it is shown. On close, the selected row becomes the current chain.
     */
    public final void showEventChainManager() {
        // A selected row of -1 means nothing is selected, and no other chain is selected then.
        ChainRunPanel chains = gui.mainPanel.tuneDetailPanel;
        ChainManagerPanel chainDialog = new ChainManagerPanel(this, chains);
        chainDialog.chains.addListener(chainDialog);
        String[] options = new String[] { "Close" };
        JOptionPane pane = new JOptionPane(chainDialog.panel, JOptionPane.PLAIN_MESSAGE,
                JOptionPane.OK_CANCEL_OPTION, null, options);
        chainDialog.dialog = pane.createDialog(chainDialog.app.gui.frame, "Event Chain Manager");
        chainDialog.dialog.pack();
        chainDialog.dialog.setVisible(true);
        pane.getValue();
        int selectedRow = chainDialog.table.getSelectedRow();
        if (selectedRow >= 0) {
            chainDialog.chains.selectJumbler(selectedRow);
        }
        chainDialog.chains.removeListener(chainDialog);
    }

    public final JumblerManager getEventChains() {
        return session.controllers;
    }

    /**
     * Prints the chord tree of the orchestra's heaviest chord-sequence part, rendered twice and
     * once through toString.
     */
    public final void printTree() {
        Context orchestra = getOrchestra();
        ChordSequencePart track = orchestra.tcs.getHeaviestPart();
        System.out.println("printTree:");
        System.out.println(track.chordTree.render());
        System.out.println("\ntoString:\n" + track.chordTree.toString());
        System.out.println("\ntreeToString:\n" + track.chordTree.render());
    }

    public final void inspectTrack() {
        Context orchestra = getOrchestra();
        ScaleChordTrack header = orchestra.tcs.getHeaviestPart().oTrail;
    }

    /**
     * Matches by the scaleId of each segment step's generic scale, so a different IdentifiedScale
     * object with the same id counts as used.
     */
    public final boolean isScaleUsedInSegments(IdentifiedScale scale) {
        for (Tune tune : getTuneList().themes) {
            ModulationMapManager chordTrack = tune.csPart.modMap;
            for (Iterator segments = chordTrack.modulationIntervals.iterator(); segments.hasNext();) {
                ModulationInterval segment = (ModulationInterval) segments.next();
                for (Iterator symbols = segment.steps.iterator(); symbols.hasNext();) {
                    ScaleStep symbol = (ScaleStep) symbols.next();
                    int id = scale.scaleId;
                    if (symbol.getDescription().genericScale.scaleId == id) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Matches the generic scale by object identity, whereas the segment and track checks compare
     * scaleId.
     */
    public final boolean isScaleUsedInMappings(IdentifiedScale scale) {
        for (Tune tune : getTuneList().themes) {
            ModulationMapManager chordTrack = tune.csPart.modMap;
            for (Iterator lists = chordTrack.vampsByInterval.values().iterator(); lists.hasNext();) {
                List symbols = (List) lists.next();
                for (Iterator it = symbols.iterator(); it.hasNext();) {
                    ScaleStep symbol = (ScaleStep) it.next();
                    if (symbol.getDescription().genericScale == scale) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Converts each trail point with ScaleChordValue.fromParam and compares scaleId.
     */
    public final boolean isScaleUsedInTrack(IdentifiedScale scale) {
        for (Tune tune : getTuneList().themes) {
            for (Iterator it = tune.csPart.oTrail.iterator(); it.hasNext();) {
                TrailPoint item = (TrailPoint) it.next();
                if (ScaleChordValue.fromParam(item).chord.genericScale.scaleId == scale.scaleId) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns a new list of every theme except the given one, compared by identity; the session's
     * list is not changed.
     */
    public final List<Tune> otherTunes(Tune tune) {
        ThemeManager tunes = session.themes;
        List<Tune> list = new ArrayList<>();
        for (Tune other : (Iterable<Tune>) tunes) {
            if (other != tune) {
                list.add(other);
            }
        }
        return list;
    }

    public final void setSelectionMode(int selectionMode) {
        globalSettings.selectionMode = selectionMode;
    }

    public final int getSelectionMode() {
        return globalSettings.selectionMode;
    }

    /**
     * Delegates to containsChord on each tune's chord-sequence part and stops at the first hit.
     */
    public final boolean isChordUsedInTrack(Chord chord) {
        for (Tune tune : getTuneList().themes) {
            if (tune.csPart.containsChord(chord)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Chords are matched by id in the segments and mappings checks, so chords with equal ids count
     * as the same chord.
     */
    public final boolean isChordUsedInSegments(Chord chord) {
        for (Tune tune : getTuneList().themes) {
            ModulationMapManager chordTrack = tune.csPart.modMap;
            for (Iterator segments = chordTrack.modulationIntervals.iterator(); segments.hasNext();) {
                ModulationInterval segment = (ModulationInterval) segments.next();
                for (Iterator symbols = segment.steps.iterator(); symbols.hasNext();) {
                    ScaleStep symbol = (ScaleStep) symbols.next();
                    if (symbol.getDescription().chord.id == chord.id) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public final boolean isChordUsedInMappings(Chord chord) {
        for (Tune tune : getTuneList().themes) {
            ModulationMapManager chordTrack = tune.csPart.modMap;
            for (Iterator lists = chordTrack.vampsByInterval.values().iterator(); lists.hasNext();) {
                List symbols = (List) lists.next();
                for (Iterator it = symbols.iterator(); it.hasNext();) {
                    ScaleStep symbol = (ScaleStep) it.next();
                    if (symbol.getDescription().chord.id == chord.id) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public final ProjectContext getTuneEditor() {
        return tuneEditor;
    }

    public final void setTuneEditor(ProjectContext tuneEditor) {
        this.tuneEditor = tuneEditor;
    }

    /**
     * A scale counts as used when any of the three tune checks or the chord-scale library reports
     * it. The checks run in order and stop at the first hit.
     */
    public final boolean isScaleUsed(IdentifiedScale scale) {
        if (!isScaleUsedInTrack(scale) && !isScaleUsedInSegments(scale) && !isScaleUsedInMappings(scale)
                && !ChordScaleLibrary.isScaleUsed(scale)) {
            return false;
        }
        return true;
    }

    public final boolean isChordUsed(Chord chord) {
        if (!isChordUsedInTrack(chord) && !isChordUsedInSegments(chord) && !isChordUsedInMappings(chord)
                && !ChordScaleLibrary.isChordUsed(chord)) {
            return false;
        }
        return true;
    }

    /**
     * Unlike isScaleUsed, this does not consult the library, and all three checks compare
     * ScaleChord objects by identity.
     */
    public final boolean isScaleChordUsed(ScaleChord scaleChord) {
        return isScaleChordUsedInTrack(scaleChord) || isScaleChordUsedInSegments(scaleChord)
                || isScaleChordUsedInMappings(scaleChord);
    }

    private boolean isScaleChordUsedInMappings(ScaleChord scaleChord) {
        for (Tune tune : getTuneList().themes) {
            ModulationMapManager chordTrack = tune.csPart.modMap;
            for (Iterator lists = chordTrack.vampsByInterval.values().iterator(); lists.hasNext();) {
                List symbols = (List) lists.next();
                for (Iterator it = symbols.iterator(); it.hasNext();) {
                    ScaleStep symbol = (ScaleStep) it.next();
                    if (symbol.getDescription() == scaleChord) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private boolean isScaleChordUsedInSegments(ScaleChord scaleChord) {
        for (Tune tune : getTuneList().themes) {
            ModulationMapManager chordTrack = tune.csPart.modMap;
            for (Iterator segments = chordTrack.modulationIntervals.iterator(); segments.hasNext();) {
                ModulationInterval segment = (ModulationInterval) segments.next();
                for (Iterator symbols = segment.steps.iterator(); symbols.hasNext();) {
                    ScaleStep symbol = (ScaleStep) symbols.next();
                    if (symbol.getDescription() == scaleChord) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private boolean isScaleChordUsedInTrack(ScaleChord scaleChord) {
        for (Tune tune : getTuneList().themes) {
            ScaleChordTrack items = tune.csPart.oTrail;
            for (Iterator it = items.iterator(); it.hasNext();) {
                TrailPoint item = (TrailPoint) it.next();
                if (ScaleChordValue.fromParam(item).chord == scaleChord) {
                    return true;
                }
            }
        }
        return false;
    }

    public final void editTune(Tune tune) {
        new ProjectContext(tune, gui, getSessionSettings(), this).open();
    }

    public final void editTuneAt(int index) {
        Tune tune = getTuneAt(index);
        if (tune != null) {
            editTune(tune);
        }
    }

    /**
     * Returns null for an index at or past the end: with three tunes, index 3 gives null. A
     * negative index reaches List.get and throws.
     */
    public Tune getTuneAt(int index) {
        List tunes = getTuneList().themes;
        if (tunes.size() > index) {
            return (Tune) tunes.get(index);
        }
        return null;
    }

    public final void showTuneAt(int index) {
        Tune tune = getTuneAt(index);
        if (tune != null) {
            gui.editTune(tune);
        }
    }

    public final void setState(StateSliderPanel state) {
        this.state = state;
    }

    /**
     * The session is marked modified only when the entry actually changes, compared by identity.
     */
    public final void setClient(ApplicationEntry entry) {
        SessionSettings s = getSessionSettings();
        if (entry != s.clientApplication) {
            s.clientApplication = entry;
            s.setModified(true);
        }
    }

    /**
     * Stores both ratios, sets the maximum size from them, then repacks and repaints so the frame
     * takes the new size at once.
     */
    public final void setFrameRatio(double scaleX, double scaleY) {
        gui.setScaleX(scaleX);
        gui.setScaleY(scaleY);
        gui.setMaxSize(scaleX, scaleY);
        gui.frame.pack();
        gui.frame.repaint();
    }

    public final void markDirty() {
        this.getSessionSettings().setModified(true);
    }

    public static ChordPlacementRule createChordPlacementRule() {
        return new ChordPlacementRule();
    }

    /**
     * Refuses to start, with a message, when the session has no tunes, none of them is active, or
     * no active player has parts; each refusal refreshes the display. An error while starting is
     * shown and disables the controls, and the display is refreshed at the end whenever start was
     * attempted.
     */
    public final void playTunesAll() {
        gui.onStatusChange((String) null);
        if (ASSERTIONS_ON && session == null) {
            throw new AssertionError("no session");
        }
        boolean noTunes = false;
        MainFrame tuneManagerView = gui;
        SessionSettings s = tuneManagerView.workbench.getSessionSettings();
        List<Tune> tunes = s.themes.themes;
        if (tunes.size() == 0) {
            tuneManagerView
                    .showFormattedMessage(
                            null,
                            "I can't play without music.\nCreate a tune at\n"
                                    + "menu Edit > New Tune.\nActually, you should create at least two tunes,"
                                    + "\nsince I cannot morph between tunes with only one tune.",
                            "No tunes, no play", false);
            noTunes = true;
        } else {
            Tune[] activatedTunes = s.getActiveThemes();
            if (activatedTunes.length == 0) {
                tuneManagerView.showFormattedMessage(null,
                        "Select at least one tune in the tune list", "No tune selected", false);
                noTunes = true;
            }
        }

        if (noTunes) {
            gui.refreshDisplay();
            return;
        }

        // configure and run
        Zendador zendador = session.producer;
        if (zendador.producer.getActivePlayers().size() == 0) {
            gui.refreshDisplay();
            gui.showFormattedMessage(
                    null,
                    "Can not start Zendador.\nFound no player with at least one part.\n"
                            + "Edit your themes and try again.", "No player with parts",
                    false);
            return;
        }
        try {
            zendadorPlay();
        } catch (Exception e) {
            gui.showErrorDialog("Sorry!\nAn unknown error has occured when building the Zendador:\n"
                    + e.toString() + "\nAn error log has been written to zendadorRoot/"
                    + "ZendadorErrorLog.txt\nYou are more than welcome " + "to mail it to us at:"
                    + "\nsupport@mail.example", "Unknown error");
            Environment.mainWindow.setControlsEnabled(false);
        }
        gui.refreshDisplay();
    }

    /**
     * Stores startAtLaunch, which launchClientApplication reads to undock the client after launch.
     */
    public final void setLoopEnabled(boolean enabled) {
        SessionSettings s = getSessionSettings();
        s.startAtLaunch = enabled;
        getSessionSettings().setModified(true);
    }

    /**
     * Returns quietly when there is no client. The client is placed at the main window's right
     * edge: a window at (100, 50) that is 800 wide puts it at (900, 50). After the launch, the
     * startAtLaunch flag undocks it.
     */
    public final void launchClientApplication() {
        SessionSettings s = getSessionSettings();
        ApplicationEntry client = s.clientApplication;

        try {
            if (client == null) {
                return;
            }
            // the controls stay enabled while the client runs, so the orchestra can still be stopped
            gui.setControlsEnabled(true);
            Point guiPos = gui.frame.getLocation();
            Dimension guiSize = gui.frame.getSize();
            // place the client to the right of the main window
            Point position = new Point((int) (guiPos.x + guiSize.getWidth()), guiPos.y);
            boolean loop = s.startAtLaunch;
            client.launch(this, position, false);
            if (loop) {
                client.application.setDocked(false);
            }
        } catch (PitchSetException e) {
            gui.showErrorDialog("Could not launch client application", "Launch error");
        }
    }

    public final void setAutoLaunch(boolean autoLaunch) {
        SessionSettings s = getSessionSettings();
        s.launchClientAtSessionOpen = autoLaunch;
        getSessionSettings().setModified(true);
    }

    public final void setClientResetEnabled(boolean enabled) {
        SessionSettings s = getSessionSettings();
        s.startClientAtOrchestraPlay = enabled;
        getSessionSettings().setModified(true);
    }

    /**
     * With assertions enabled, requires the sequencer to be playing. The client is reset only when
     * the session is set to reset it at orchestra play.
     */
    public final void resetClient() {
        if (ASSERTIONS_ON && !isSequencerPlaying()) {
            throw new AssertionError();
        }
        SessionSettings s = getSessionSettings();
        ApplicationEntry client = s.clientApplication;
        if (client != null) {
            if (s.startClientAtOrchestraPlay) {
                client.reset();
            }
        }
    }

    public final int getPartCount() {
        Context orchestra = getOrchestra();
        return orchestra.generators.size();
    }

    /**
     * Sets the flag, then removes the generator from the orchestra's generator collection or adds
     * it.
     */
    public final void setGeneratorActive(Generator generator, boolean active) {
        generator.active = active;
        Collection generators = getOrchestra().generators;
        if (!active) {
            generators.remove(generator);
            return;
        }
        generators.add(generator);
    }

    public final void removeListener(PlaybackListener listener) {
        // removes every occurrence
        while (listeners.remove(listener)) {
        }
    }

    /**
     * Passes the event to each registered listener in registration order, since listeners is an
     * ArrayList.
     */
    @Override
    public final void playStateChanged(boolean playing) {
        for (PlaybackListener l : listeners) {
            l.playStateChanged(playing);
        }
    }

    @Override
    public final void stopped() {
        for (PlaybackListener l : listeners) {
            l.stopped();
        }
    }

    /**
     * Performs the same sort-and-show step as addTune without adding anything; the session's list
     * is sorted in place.
     */
    public final void refreshTuneList() {
        if (gui.mainPanel.tuneList != null) {
            List<Tune> list = this.session.themes.themes;
            list.sort(new TrackNameComparator());
            gui.mainPanel.setTunes(list);
        }
    }
}
