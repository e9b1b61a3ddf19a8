/*
 * Binds one SonPart to a MIDI device connection with a channel, program and volume, which are
 * saved as XML children and loaded back from them. The constructors chain: the basic one copies
 * the part's volume. The manager constructor takes the default connection and, for DGM targets,
 * listens for connection changes, and the XML constructor then overrides settings from the node.
 * Program, connection and selection changes lock the manager's device Score and detach through
 * remove, which passes this to the parent's accept. They then reattach through updateConnection,
 * whose addTarget supplies the new parent, and set the tune's context flag.
 */
package unnamed;

import java.util.logging.Logger;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * MIDI output model.
 */
public class MidiTarget implements ConnectionListener {
	/**
	 * Element names shared by saveToXml and loadFromNode; optionTag names an attribute rather than
	 * an element.
	 */
	private static final String channelTag = "channel";
	private static String targetTag = "target";
	private static final String volumeTag = "volume";
	private static String optionTag = "option";
	private static final String connectionTag = "connection";
	private static final String programTag = "program";
	/** The midiConnection this target plays to, if any */
	public MidiDeviceConnection midiConnection;
	/**
	 * Midi channel of this target.
	 */
	public int channelNumber = 0;
	/**
	 * Program within synth for this, if any
	 */
	public int programNumber;
	/**
	 * Reference to the part on the son session
	 */
	public SonPart part;
	/** How score part is played */
	public ConnectionType kind;
	public PartMidiTargets manager;
	/**
	 * Set by updateConnection from Score.addTarget; remove uses it to detach this target.
	 */
	public Visitable parent;
	/**
	 * Limited to 0..127 only when set through setVolume; loadFromNode and readSettings store the
	 * value as given.
	 */
	public int volume;

	public final void setMidiConnection(MidiDeviceConnection newMidiConnection) {
		this.midiConnection = newMidiConnection;
	}
	public final Logger getLogger() {
		return part.getLogger();
	}
	public final ConnectionType getConnectionType() {
		return kind ;
	}
	/** Target without manager
	@param part the SonPart this option is for
	*/
	public MidiTarget(ConnectionType kind, SonPart part) 
	{
		this.kind = kind;
		this.part = part;
		volume = part.volume;
	}
	/** Target with manager, connected to the default connection
	@param theme the SonPart this option is for
	*/
	public MidiTarget(
		SonPart theme, 
		ConnectionType kind, 
		PartMidiTargets manager, 
		MidiOutManager midiOutManager
	)
	{
		// Chains to the basic constructor, so volume starts from the part's volume.
		this(kind, theme);
		this.manager = manager;
		assert midiOutManager != null : "no midiOut!";
		
		midiConnection = midiOutManager.defaultConnection;
		
		// Only DGM targets register as listeners, so only they are moved by connectionChanged.
		if (kind == ConnectionType.DGM)
			midiOutManager.addListener(this);
		
		// These checks run only when assertions are enabled.
		checkState();
	}
	 
	public void checkState() {
		assert part != null;
		assert part.getTune() != null : "No theme in target";
		assert midiConnection != null;
		assert manager != null;
		assert kind != null;
	}
	
	/** settings read from an xml node */
	public MidiTarget (
			SonPart theme
			, ConnectionType kind
			, PartMidiTargets manager
			, MidiOutManager midiOutManager
			, Node xmlElem)
	{
		this(theme, kind, manager, midiOutManager);
		// Runs after the chained constructor, so node values override the default connection and
		// the part's volume.
		loadFromNode(xmlElem, midiOutManager);
		checkState();
	}
	/** copies volume, channel and program from the track part */
	public final void readSettings(TrackPart sonTV) {
		volume = sonTV.getVolume();
		channelNumber = sonTV.channel;
		programNumber = sonTV.getInstrument(); 
	}
	public void loadFromNode(
		Node xmlElem, 
		MidiOutManager midiOutManager
	)
	{
		Node nodeP;
		// DGM targets always use the default connection and ignore the stored name; other kinds
		// look up the connection element's text and fall back to the default when no connection
		// matches.
		if (kind == ConnectionType.DGM) 
			midiConnection = midiOutManager.defaultConnection;
		else {
			nodeP = XmlUtil.getChild(xmlElem,connectionTag);
			midiConnection = midiOutManager.findConnectionByName(nodeP.getTextContent());
			if (midiConnection == null) 
				midiConnection = midiOutManager.defaultConnection;
		}
		
		nodeP = XmlUtil.getChild(xmlElem, channelTag);
		String str = nodeP.getTextContent();
		// Text that is not a number leaves the current channel; numbers outside 0..15 are printed
		// and ignored.
		try {
			int nr = Integer.parseInt(str);
			if (nr < 0 || nr >= 16) 
				System.out.println("Bad midi channel number: "+nr);
			else
				channelNumber = nr;
		} catch (NumberFormatException nfe) {/*ignore*/}
		
		nodeP = XmlUtil.getChild(xmlElem,programTag);
	    str = nodeP.getTextContent();
	      try {
	         programNumber = Integer.parseInt(str);
	      } catch (NumberFormatException nfe) {/*ignore*/}
	    
		nodeP = XmlUtil.getChild(xmlElem, volumeTag);
		try {
			// Any failure reading or parsing the volume falls back to setVolume(100), which clamps
			// the value and marks the tune only if the volume changes; a parsed value is stored
			// unclamped.
			volume = Integer.parseInt(nodeP.getTextContent());
		} catch (Exception e) {
			setVolume(100);
		}
	}
	public final MidiDeviceConnection getMidiConnection() {return midiConnection;}
	public final int getChannelNumber() { return channelNumber; }
	public int getProgramNumber() {
		return programNumber;
	}
	public final Tune getTune() { return part.getTune(); }

	private StateVariable getPartSettings() {
		return part.state;
	}

	public final SonPart getPart() {return part;}

	@Override
	public String toString() {
		return "MidiTarget [midiConnection=" + midiConnection
			+ ", channelNumber=" + channelNumber
			+ ", programNumber=" + programNumber 
			+ ", soundingInpart=" + part
			+ ", volume=" + volume
			+ ", getTheme()=" + part.getTune()
			+ ", isMappedChannel()=" + isMappedChannel()
			+ "]";
	}
	/** To database tag. */
	public void saveToXml(Document document, Element xml) {
		assert xml != null;
		assert kind != null;
		
		xml.setAttribute(optionTag, kind.toString());
		Element elem = document.createElement(connectionTag);
		xml.appendChild(elem);
		elem.setTextContent(midiConnection == null ? "no connection"
				: midiConnection.describe());
		elem = document.createElement(channelTag);
		xml.appendChild(elem);
		elem.setTextContent(Integer.toString(channelNumber));
		elem = document.createElement(programTag);
		xml.appendChild(elem);
		elem.setTextContent(Integer.toString(programNumber));
		elem = document.createElement(volumeTag);
		elem.setTextContent(Integer.toString(getVolume()));
		xml.appendChild(elem);
		
	}
	@SuppressWarnings("unused")
	private int currentProgram() {
		return programNumber;
	}
	/** is this the active target of the manager */
	public final boolean isSelected() {
		// Identity comparison with the manager's active target.
		return manager.getActiveTarget() == this;
	}
	public int getVolume() {
		return volume;
	}
	public final double getWeight() {
		return part.state.value;
	}
	public void setProgramNumber(int programNumber) {
		// Under the score lock the target is detached before the program changes and re-added
		// afterwards, so addTarget sees the new program.
		synchronized (manager.getDevice()) {
			remove();
			this.programNumber = programNumber;
			updateConnection(true);
			getLogger();
			new StringBuilder("setProgramNumber.end\n").append(manager.getDevice());
			part.getTune().setContextFlag(true);
		}
	}
	public final Score getScore() { 
		return manager.getDevice(); 
	}
	private void setParent(Visitable parent) {
		assert parent != null : "no parent!";
		this.parent = parent; 
	}
	public final void setChannelNumber(int channel) {
		getLogger();
		assert (channel >= 0 && channel < 16) : 
			"Bad channel value in "+part+":"+channel;
		this.channelNumber = channel;
		getLogger();
		new StringBuilder("setProgramNumber.end\n").append(manager.getDevice());
	}

	/**
	 * On a LoadException from addTarget, a warning is printed and parent keeps its previous value.
	 */
	public void updateConnection(boolean remote) {
		try {
			getLogger();
			Score score = manager.getDevice();
			Visitable newparent = score.addTarget(this);
			assert newparent != null : "no parent!";
			parent = newparent;
			getLogger();
		} catch (LoadException e) {
			System.out.println("WARNING: Not connected to score: "+part.getLabel());
		}
	}

	public final void select() {
		// Returns without change when nothing is selected yet or this target is already selected;
		// otherwise the previous target is verified and detached before this one becomes selected
		// and is added to the score.
		MidiTarget was = manager.getSelected();
		if (was == null || was == this) {
			getLogger();
			return;
		}
		synchronized (manager.getDevice()) {
			was.verify();
			was.remove();
			
			manager.setSelected(this);
			updateConnection(false);
			
			getLogger();
			new StringBuilder("select.end\n").append(manager.getDevice());
		}
		part.getTune().setContextFlag(true);
		
	}
	public void verify() {
		assert false : "Is overridden in subclass";
	}
	/**
	 * Detaches by passing this to the parent's accept; without a parent, only a message is
	 * printed.
	 */
	public void remove() {
		getLogger();
		new StringBuilder("MidiTarget.remove ").append(this);
		if (parent != null) {
			parent.accept(this);
			getLogger();
			new StringBuilder("disconnect.end, timbre:\n").append(parent.toString());
		} else
			System.out.println("no timbre parent");
	}
	public final String describeState() {
		return part.getTune().name+", "+part.getLabel()
			+ ", w: "+part.getStateWeight();
	}
	/** @return new volume value */
	public int setVolume(int val) {
		getLogger();
		if (val > 127) 
			val = 127;
		else if (val < 0) 
			val = 0;
		if (volume != val) {
			volume = val;
			part.getTune().setContextFlag(true);
			getLogger();
			new StringBuilder("new: ").append(val).append(", ch nr: ").append(channelNumber+1);
		}
		return volume;
	} 
	private static void mustOverride() {
		assert false : "must be overridden in subclass";
	}
	@Override
	public final void connectionChanged(
		MidiDeviceConnection newConnection
	) 
	{
		// Runs the same detach, swap and re-add sequence as setProgramNumber, under the score
		// lock, when the output manager reports a new connection.
		synchronized (manager.getDevice()) {
			remove();
			this.midiConnection = newConnection;
			updateConnection(false);
			getLogger();
			new StringBuilder("setProgramNumber.end\n").append(manager.getDevice());
			part.getTune().setContextFlag(true);
		}
	}
	public final void setProgram(int program) {
		this.programNumber = program;
	}
	public final void touch(@SuppressWarnings("unused") boolean context) {
		part.getTune().setContextFlag(true);
	}
	public boolean isMappedChannel() {
		return false;
	}
	public final Object getParent() {
		return parent;
	}
	public final boolean hasConnection() {
		// Throws NullPointerException when midiConnection is null, which is its state after the
		// basic constructor alone.
		return midiConnection.connector != null;
	}
	public final SoundingMusician getInstrument() {
		return part.getPlayer();
	}
}
