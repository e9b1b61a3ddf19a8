/*
 * Keeps a tune's playback tempo, chosen from three sources: an override value kept in XML, the
 * first MIDI set-tempo event, or 120 bpm. loadMidi, loadFromNode and setTempo store source values,
 * and setOverridden recomputes the current tempo from them. saveToElement writes the override
 * value, its flag and the per-quarter-note acceleration limit back to XML. buildMaxAccPerTick
 * derives a per-tick limit from that value and the tick resolution. setStateVariable must run
 * before getStateVariable.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.logging.Logger;

import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.Track;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class ThemeTempo
{
    private static String cachedName;
    private final static String TAG_TEMPO = "tempo";
    private final static double DEFAULT_BPM = 120.0;
    /**
     * The value -1.0 marks a tempo source with no value; hasMidiTempo and setOverridden test for
     * it.
     */
    private final static double UNSET_TEMPO = -1.0;
    private final static String ATTR_OVERRIDE = "override";
    private final static String VALUE_TRUE = "true";
    private final static String ATTR_MAX_ACC = "max-acc-per-quarter-note";
    private final static String ATTR_BPM = "beats-per-minute";
    /**
     * tempo read from xml and written back on save; it becomes the
     * current tempo only while overridden.
     */
    double overrideTempo = UNSET_TEMPO;
    /**
     * tempo found in the midi sequence, -1.0 until one has been read.
     */
    private double midiTempo = -1.0;
    public boolean overridden;
    private Collection listeners;
    /**
     * Starts at the 120 bpm default; the constructor leaves it there because overridden is
     * still false, until setOverridden picks a source.
     */
    public double tempo = DEFAULT_BPM;
    /**
     * This is the starting per-tick factor; buildMaxAccPerTick replaces it using
     * maxAccPerQuarterNote and the tick resolution.
     */
    public double maxAccPerTick = 1.0001;
    public double maxAccPerQuarterNote = 1.10;
    private StateVariable stateVariable;
    public Tune owner;

    //////////////////////////////////////////////////////////////////////
    // debug
    public String toString()
    {
		return "ThemeTempo "
			+ (overridden ? "is overridden  " : hasMidiTempo() ? "From midi sequence" : "Default tempo")
			+ ": " + tempo;
    }

    public final void loadMidi(LoadedFileState seq)
    {
		Track [] tracks = seq.sequence.getTracks();
		// Tracks and their events are scanned in order, and only the first tempo message counts.
		// When none is found, midiTempo becomes 120, so hasMidiTempo is true afterwards.
		for (int trackIndex = 0; trackIndex < tracks.length; ++trackIndex)
		{
	    	Track track = tracks [trackIndex];
	    	for (int n = 0; n < track.size(); ++n)
	    	{
				MidiEvent event = track.get(n);
				MidiMessage message = event.getMessage();
				if(message instanceof MetaMessage)
				{
					MetaMessage metaMessage = (MetaMessage) message;
					int type = metaMessage.getType();
					// Type 81 is the standard MIDI set-tempo meta event; Tempo.bpmFromMessage
					// turns its data into beats per minute.
					if(type == 81)
					{
						// found a tempo message
						setMidiTempo(Tempo.bpmFromMessage(metaMessage));
						// Only midiTempo is stored here; tempo picks it up on the next
						// setOverridden call, and only when the tempo is not overridden.
						return; // done
					}
				}
	    	}
		}
		// no tempo found
		setMidiTempo(DEFAULT_BPM);
    }

    public ThemeTempo(Tune tune)
    {
		owner = tune;
		// Since overridden is still false, this only sets overrideTempo to 120, so a save before
		// any load writes 120 as the beats value.
		updateOverrideTempo(DEFAULT_BPM);
    }

    //////////////////////////////////////////////////////////////////////
    // Xml
    final void loadFromNode(Node x)
    {
		// A null node, or a node without a tempo child, leaves every field as it was.
		if (x == null)
		{
			return;
		}
	
		Node y = XmlUtil.getChild(x, TAG_TEMPO);
		if (y == null)
		{
			// no tempo here, so that is ok.
			return;
		}
	
		Node beats = XmlUtil.getChild(y, ATTR_BPM);
		try
		{
			// A missing beats-per-minute child or unparsable text throws here and is caught, which
			// keeps the previous overrideTempo.
			overrideTempo = Double.parseDouble(beats.getTextContent());
			owner.getLogger();
		}
		catch (Exception e)
		{
			// still apply defaults
		}
		NamedNodeMap attributes = y.getAttributes();
		Node overridden = attributes.getNamedItem(ATTR_OVERRIDE);
		// Override is on only when the attribute exists and its text is exactly "true";
		// setOverridden then recomputes tempo from the values just read.
		setOverridden(overridden != null && VALUE_TRUE.equals(overridden.getTextContent()));
	
		Node maxacc = XmlUtil.getChild(y, ATTR_MAX_ACC);
		if (maxacc != null)
		{
			try
			{
			    // maxAccPerTick is not recomputed here; it follows only when buildMaxAccPerTick or
			    // setMaxAccPerQuarterNote runs.
			    maxAccPerQuarterNote = Double.parseDouble(maxacc.getTextContent());
			}
			catch (Exception e)
			{
			    // just keep the current value
			}
		}
		owner.getLogger();
    }

    Logger logger()
    {
		return owner.getLogger();
    }

    //////////////////////////////////////////////////////////////////////
    // getters/setters
    public final double getTempo()
    {
		return tempo;
    }

    private double getMidiTempo()
    {
		return midiTempo;
    }

    double getOverrideTempo()
    {
		return overrideTempo;
    }

    /**
     * Stores the override tempo; while overridden it is also the
     * current tempo.
     */
    private void updateOverrideTempo(double d)
    {
		// For example, with overridden false, storing 90 leaves tempo as it is, but a later
		// setOverridden(true) switches tempo to 90.
		overrideTempo = d;
		if (overridden)
		{
			tempo = d;
		}
    }

    private void setMidiTempo(double d)
    {
		midiTempo = d;
    }

    //////////////////////////////////////////////////////////////////////
    // Xml write funcs
    public final void saveToElement(Document doc, Element parent)
    {
		Element xTempo = doc.createElement(TAG_TEMPO);
		parent.appendChild(xTempo);
		Element xBpm = doc.createElement(ATTR_BPM);
		xTempo.appendChild(xBpm);
		// The override value is written even when the tempo is not overridden, so it survives a
		// save and load; the current tempo itself is not saved.
		xBpm.setTextContent(Double.toString(getOverrideTempo()));
		if (overridden)
		{
			// The attribute is left out rather than written as false, and loadFromNode reads its
			// absence as not overridden.
			xTempo.setAttribute(ATTR_OVERRIDE, VALUE_TRUE);
		}
	
		Element xMa = doc.createElement(ATTR_MAX_ACC);
		xTempo.appendChild(xMa);
		xMa.setTextContent(Double.toString(getMaxAccPerQuarterNote()));
    }

    private String describeTempo()
    {
		return overridden ? "is overridden  " : hasMidiTempo() ? "From midi sequence" : "Default tempo";
    }

    private boolean hasMidiTempo()
    {
		// Any other value, including the 120 stored when loadMidi finds no tempo event, counts as
		// read from MIDI.
		return getMidiTempo() != -1.0;
    }

    //////////////////////////////////////////////////////////////////////
    // getter/setter
    public final void setTempo(int i)
    {
		// The int is widened to double, and tempo changes only while overridden; the owner's
		// context flag is set either way.
		updateOverrideTempo(i);
		owner.setContextFlag(true);
    }

    public final boolean isOverridden()
    {
		return overridden;
    }

    /**
     * the first thing to do here is set overridden member;
     * then the tempo value is set from either the current override,
     * the current midiTempo or the default.
     */
    public final void setOverridden(boolean newValue)
    {
		overridden = newValue;
		// Sources are tried in the order override, MIDI, default. With override 90 and MIDI 100,
		// tempo is 90 when newValue is true and 100 when false. With neither set, tempo returns to
		// 120. An override of -1.0 falls through to MIDI even when overridden.
		if (overridden && getOverrideTempo() != -1.0)
		{
			setTempoValue(getOverrideTempo());
		}
		else
		if (getMidiTempo() != -1.0)
		{
		    setTempoValue(getMidiTempo());
		}
		else
		{
		    setTempoValue(DEFAULT_BPM);
		}
    }

    private void setTempoValue(double d)
    {
		tempo = d;
    }

    private void addListener(StateBlockValueListener listener)
    {
		if (listeners == null)
		{
			listeners = new ArrayList();
		}
		listeners.add(listener);
    }

    public final double getMaxAccPerTick()
    {
		return maxAccPerTick;
    }

    public final StateVariable getStateVariable()
    {
		// setStateVariable must have run first; with assertions enabled, a missing variable fails
		// here.
		assert(stateVariable != null) : "no stateVariable!";
		return stateVariable;
    }

    public final void buildMaxAccPerTick(double resolution)
    {
		// Raising the per-tick factor to the resolution-th power gives back maxAccPerQuarterNote.
		// For example, 1.10 with a resolution of 480 gives about 1.000199 per tick.
		maxAccPerTick = Math.pow(maxAccPerQuarterNote, 1.0 / resolution);
		owner.getLogger();
    }

    //////////////////////////////////////////////////////////////////////
    // public
    public final void setStateVariable(StateVariable stateVariable)
    {
		assert(stateVariable != null) : "no StateVariable";
		this.stateVariable = stateVariable;
    }

    //////////////////////////////////////////////////////////////////////
    // experiment
    private static void demoPow()
    {
		System.out.println("2^2= " + Math.pow(2, 2));
		double accTti = Math.pow(1.10, 1.0 / 700);
		System.out.println(1.10);
		System.out.println(accTti);
    }

    public final void setMaxAccPerQuarterNote(double d)
    {
		maxAccPerQuarterNote = d;
		// owner.context must be set, because the per-tick limit is rebuilt at once from its
		// resolution.
		buildMaxAccPerTick(owner.context.resolution);
    }

    private double getOwnerTempo()
    {
		return owner.context.resolution;
    }

    public final double getMaxAccPerQuarterNote()
    {
		return maxAccPerQuarterNote;
    }

    public final Tune getOwner()
    {
		return owner;
    }

}
