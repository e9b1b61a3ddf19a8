package unnamed;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MidiDevice;
import javax.sound.midi.MidiUnavailableException;
import javax.sound.midi.Receiver;
import javax.sound.midi.ShortMessage;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A MidiConnection connects an Endpoint (a MidiDevice with its receiver) to a
 * RemoteDestination and a bus. The default destination stands for a direct connection.
 * 
 * It is owned by a mode owner, keeps the enabled channels and the assigned players
 * in a ChannelManager and the instrument names in an InstrumentMap.
 */
public class MidiDeviceConnection  implements Comparable {
	
	/**
	 * Each instance takes the next id from a static counter, so ids increase in creation order
	 * starting at 0. The instrument map is built first, and it receives this half-built
	 * connection.
	 */
	private MidiDeviceConnection(MidiOutManager outManager) {
		instrMap = new InstrumentMap(outManager, this);
		this.id = nextId++;
	}
	
	public MidiDeviceConnection(DirectConnection owner, MidiOutManager outManager) {
		this(outManager);
		this.modeOwner = owner;
		
		this.connector = owner;
		this.destination = RemoteDestination.DEFAULT_DESTINATION;
		this.bus = defaultBus;
		this.destination.addDestination(this);

		// The owner is linked back to this connection before the channel manager is created.
		owner.connection = this;
		
		this.modeOwner.getSession();
		
		this.distributor = new ChannelManager(this, 16, null);
		assert (validationErrors().length() == 0) : validationErrors();

	}

	
	/**
	 * Construct a midiConnection owned by a mode.
	 * 
	 * @param destination
	 * @param endpoint
	 * @param bus2
	 * @param smode
	 * @param midiOutManager
	 */
	public MidiDeviceConnection(RemoteDestination destination, Endpoint endpoint, String bus2, ReferenceTimestamp smode, MidiOutManager midiOutManager) {
		this(midiOutManager);

		this.destination = destination;
		this.destination.addDestination(this);

		this.connector = endpoint;
		this.bus = bus2;

		this.modeOwner = smode;

		smode.getSession(); 

		this.distributor = new ChannelManager(this, 16, null);
		assert (validationErrors().length() == 0) : validationErrors();
	}


	/**
	 * Read a MidiConnection from its xml node.
	 * 
	 * A direct connection is looked up by its device name, otherwise the
	 * destination is looked up by name and the bus is read.
	 *
	 * @param n
	 * @param midiOutManager
	 * @throws PitchSetException
	 */
	public MidiDeviceConnection(Node n, MidiOutManager midiOutManager) throws PitchSetException {
		this(midiOutManager);
		
		assert n != null : "no node";

		Node midiCableSection = XmlUtil.getChild(n, "direct-connection");
		String name;
		// A direct connection is its own mode owner and always uses DEFAULT_DESTINATION. Its bus
		// stays null here.
		if (midiCableSection != null) {
			name = midiCableSection.getTextContent();
			DirectConnection direct = midiOutManager.findDirectByDeviceName(name);
			this.connector = direct;
			
			this.modeOwner = direct;
			
			this.destination = RemoteDestination.DEFAULT_DESTINATION;				
		} 

		else {
			// Look for attached midi-cable
			Node midiCableConnection;
			Node nDestination; 
			Node n3;
			// The cable is optional for a remote connection. If it is absent, the connector stays
			// null.
			if ((midiCableConnection = XmlUtil.getChild(n, "midi-cable")) != null){
				this.connector = midiOutManager.findCableForDeviceName(midiCableConnection.getTextContent());  
			}

			nDestination = XmlUtil.getChild(n, "destination");  
					
			Node nname = XmlUtil.getChild(nDestination, "name"  );  
			name = nname.getTextContent();
			this.destination = midiOutManager.findRemoteDestination(name);
			n3 = XmlUtil.getChild(nDestination, "bus");
			this.bus = n3.getTextContent();
			this.modeOwner = this.destination;
		}

		


		// The lookups above yield null when nothing matches. The name is kept for this message so
		// the missing device or destination can be identified.
		if (this.modeOwner == null) {
			throw new PitchSetException("Title", "No mode owner in midiConnection, name="+name+", node="+n);
		}
		assert modeOwner != null : "no modeOwner";

		
		modeOwner.getSession();
		// Create Connection player channelManager
		this.distributor = new ChannelManager(this, 16, n);

		// Refuse a connection that is not complete
		String errs = validationErrors();
		// An incomplete connection is refused before it is registered with its destination. That
		// is why addDestination and the instrument load come after this check.
		if (errs.length() > 0) {
			throw new PitchSetException("Title",errs);
		}

		destination.addDestination(this);

		// Load instruments
		this.instrMap.readXml(n);
	}
	
	// local----------------------------------------------------------------
	private static MidiDeviceConnection unusedConnection() {
		DebugUtil.stopWithMessage("used?");
		return null;
	}

	/**
	 * This answers an empty string when the connection is complete. The constructors assert on a
	 * non-empty result, or throw with it.
	 */
	private String validationErrors() {
		StringBuffer sb = new StringBuffer();
		if (modeOwner == null) {
			sb.append("No mode owner\n");
		}
		if (destination == null) {
			sb.append("No destination\n");
		}

		if (this.destination == null) {
			sb.append("destination is null");
		}

		if (this.distributor == null) {
			sb.append("no midiChannelDistributor\n");
		}


		return sb.toString();
	}
	
	
	



	private static MidiDevice.Info unusedDeviceInfo() {
		DebugUtil.stopWithMessage("used?");
		return null;
	}

	private static MidiDeviceConnection[] uniqueConnections(List<MidiTimbreConnection> allConnections) {

		Set<MidiDeviceConnection> set = new HashSet<MidiDeviceConnection>();
		for (MidiTimbreConnection c : allConnections) {
			set.add(c.midiChannel);
		}

		MidiDeviceConnection[] targetArray = new MidiDeviceConnection[set.size()];
		MidiDeviceConnection[] arr = set.toArray(targetArray) ;
		return arr;
	}

	public static void playDemo(Receiver midiReceiver) {
		try {
			ShortMessage midiMessage = null;

			// These are MIDI note numbers, where 60 is middle C. All notes play on channel 0 at
			// velocity 110.
			int[] notes = {60, 67, 62, 70, 69, 67, 69, 70, 69, 65, 62};
			long[] lengths = {2, 2, 1, 1, 1, 1, 1, 1, 1, 1, 2};

			for (int i = 0; i < notes.length; i++) {
				// Play note 
				midiMessage = new ShortMessage();
				int ch = 0;
				int vel = 110;
				midiMessage.setMessage(ShortMessage.NOTE_ON, ch, notes[i], vel);
				long timeStamp = -1L;
				midiReceiver.send(midiMessage, timeStamp);

				// Each note is held for its length times 80 ms, so 1 gives 80 ms and 2 gives 160
				// ms. After that, note-off is sent for the same pitch.
				Thread.sleep(lengths[i] * 80);
				midiMessage = new ShortMessage();
				midiMessage.setMessage(ShortMessage.NOTE_OFF, ch, notes[i], vel);
				midiReceiver.send(midiMessage, timeStamp);
			}    
		} catch (InvalidMidiDataException e) {
			DebugUtil.stopWithMessage("");
		} 
		catch (InterruptedException e) {
			// An interrupt ends the demo after the current note-on, and no note-off is sent for
			// that note.
			DebugUtil.stopWithMessage("Could not sleep");
		} 
	}

	// public API---------------------------------------------------------

	public final boolean isEmpty() {
		return !distributor.hasTimbres();
	}

	

	public final int compareByName(MidiDeviceConnection c) {
		String me = describe();
		String other2 = c.describe();
		return me.compareTo(other2);
	}

	public final boolean isSameConnection(MidiDeviceConnection other) {
		// If both sides have device info, connections match only when it is the same Info object.
		// Otherwise they are compared by destination and bus, and a null bus on either side never
		// matches.
		if (this.connector != null && other.connector != null) {
			MidiDevice.Info target2 = this.connector.device.getDeviceInfo();
			MidiDevice.Info target3 = other.connector.device.getDeviceInfo();
			if (target2 != null && target3 != null) {
				return target2 == target3;
			}
		}
		RemoteDestination dest2 = other.destination;
		String destName = other.bus;

		return (destination != null && dest2 != null
				&& bus != null && destName != null
				&& destination.equals(dest2)
				&& bus.equals(destName));
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof MidiDeviceConnection)) 
			return false;
		return this.isSameConnection((MidiDeviceConnection)o);
	}

	@Override
	public int hashCode() {
		// Connections may be equal by device info or by destination and bus, so no single
		// field is shared by all equal connections; a constant keeps this consistent with equals.
		return 0;
	}

	public final boolean isProgramMode() {
		return getMode().equals(ConnectorType.PROGRAM);
	}	

	public final boolean isChannelMode() {
		return getMode().equals(ConnectorType.CHANNEL);
	}	

	public final MidiCable getCable() {
		return this.connector instanceof MidiCable ? (MidiCable)this.connector : null;
	}


	private ConnectorType getMode()  {
		return modeOwner.getSession();
	}

	public final Endpoint getConnector() {
		return connector;
	}
	
	/**
	 * The weight is the connector delay plus the destination delay, but the destination delay only
	 * counts for a remote destination. For example, connector 5 and destination 20 give 25, while
	 * a direct connection with connector 5 gives 5. No connector gives 0.
	 */
	public final long getWeight() {
		return 
		(connector == null 
				? 0 
						: ( connector.delay + ((destination != null && destination != RemoteDestination.DEFAULT_DESTINATION) ? destination.delay : 0) ));
	}

	public final String getBus() {
		return bus;
	}

	public final RemoteDestination getDestination() {
		return destination;
	}

	/**
	 * Answer the device info for a direct connection, else the destination name followed by the bus
	 *  
	 * @return
	 */
	public final String describe() {
		// A direct connection is named by its device info. A remote one is named by destination
		// name and bus joined without a separator, so name "A" and bus "--" give "A--".
		if (destination.equals(RemoteDestination.DEFAULT_DESTINATION)) {
			return connector.device.getDeviceInfo().toString();
		}
		return   destination.name + bus ;
	}

	
	
	public final Receiver getReceiver()  {
		// This is null when there is no connector. isOpen likewise answers false in that case.
		return connector == null ? null : connector.receiver;
	}

	
	
	public final boolean isOpen() {
		if (this.connector != null && this.connector.device.isOpen())
			return true;
		return false;
	}

	@Override
	public String toString() {
		return describe();
	}

	/**
	 * Send all-notes-off on every channel of an open connection
	 */
	public final void allChannelsOff()  {
		// By-pass connections that are not open
		if (!isOpen()) {
			return;
		}

		assert this.isOpen() : "not open!!";
		Receiver midiReceiver = getReceiver();
		assert midiReceiver != null : "Error";

		// This covers all 16 MIDI channels, 0 to 15, whether or not they are enabled.
		for (int chan = 0; chan < 16; chan++) {
			allNotesOff(chan, false);
		}
	}



	/**
	 * Answer true if the given channel is enabled
	 * @param i
	 * @return
	 */
	public final boolean isChannelActive(int i) {
		assert distributor != null : "no distr";
		assert distributor.percussionChannels != null : "no array";
		// The enabled flags live in percussionChannels. An index outside that array throws.
		return this.distributor.percussionChannels[i];
	}

	

	/**
	 * Close the output port
	 */
	public final void close() {
		if (isOpen()) {
			this.connector.device.close();
		}
	}
	
	public final void open() throws MidiUnavailableException {
		this.connector.device.open();
	}

	/**
	 * Add an AbstractInstrument visitor to a channel
	 * 
	 * Answer the channel assigned.  
	 * 
	 * @param aim
	 */
	public final int addPlayer(Visitable aim) throws LoadException {
		// Automatic channel allocation is only meant for program mode.
		assert isProgramMode() : "ERROR!!";
		return this.distributor.allocateChannel(aim);
	}

	/**
	 * Add an AbstractInstrument visitor to the specified channel
	 * 
	 * Answer the used channel.  
	 * 
	 * @param aim
	 * @param channel
	 */
	public final int addPlayerToChannel(Visitable aim, int channel) {
		// Choosing an explicit channel is for channel mode, or for a percussion note in any mode.
		assert isChannelMode() || aim instanceof PercussionNote : "Error!!";
		return this.distributor.addTimbre(aim, channel);
	}

	
	
	public final void setConnector(Endpoint endpoint) {
		this.connector = endpoint;
	}
	
	private static void selfTest() {
		int k = 0x23;
		// 100011
		DebugUtil.log("k: "+k);
		int b = 1;
		for (int i = 0; i < 5; i++) {
			b = b << 1;			
		}
		DebugUtil.log("b: "+b);
		for (int i = 0; i < 6; i++) {
			DebugUtil.log("************* b: "+b);
			int rem = k % b;
			if (rem != k) {
				k -= b;
				DebugUtil.log("1");
			}
			else {
				DebugUtil.log("0");				
			}
			b /= 2;
		}
		int[] a = new int[6];
		a[0] = a[4] = a[5] = 1;
		int x;
		b = 1;
		x = 0;
		for (int i = a.length-1; i >= 0; i--) {
			if (a[i] == 1) {
				x += b;
			}
			b <<= 1;
		}
		DebugUtil.log("res: "+x);
	}

	private MidiDeviceConnection self() {
		return this;
	}
	
	
	// Final data----------------------------------------------------------
	private static String defaultBus = "--";
	private static String synthName = "Java Sound Synthesizer";
	private static final String midiSuffix = "_MIDI";
	private static int channelCount = 16;
	private static String midiDeviceTag = "midi-device";
	private static String delayTag = "delay";
	private static String connectionTag = "midi-connection";
	private static final String nameTag = "name";
	private static final String destinationTag = "destination";
	private static final String busTag = "bus";
	private static final String percussionTag = "percussion-channels";  
	
	
	
	// data -------------------------------------------------------------------------

	public Endpoint connector;
	
	/**
	 * The owner that answers the connector type of this connection
	 */
	private ReferenceTimestamp modeOwner; 

	/**
	 * The destination, DEFAULT_DESTINATION for a direct connection
	 */
	public RemoteDestination destination;

	/**
	 * The bus on the destination
	 */
	public String bus;

	/**
	 * Player lists per channel and the channel flags
	 */
	public ChannelManager distributor;      


	/**
	 * The instrument names
	 */
	public InstrumentMap instrMap;

	private static int nextId;
	int id;



	// accessing
	public final void removePlayer(Visitable chord) {
		// Deallocate the instrument
		int channel = chord.count();			
		// Sounding notes are stopped before the player leaves the channel list, so no note is left
		// hanging. The channel comes from chord.count().
		distributor.allNotesOff(channel);

		((List) distributor.channels.get(channel)).remove(chord);
	}
	
	
	public final void appendXml(Document doc, Element node) {
		Element n = doc.createElement(connectionTag);
		node.appendChild(n);

		// Direct connection 
		if (this.destination == RemoteDestination.DEFAULT_DESTINATION) {
			Element dir = doc.createElement("direct-connection");
			assert this.connector != null : "no connector";
			dir.setTextContent(this.connector.device.getDeviceInfo().getName());
			n.appendChild(dir);
		}
		// Remote based 
		else {
			Element cable;
			if (this.connector != null) {
				cable = doc.createElement("midi-cable");
				cable.setTextContent(this.connector.device.getDeviceInfo().getName());
				n.appendChild(cable);
			}
			
			Element destNode = doc.createElement(destinationTag);
			n.appendChild(destNode);
			
			Element nameNode = doc.createElement(nameTag);
			destNode.appendChild(nameNode);
			nameNode.setTextContent(destination.name);
			// The bus element is written only when a bus is set.
			if (bus != null) {
				Element elemBus = doc.createElement(busTag);
				destNode.appendChild(elemBus);
				elemBus.setTextContent(bus);
			}
		}

		// Instruments are written before the channel manager. Both go into the same
		// midi-connection element that the Node constructor passes to them.
		this.instrMap.writeXml(doc, n);

		
		
		
		this.distributor.writeXml(doc, n);
	}

	
	public static int countChannels() {
		return 16;
	}

	public final void setChannelEnabled(int i, boolean onOff) {
		distributor.percussionChannels[i] = onOff;
	}
	private void printNotImplemented() {
		System.out.println(getClass().getName() + "NI");
	}


	public final Object describePlayers() {
		ChannelManager player = distributor;

		StringBuffer sb = new StringBuffer();
		sb.append("Players and instruments using the MidiConnection "+player.connection.describe()+"\n");
		int c = 0;
		for (List<Visitable> channel: player.channels) {
			sb.append("Ch "+(c+1)+": ");
			for (Visitable p : channel) {
				sb.append("{" + p.label() + "} ");
			}

			sb.append("\n");
			c++;
		}
		return sb.toString();
	}

	public final MidiDevice getDevice() {
		return this.connector.device ;
	}

	public final boolean isDirect() {
		return this.connector instanceof DirectConnection;
	}

	
	public final void setInstrMapEnabled(boolean val) {
		instrMap.defaultGm = val;
	}

	public InstrumentMap getInstrMap() {
		return instrMap;
	}

	public final boolean isInstrMapEnabled() {
		return instrMap.defaultGm;
	}

	
	/**
	 * Set the name of a percussion instrument.
	 */
	public final void setPitchInstrName(PercussionWriteTarget aim, String s) {
		instrMap.setInstrName(s, aim);
	}


	/**
	 * Answer a list of channels, Integers, with a channel in use 
	 * @return
	 */
	public final List getEnabledChannels() {
		List list = new ArrayList();
		for (int c = 0; c < countChannels(); c++) {
			if (isChannelActive(c)) {
				list.add(Integer.valueOf(c));
			}
		}
		return list;
	}


	public final String getInstrName(int chan) {
		return instrMap.mapToInstr(chan);
	}

	
	public final String getInstrNameFor(MidiTarget aim) {
		return instrMap.mapToInstr(aim);
	}
	


	public final boolean isPercussion() {
		return this.instrMap.isAllMode();
	}

	/**
	 * Answer the id of the lowest enabled channel, -1 if none
	 * @return
	 */
	public final int lowestChannel() {
		List<Integer> list = getEnabledChannels();
		if (list.size() == 0) {
			return -1;
		}
		// 100 is above any channel number, so the first enabled channel always replaces it.
		// Because the list is ascending, enabled channels 3 and 9 give 3.
		int low = 100;
		for (int i : list) {
			if (i < low) {
				low = i;
			}
		}			
		return low;
	}

	
	public final void allNotesOff(int channel, boolean onOff)  {
		// Without a connector there is no receiver, so nothing is sent. The onOff argument is not
		// read.
		if (connector == null) {
			return;
		}
		assert this.isOpen() : "not open!!";
		Receiver midiReceiver = getReceiver();
		assert midiReceiver != null : "Error";

		ShortMessage message = new ShortMessage();
		try {
			// Controller 123 is All Notes Off. This silences the channel without resetting its
			// program or controllers. A timestamp of -1 asks the receiver to send at once.
			message.setMessage(ShortMessage.CONTROL_CHANGE, channel, 123, 0);
		} catch (InvalidMidiDataException e) {
			DebugUtil.log("MidiConnection.allNotesOff, cought: "+e);
			DebugUtil.stop();
		}
		midiReceiver.send(message, -1L);
	}

	public final int getControl(int channel) {
		return distributor.getProgram(channel);
	}


	
	public final void setControl(int c, int value) {
		distributor.sendProgram(c, value);
	}

	public final void clearPlayers() {
		ChannelManager.getListeners(distributor).clear();
	}
	
	public final void addListener(ProgramListener x) {
		List<ProgramListener> x2 = ChannelManager.getListeners(distributor);
		// This keeps the listener list free of duplicates.
		if ( ! x2.contains(x)) {
			x2.add(x);
		}
	}

	
	public final void copyChannelsFrom(MidiDeviceConnection player) {
		for (int iCh = 0; iCh < countChannels(); iCh++) {
			// A control value is copied only for channels enabled on both connections. All other
			// channels keep their own value.
			if (isChannelActive(iCh) && player.isChannelActive(iCh)) {
				int update = player.getControl(iCh);
				setControl(iCh, update);
			}
		}
	}

	public final int getId() {
		return id;
	}

	public final void setMappingAll() {
		instrMap.setAllMode();
	}
	public final void setMappingMappedOnly() {
		instrMap.setMappedOnly();
	}
	public final void setMappingNone() {
		instrMap.setNoMapping();
	}
	public final boolean isPercussionChannel() {
		return instrMap.isAllMode();
	}

	public final boolean isMappingEnabled() {
		// Both ALL and MAPPED_ONLY count as mapping; any other mode does not.
		return instrMap.mode == InstrumentNameMode.ALL || instrMap.mode == InstrumentNameMode.MAPPED_ONLY;
	}

	private boolean isMappingActive() {
		return instrMap.mode == InstrumentNameMode.ALL || instrMap.mode == InstrumentNameMode.MAPPED_ONLY;
	}

	
	/**
	 * Answer the name of a percussion instrument.
	 */
	public final String getPitchInstrNameFor(PercussionWriteTarget aim) {
		return instrMap.getPitchInstrNameFor(aim);
	}

	/**
	 * 
	 * @param inst
	 * @param s
	 */
	public final void setInstrNameFor(MidiTarget inst, String s) {
		instrMap.setInstrNameFor(s, inst);
	}

	public final void clearChannels() {
		for (List l : distributor.channels) {
			l.clear();
		}
	}

	/**
	 * Answer a list of Integers, with all unassigned channels 
	 * @return
	 */
	public final List unassignedChannels() {

		// Lists all free channels
		ArrayList list = new ArrayList();
		for (int c = 0; c < countChannels(); c++) {
			if (!isChannelActive(c)) {
				list.add(Integer.valueOf(c));
			}
		}

		return list;
	}

	public final int firstUnassignedChannel() {
		List l1 = unassignedChannels();
		// If every channel is enabled, the list is empty and get(0) throws
		// IndexOutOfBoundsException.
		return ((Integer)l1.get(0)).intValue();
	}

	
	public final boolean hasPlayers() {

		for (List seq : this.distributor.channels) {
			if (seq.size() > 0)
				return true;
		}
		return false;
	}

	/**
	 * Answer a list of pairs, [num, name], of the channels that have no players and are not enabled
	 * @return
	 */
	public final List listFreeChannels() {
		List<Integer> freeChannels = new ArrayList<Integer>();
		int c = 0;
		for (List channel : this.distributor.channels) {
			// A channel counts as free only when it has no players and is not enabled. The index c
			// advances in step with the channel lists.
			if (channel.size() == 0 && !this.distributor.percussionChannels[c]) {
				freeChannels.add(Integer.valueOf(c));
			}
			c++;
		}
		List<Pair> list = new ArrayList();
		for (Integer index : freeChannels) {
			list.add(new Pair(index, getInstrName(index.intValue())));
		}
		return list;
	}

	/**
	 * Answer a list of pairs, [num, name]
	 * @param controlAssignments
	 * @return
	 */
	public final List describeChannels(List<Integer> controlAssignments) {
		InstrumentMap imap = this.instrMap;
		List<Pair> list = new ArrayList();
		for (Integer index : controlAssignments) {
			list.add(new Pair(index, imap.getChannelInstrName(index)));
		}
		return list;
	}

	/**
	 * Answer the instrument name of the given channel
	 */
	public final String getChannelName(int pitch) {
		return this.instrMap.getChannelInstrName(pitch);
	}






	@Override
	public int compareTo(Object o) {
		// Ordering is by describe(). Passing anything other than a MidiDeviceConnection throws
		// ClassCastException.
		return compareByName((MidiDeviceConnection)o);
	}





}
