/*
 * Holds application-wide preference flags and moves them to and from a "global-settings" element
 * of a DOM document. The save method builds that element with a mixup child carrying two
 * attributes, a def-tracks block, a frame-duration child and a tooltip child, and then sets three
 * trigger flags as attributes on the element itself. The load method reads these back from that
 * same element, but it reads no def-tracks block. Values kept by other classes are pulled from
 * their static getters at save time and pushed through their static setters at load time.
 */
package unnamed;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Application-wide preferences saved under "global-settings". Frame duration, tooltip display and
 * default track numbers are held statically in ResponseSection, NumericField and
 * ChordSequencePart.
 */
public final class GlobalSettings {
    
    private static String globalSettingsTag = "global-settings";
    
    /**
     * The element named here carries the sessionLoadTag and trackSelectTag attributes, which hold
     * autoLoadSession and triggerOnTrackSelect.
     */
    private static final String mixupTag = "warn-scale-chord-track-mixup";
    
    private static final String sessionLoadTag = "at-session-load";
    private static final String trackSelectTag = "at-track-select";
    
    /**
     * The def-tracks element gets the admin, scale and chord children in that order, each holding
     * a decimal integer.
     */
    private static final String defTracksTag = "def-tracks";
    private static final String adminTag = "admin";
    private static final String scaleTag = "scale";    
    private static final String chordTag = "chord";
    
    public boolean autoLoadSession;
    /**
     * This defaults to true, but a load whose mixup element lacks the track-select attribute sets
     * it to false.
     */
    public boolean triggerOnTrackSelect = true;
    /**
     * This field is never loaded or saved. The saved frame duration is read from ResponseSection
     * instead.
     */
    public int eventFrameDuration = 140;
    
    public boolean triggerCurrentEventAtShowStatePanel;
    /** The event table's selection mode (a ListSelectionModel constant); not saved. */
    public int selectionMode;
    /**
     * Names the element whose text is ResponseSection's sleep time in milliseconds, written as a
     * decimal integer.
     */
    private static final String frameDurationTag = "event-frame-duration";
    private static final String toolTipTag = "number-field-tool-tip";
    private static final String showTag = "show";
    private static final String showStateTriggerTag = 
        "trigger-current-event-at-show-state-panel";
    
    public boolean triggerCornerEventAtShowTuneEditor;
    
    private static final String showEditorTriggerTag = 
        "trigger-corner-event-at-show-tune-editor";
    
    public boolean clearChordSequenceAtStop;
    
    private static final String clearChordTag = 
        "clear-chord-sequence-status-at-stop";
    
    public GlobalSettings()
    {
    }

    public final boolean getClearChordSequenceAtStop()
    { return clearChordSequenceAtStop; }

    public final void setClearChordSequenceAtStop(
            boolean clearChordSequence)
    {
        // The guard only skips a write of an equal value, so the field ends up holding the
        // argument either way.
        if (clearChordSequence != this.clearChordSequenceAtStop) {
            this.clearChordSequenceAtStop = clearChordSequence;
        }
    }

    public final boolean isTriggerCornerEventAtShowTuneEditor()
    { return this.triggerCornerEventAtShowTuneEditor; }

    /**
     * Expects source to be the global-settings element itself, because save writes the three
     * trigger flags as attributes on it. Any exception ends the method silently, and values read
     * before that point keep their new settings.
     */
    public final void load(Node source)
    {
        
        Node mixupNode, frameDurationNode, numberFieldNode;
        String text, xmlStringSessionCooperatorText,xmlStringTrackCooperatorText,
                xmlStringTriggerText, toolTipString, 
                xmlStringShowEditor, clearChordString;
        int frameDuration;
        
        // A null source leaves every setting unchanged.
        if (source == null) return;
        try {
            mixupNode = XmlUtil.getChild(source, mixupTag);
            // A missing attribute here reads as false through Boolean.parseBoolean, whereas the
            // three root attributes below keep their current values when absent.
            xmlStringSessionCooperatorText = XmlUtil.getAttribute(mixupNode, sessionLoadTag);
            // Boolean.parseBoolean gives true only for "true" in any letter case, so the text
            // "yes" also reads as false.
            autoLoadSession = Boolean.parseBoolean(xmlStringSessionCooperatorText);
            xmlStringTrackCooperatorText = XmlUtil.getAttribute(mixupNode, trackSelectTag);
            triggerOnTrackSelect = Boolean.parseBoolean(xmlStringTrackCooperatorText);
            
            xmlStringTriggerText = XmlUtil.getAttribute(source, showStateTriggerTag);
            if (xmlStringTriggerText != null) {
                triggerCurrentEventAtShowStatePanel =
                        Boolean.parseBoolean(xmlStringTriggerText);
            }
            
            xmlStringShowEditor = XmlUtil.getAttribute(source, showEditorTriggerTag);
            if (xmlStringShowEditor != null) {
                triggerCornerEventAtShowTuneEditor = 
                        Boolean.parseBoolean(xmlStringShowEditor);
            }
            
            clearChordString = XmlUtil.getAttribute(source, clearChordTag);
            if (clearChordString != null) {
                clearChordSequenceAtStop = Boolean.parseBoolean(clearChordString); 
            }
                
            frameDurationNode = XmlUtil.getChild(source, frameDurationTag);
            if (frameDurationNode != null) {
                // A duration that is not a number is ignored on its own, without aborting the
                // remaining reads.
                try {
                    text = frameDurationNode.getTextContent();
                    // For example, the text "140" parses to 140 and goes to setSleepMillis. Text
                    // such as "abc" throws NumberFormatException, which the inner catch absorbs,
                    // and the tooltip read still runs.
                    frameDuration = Integer.parseInt(text);
                    ResponseSection.setSleepMillis(frameDuration);
                } catch (Exception ex) {}
            }
            
            // Without a tooltip element, NumericField keeps its current setting.
            numberFieldNode = XmlUtil.getChild(source, toolTipTag);
            if (numberFieldNode == null) {
                return;
            }
            // When the show attribute reads as null, Boolean.valueOf gives false, so tooltips are
            // turned off rather than left unchanged.
            toolTipString = XmlUtil.getAttribute(numberFieldNode, showTag);
            NumericField.setTooltipsEnabled(
                    Boolean.valueOf(toolTipString).booleanValue()); 
            return;
        } catch (Exception ex) {}

    }


    /**
     * Each call creates and appends a new element, so calling it twice with the same rootNode
     * leaves two global-settings elements under it.
     */
    public final void save(Document doc, Element rootNode) {
        
        Element globalElem, wel, adminDefNode,
                frameDurationElement;
        
        globalElem = doc.createElement(globalSettingsTag);
        rootNode.appendChild(globalElem);
        wel = doc.createElement(mixupTag);
        // Boolean.toString writes "true" or "false", which is the text that load's parseBoolean
        // reads back.
        wel.setAttribute(sessionLoadTag, Boolean.toString(autoLoadSession));
        wel.setAttribute(trackSelectTag, Boolean.toString(triggerOnTrackSelect));
        
        globalElem.appendChild(wel);
        adminDefNode = doc.createElement(defTracksTag);
        globalElem.appendChild(adminDefNode);
        
        Element adminElem = doc.createElement(adminTag);
        Element scale = doc.createElement(scaleTag);
        Element chord = doc.createElement(chordTag);
        
        adminDefNode.appendChild(adminElem);
        adminDefNode.appendChild(scale);
        adminDefNode.appendChild(chord);
        // The track numbers are taken from ChordSequencePart at the time of saving.
        adminElem.setTextContent(Integer.toString(ChordSequencePart.getDefaultTrackCount()));
        scale.setTextContent(Integer.toString(ChordSequencePart.getDefaultScaleTrack()));
        chord.setTextContent(Integer.toString(ChordSequencePart.getDefaultChordTrack()));
        
        frameDurationElement = doc.createElement(frameDurationTag);
        globalElem.appendChild(frameDurationElement);
        frameDurationElement.setTextContent(Integer.toString(ResponseSection.getSleepMillis()));
        
        Element toolTipElement = doc.createElement(toolTipTag);
        // The attribute records NumericField's tooltip state at the moment of saving, so a change
        // made later is written only on the next save.
        toolTipElement.setAttribute(showTag, Boolean.toString(NumericField.areTooltipsEnabled()));
        globalElem.appendChild(toolTipElement);
        
        // These three attributes are set on globalElem after its children are added. Because load
        // checks each for null, a document without them keeps the current values.
        globalElem.setAttribute(showStateTriggerTag, Boolean.toString(triggerCurrentEventAtShowStatePanel));
        globalElem.setAttribute(showEditorTriggerTag, 
                Boolean.toString(triggerCornerEventAtShowTuneEditor));
        globalElem.setAttribute(clearChordTag, 
                Boolean.toString(clearChordSequenceAtStop));
    }


    public final void setAutoLoadSession(boolean b) 
    { this.autoLoadSession = b; }


    public final void setTriggerOnTrackSelect(boolean b)
    { triggerOnTrackSelect = b; }


    public final boolean isAutoLoadSession()
    { return autoLoadSession; }


    public final boolean isTriggerOnTrackSelect()
    { return triggerOnTrackSelect; }

    /**
     * This does not call ResponseSection.setSleepMillis, so the duration that save writes is not
     * affected by it.
     */
    public final void setEventFrameDuration(int duration)
    { this.eventFrameDuration = duration; }

    public final int getEventFrameDuration()
    { return this.eventFrameDuration; }

    public final boolean isTriggerCurrentEventAtShowStatePanel()
    { return this.triggerCurrentEventAtShowStatePanel; }

    /**
     * This flag is written by save as an attribute on the global-settings element and read back
     * only when that attribute is present.
     */
    public final void setTriggerCurrentEventAtShowStatePanel(
        boolean trigger)
    {
        this.triggerCurrentEventAtShowStatePanel =
                trigger;
    }

    /**
     * Like the setter above, this assigns the value with no check; save writes it as the
     * show-editor trigger attribute.
     */
    public final void setTriggerCornerEventAtShowTuneEditor(
        boolean trigger)
    {
        this.triggerCornerEventAtShowTuneEditor =
                trigger;
    }
}
