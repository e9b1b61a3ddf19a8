/*
 * Manages MIDI output: it finds the system MIDI devices that accept input and holds the unclaimed
 * ones as free receivers. Some of them become cables, direct connections or MidiDeviceConnection
 * objects, with one default connection. Construction runs in a fixed order: probe devices, turn
 * the preferred synthesizers into direct connections, then, given an XML node, let saved cables
 * and direct connections claim the remaining receivers before remote destinations, connections and
 * the default are restored. writeTo writes all of this back under a midi-out element in that same
 * order, and writeConnectionsTo writes only destinations and connections that are in use.
 * Listeners are told whenever the default connection is set.
 */
package unnamed;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MidiDevice;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.MidiUnavailableException;
import javax.sound.midi.Receiver;
import javax.sound.midi.ShortMessage;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class MidiOutManager
{
     /**
      * Device names are compared with MidiDevice.Info.getName() in every lookup here, except the
      * sequencer name, which collectReceivers compares with Info.toString().
      */
     private static final String JAVA_SYNTH_NAME = "Java Sound Synthesizer";
     private static final String MICROSOFT_SYNTH_NAME = "Microsoft GS Wavetable SW Synth";
     private static final String MICROSOFT_MAPPER_NAME = "Microsoft MIDI Mapper";
     private static String REAL_TIME_SEQUENCER_NAME = "Real Time Sequencer";
     private static final String GERVILL_NAME = "Gervill";
     /**
      * Wraps everything writeTo and writeConnectionsTo produce, and loadMidiOut looks for it under
      * a parent. The XML constructor instead reads midi-cables and the other sections directly
      * beneath the node it is given.
      */
     private static String MIDI_OUT_TAG = "midi-out";
     private static final String MIDI_CABLES_TAG = "midi-cables";
     private static final String DIRECT_CONNECTIONS_TAG = "direct-connections";
     private static final String REMOTE_DESTINATION_TAG = "remote-destination";
     private static final String MIDI_CONNECTIONS_TAG = "midi-connections";
     private static final String DEFAULT_DGM_TAG = "default-DGM";
     private static final String REMOTE_DESTINATIONS_TAG = "remote-destinations";

     /**
      * Devices that opened and returned a Receiver but are not yet claimed. Loading a cable or
      * direct connection, or connectNamedDevices, removes the claimed device from this list, so
      * one device never sits both here and in a cable or direct list that this class built.
      * getFreeReceivers hands out this same list.
      */
     public List receivers; 

     /**
      * MidiCable objects built from saved midi-cable entries. sortCables reorders this list in
      * place.
      */
     private List cables;

     /**
      * The field initializer and both constructors give this list a value; the constructor's
      * assignment is the one that stays.
      */
     private List directConnections = new ArrayList();

     public List remoteDestinations;

     /**
      * Every MidiDeviceConnection this manager knows. addConnection keeps it sorted, but
      * connectNamedDevices appends without sorting.
      */
     public List connections;

     /**
      * Picked by device name at construction, then replaced by the saved default-DGM entry when
      * that names a loaded connection.
      */
     public MidiDeviceConnection defaultConnection;
     
     /**
      * Stays null until the first addListener call, which is why each notifying method checks for
      * null first.
      */
     public List listeners;

     /**
      * Holds null when the instrument file could not be read; getGmInstrumentName then returns
      * null for every index.
      */
     private LineFileReader gmInstruments;
     private int pendingCount;

     /**
      * Increased once per construction, since the node constructor goes through the no-argument
      * one.
      */
     private static int instanceCount = 0;

     public MidiOutManager()
     {
     	super();
     	++MidiOutManager.instanceCount;

     	this.gmInstruments = MidiOutManager.loadGmInstruments("GM-instruments.txt");
     	this.cables = new ArrayList();
     	this.directConnections = new ArrayList();
     	this.remoteDestinations = new ArrayList();
     	this.receivers = new ArrayList();
     	this.connections = new ArrayList();
     	// collectReceivers fills this.receivers and returns that same list, so this assignment
     	// leaves the list created just above in place. It must run before connectNamedDevices,
     	// which searches only this list.
     	receivers = collectReceivers();

     	// Order is priority. findConnectionByDeviceName returns the connection for the first name
     	// here that has one, so Gervill wins over the Microsoft devices, and they win over the
     	// Java synthesizer.
     	String[] names =
     	    {
    	        GERVILL_NAME, MICROSOFT_SYNTH_NAME,
    	        MICROSOFT_MAPPER_NAME, JAVA_SYNTH_NAME,
     	    };

     	// The names are copied into a List because connectNamedDevices and
     	// findConnectionByDeviceName both take a List and walk it in this priority order.
     	List list = new ArrayList();
     	String[] arrayOfString = names;
     	int i = 0;

     	for (int j = names.length; i < j; ++i)
     	{
     	    String string = arrayOfString[i];
     	    list.add(string);
     	}
     	connectNamedDevices(list);
     	// If none of the named devices is present, no connection exists yet and the default is
     	// null until a saved one is loaded or set.
     	defaultConnection = findConnectionByDeviceName(list);
     }

     public MidiOutManager(Node node)
     {
         // Runs the probing constructor first, so the preferred synthesizers have already left the
         // free receivers. For example, if Gervill was found, a saved midi-cable naming Gervill
         // finds no free receiver and is skipped.
         this();

         if (node != null)
         {
             assert (node != null) : "no node";

             Node localNode = node;

             if (localNode != null)
             {
                 // Cables are loaded before direct connections. When both sections name the same
                 // device, the cable claims it first, and the direct entry then finds no free
                 // receiver.
                 loadCables(this.cables,
                                 this.receivers, localNode);

                 loadDirectConnections (
                         this.directConnections,
                         this.receivers, localNode);

                 // Remote destinations are read before the connections, and each MidiDeviceConnection
                 // is built with this manager, so the destinations are already in place. writeTo
                 // writes them in the same order.
                 this.remoteDestinations = loadRemoteDestinations(
                         this.remoteDestinations, localNode);

                 this.loadMidiConnections(localNode);
             }
             // Replaces the name-based default only when the saved description matches a
             // connection; otherwise the default from the probing constructor stays.
             this.loadDefaultConnection(localNode);
         }
         else
             System.out.println("no node for Midi mgr");
     }

    /**
     * Returns the first connection whose endpoint device name equals a name in deviceNames, trying
     * names in list order. Connections with no connector are skipped. Returns null when nothing
     * matches.
     */
    private MidiDeviceConnection findConnectionByDeviceName (List deviceNames)
    {
        for (Iterator nameIt = deviceNames.iterator(); nameIt
                     .hasNext();)
         {
             String str = (String) nameIt.next();

             for (Iterator connectionIt = this.connections.iterator(); connectionIt
                     .hasNext();)
             {
                 MidiDeviceConnection localMidiConnection = (MidiDeviceConnection) connectionIt
                         .next();
                 if (localMidiConnection.connector != null)
                 {
                     Endpoint localCableOrDirect = localMidiConnection.connector;
                     MidiDevice localDevice = localCableOrDirect.device;
                     // Matching uses the device name, not the Info object, so a device reported
                     // again under the same name still matches.
                     String msg = localDevice.getDeviceInfo().getName();
                     if (str.equals(msg))
                         return localMidiConnection;
                 }
             }
         }

         return null;
     }

     /**
      * Performs inline the same loading steps the node constructor performs: cables, direct
      * connections, remote destinations, connections, then the default. The cable loop repeats
      * loadCables' logic on the instance lists.
      */
     private void loadConfig(Node node)
     {
         List cables;
         List receivers;
         Iterator cableIt;

         if (node != null)
         {
             cables = this.cables;
             receivers = this.receivers;
             assert cables != null && receivers != null;

             Node midiCablesNode = XmlUtil.getChild(node, MIDI_CABLES_TAG);
             if (midiCablesNode != null)
             {
                 List cableList = XmlUtil.getChildren(midiCablesNode, "midi-cable");
                 for (cableIt = cableList.iterator(); cableIt.hasNext();)
                 {
                     Node cableNode = (Node) cableIt.next();
                     Node midiDeviceNode =
                                   XmlUtil.getChild(cableNode, "midi-device");

                     String midiDeviceName = midiDeviceNode.getTextContent();
                     boolean match = false;
                     MidiDeviceWrapper midiDeviceWrapper = null;
                     Iterator receiverIt = receivers.iterator();
                     while (receiverIt.hasNext())
                     {
                         midiDeviceWrapper =
                                       (MidiDeviceWrapper) receiverIt.next();
                         if (midiDeviceWrapper.getDeviceInfo().getName()
                                       .equals(midiDeviceName))
                         {
                             match = true;
                             break;
                         }
                     }
                     // A cable whose device name matches no free receiver is dropped silently.
                     // This includes a second entry for a device that an earlier entry already
                     // claimed.
                     if (!match) continue;

                     MidiCable localMidiCable =
                                   new MidiCable(midiDeviceWrapper.device, cableNode);

                     cables.add(localMidiCable);
                     // Removing the receiver here keeps the direct-connection pass that follows
                     // from claiming the same device.
                     receivers.remove(midiDeviceWrapper);
                 }
             }
           
             this.loadDirectConnections(directConnections, this.receivers, node);
             this.remoteDestinations = MidiOutManager.loadRemoteDestinations(remoteDestinations, node);
             this.loadMidiConnections(node);
         }
         
         // This runs even when node is null. A missing default-DGM element leaves dgnNode null,
         // and the NullPointerException this causes is swallowed by the catch, so the default
         // stays as it was.
         Node dgnNode = XmlUtil.getChild (node, DEFAULT_DGM_TAG);

         try
         {
             MidiDeviceConnection dgmConn =
                           this.findConnectionByName(dgnNode.getTextContent());
             if (dgmConn != null)
             {
                 this.defaultConnection = dgmConn;
                 return;
             }
         }
         catch (Exception ignore)
         {
         }
     }

    /**
     * Restores the default by looking up the describe() text that writeTo saved under default-DGM.
     * A missing element or an unmatched text leaves the current default unchanged, because the
     * null lookup result is ignored and any exception is caught.
     */
    private void loadDefaultConnection (Node parentNode)
    {
        Node dgnNode = XmlUtil.getChild (parentNode, DEFAULT_DGM_TAG);

        try
         {
             MidiDeviceConnection dgmConn =
                           this.findConnectionByName(dgnNode.getTextContent());
             if (dgmConn != null)
             {
                 this.defaultConnection = dgmConn;
                 return;
             }
         }
         catch (Exception ignore)
         {
         }
     }

     /**
      * list receives the new DirectConnection objects and list1 is the free-receiver pool they are
      * drawn from. Each saved entry claims the first free receiver with exactly its device name.
      */
     private static void loadDirectConnections(List list, List list1,
    		                                         Node node)
     {
         Node directConnectionsNode = XmlUtil.getChild(node, DIRECT_CONNECTIONS_TAG);
         if (directConnectionsNode != null)
         {
             List conns = XmlUtil.getChildren(directConnectionsNode,
                                             "direct-connection");

             for (Iterator it = conns.iterator(); it.hasNext();)
             {
                 Node directConnection = (Node) it.next();
                 Node midiDeviceNode =
                               XmlUtil.getChild(directConnection, "midi-device");
                 String midiDeviceName = midiDeviceNode.getTextContent();
                 boolean match = false;
                 MidiDeviceWrapper midiDeviceWrapper = null;
                 Iterator receiver = list1.iterator();
                 while (receiver.hasNext())
                 {
                     midiDeviceWrapper =
                                   (MidiDeviceWrapper) receiver.next();
                     if (midiDeviceWrapper.getDeviceInfo().getName().
                                                             equals(midiDeviceName))
                     {
                         match = true;
                         break;
                     }
                 }
                 // No free receiver carries this name, either because the device is absent or
                 // because an earlier entry in this pass already took it.
                 if (!match)
                     continue;
                 try
                 {
                     DirectConnection localDirectConnection =
                                   new DirectConnection(midiDeviceWrapper.device,
                                          directConnection);

                     list.add(localDirectConnection);
                     // The receiver is removed only after the DirectConnection has been built and
                     // added. If the constructor throws, the device stays free and only a message
                     // is printed.
                     list1.remove(midiDeviceWrapper);
                 }
                 catch (Exception e)
                 {
                     System.out.println(
                             "Could not create direct connenction");
                 }
             }
         }
     }

     /**
      * Does the same as the direct-connection loader, but builds MidiCable objects from each
      * midi-cable element. Entries that match no free receiver by name are skipped, and each match
      * is taken out of list1.
      */
     private static void loadCables(List list, List list1, Node node)
     {
         List midiCables;
         Iterator iterator;
         assert list != null && list1 != null;
         Node midiCablesNode = XmlUtil.getChild(node, MIDI_CABLES_TAG);
         if (midiCablesNode != null)
         {
             midiCables = XmlUtil.getChildren(midiCablesNode, "midi-cable");
             for (iterator = midiCables.iterator(); iterator.hasNext();)
             {
                 Node midiCable = (Node) iterator.next();
                 Node midiDeviceNode = XmlUtil.getChild(midiCable, "midi-device");
                 String midiDeviceName = midiDeviceNode.getTextContent();
                 boolean match = false;
                 MidiDeviceWrapper midiDeviceWrapper = null;
                 Iterator iterator1 = list1.iterator();
                 while (iterator1.hasNext())
                 {
                     midiDeviceWrapper = (MidiDeviceWrapper) iterator1.next();
                     if (midiDeviceWrapper.getDeviceInfo().getName().equals(midiDeviceName))
                     {
                         match = true;
                         break;
                     }
                 }
                 if (!match)
                     continue;
                 list.add(new MidiCable(midiDeviceWrapper.device, midiCable));
                 list1.remove(midiDeviceWrapper);
             }
         }
     }

     /**
      * Writes a midi-out element whose sections appear in the order the node constructor reads
      * them. Every section element is written even when its list is empty, so a reload finds each
      * tag. Remote destinations come before connections because connections are rebuilt against
      * the destinations already loaded.
      */
     public final void writeTo(Document document, Element element)
     {
         Element midiOutEl = document.createElement (MIDI_OUT_TAG);
         element.appendChild (midiOutEl);

         Element midiCablesEl = document.createElement (MIDI_CABLES_TAG);
         midiOutEl.appendChild (midiCablesEl);

         Iterator cableIt = cables.iterator();
         while (cableIt.hasNext())
         {
             MidiCable cable = (MidiCable) cableIt.next();
             Element cableEl = document.createElement ("midi-cable");
             midiCablesEl.appendChild (cableEl);
             Element deviceEl = document.createElement ("midi-device");
             // Only the device name and delay are stored. On reload the cable is matched to a free
             // receiver by this name.
             deviceEl.setTextContent (cable.device.getDeviceInfo().getName());

             cableEl.appendChild (deviceEl);
             Element delayEl = document.createElement ("delay");
             delayEl.setTextContent (Long.toString (cable.delay));
             cableEl.appendChild (delayEl);
         }

         /*
          * Save direct connections.
          */ 
         Element directConnsEl =
                       document.createElement (DIRECT_CONNECTIONS_TAG);
         
         midiOutEl.appendChild (directConnsEl);

         Iterator it = this.directConnections.iterator ();
         while (it.hasNext ())
         {
             DirectConnection direct = (DirectConnection) it.next();
             Element directEl = document.createElement ("direct-connection");
             directConnsEl.appendChild (directEl);
             Element deviceEl = document.createElement ("midi-device");
             deviceEl.setTextContent (
                     direct.device.getDeviceInfo (). getName ());

             directEl.appendChild (deviceEl);
             Element delayEl = document.createElement ("delay");
             delayEl.setTextContent (Long.toString (direct.delay));
             directEl.appendChild (delayEl);
             Element distEl = document.createElement ("distribution-mode");
             // The distribution mode is written with toString(), so its text must be what the
             // DirectConnection XML constructor reads back.
             distEl.setTextContent (direct.distributionMode.toString());
             directEl.appendChild (distEl);
         }

         /*
          * Save other remote destinations.
          */

         Element remoteDestsEl =
                       document.createElement (REMOTE_DESTINATIONS_TAG);

         midiOutEl.appendChild (remoteDestsEl);
         it = this.remoteDestinations.iterator ();

         while (it.hasNext ())
         {
             RemoteDestination remoteDest = (RemoteDestination) it.next ();
             remoteDest.writeXml (document,
                             remoteDestsEl);
         }

         /*
          * Connections only. Will be loaded after remote destinations.
          */

         Element midiConnsEl = document.createElement (MIDI_CONNECTIONS_TAG);
         midiOutEl.appendChild (midiConnsEl);
         it = this.connections.iterator ();

         while (it.hasNext ())
         {
             MidiDeviceConnection mc = (MidiDeviceConnection) it.next();
             
             mc.appendXml (document, midiConnsEl);
         }
         
         // The default-DGM element is always appended. It stays empty when there is no default,
         // and the lookup on load then finds no connection.
         Element dgm = document.createElement (DEFAULT_DGM_TAG);
         midiOutEl.appendChild (dgm);
         if (this.defaultConnection != null)
             dgm.setTextContent (this.defaultConnection.describe ());
     }

    /**
     * Looks up the registered connection with the same description as conn. For each of the 16
     * MIDI channels active in both, it copies conn's control value onto that connection. Channels
     * active in only one of them are left alone.
     */
    private void copyChannelStates (MidiDeviceConnection conn)
    {
        MidiDeviceConnection match =
                      this.findConnectionByName (conn.describe ());

         if (match != null)
         {
             MidiDeviceConnection src = conn;

             for (int i = 0; i < 16; i ++)
             {
                 if (match.isChannelActive (i))
                 {
                     if (src.isChannelActive (i))
                     {
                         match.setControl (i, src.getControl (i));
                     }
                 }
             }
         }
     }

     /**
      * Reports whether this exact device object is referenced by a connection's endpoint, a cable,
      * a direct connection or a free receiver. Comparison is by reference, not by name.
      */
     private boolean isDeviceInUse(MidiDevice midiDevice)
     {
         Iterator it = connections.iterator();
         MidiDeviceConnection mc;

         while (it.hasNext())
         {
             mc = (MidiDeviceConnection) it.next();
             if (mc.connector.device == midiDevice)
                 return true;
         }

         it = cables.iterator();
         MidiCable midiCable;
         while (it.hasNext())
         {
             midiCable = (MidiCable) it.next();
             if (midiCable.device == midiDevice)
                 return true;
         }

         it = directConnections.iterator();
         DirectConnection directConnection;

         while (it.hasNext())
         {
             directConnection = (DirectConnection) it.next();
             if (directConnection.device == midiDevice)
                 return true;
         }

         Iterator receiverIt = receivers.iterator();
         MidiDeviceWrapper midiDeviceWrapper;

         while (receiverIt.hasNext())
         {
             midiDeviceWrapper = (MidiDeviceWrapper) receiverIt.next();
             if (midiDeviceWrapper.device == midiDevice)
                 return true;
         }
         return false;
     }
     
     /**
      * Asks Java Sound for every device and opens each one that is not open yet, so it can request
      * a Receiver. A device whose open() or getReceiver() throws MidiUnavailableException, as
      * getReceiver does for a device with no input, is skipped by the empty catch.
      */
     private List collectReceivers()
     {
         MidiDevice.Info[] midiDeviceInfos = MidiSystem.getMidiDeviceInfo();
         
         for (MidiDevice.Info info : midiDeviceInfos)
         {
             try
             {
                 MidiDevice midiDevice = MidiSystem.getMidiDevice(info);
                 
                 if (!info.getName().equals(MICROSOFT_SYNTH_NAME)
                         && !info.getName().equals(MICROSOFT_MAPPER_NAME)
                         && !info.getName().equals(JAVA_SYNTH_NAME))
                 {
                     info.getName();
                 }

                 boolean wasOpened = midiDevice.isOpen();
                 if (!wasOpened)
                     midiDevice.open();
                 Receiver receiver = midiDevice.getReceiver();

                 // The sequencer is left out by comparing Info.toString() with its name. Devices
                 // that pass are wrapped and appended to the receivers field directly.
                 if (receiver != null
                         && !info.toString().equals(REAL_TIME_SEQUENCER_NAME))
                     receivers.add(new MidiDeviceWrapper(midiDevice));
                 else if (wasOpened)
                     midiDevice.close();
             }
             catch (MidiUnavailableException midiUnavailableException)
             {
             }
         }
         return receivers;
     }

     /**
      * Reads the instrument names line by line from the given file name. A read failure prints a
      * message and yields null rather than failing construction.
      */
     private static LineFileReader loadGmInstruments(String string)
     {
         try
         {
             LineFileReader localLineFileReader = new LineFileReader(string);
             return localLineFileReader;
         }
         catch (IOException e)
         {
             System.out.println("Could not build GM instr map from " +
                                         string);
         }
         return null;
     }
    
    /**
     * Appends each remote-destination child of midiOutNode to inputDestinations and returns that
     * same list. A destination equal to one already present is not added again, so loading twice
     * does not duplicate entries. A destination whose constructor throws is dropped silently.
     * Without a remote-destinations element, the list comes back unchanged.
     */
    static List loadRemoteDestinations(List inputDestinations,
                                              Node midiOutNode)
     {
        Node remoteDestinationsNode = XmlUtil.getChild(midiOutNode,
                                                       REMOTE_DESTINATIONS_TAG);
        
        if (remoteDestinationsNode == null)
            return inputDestinations;
        
        List destinations =
                XmlUtil.getChildren(remoteDestinationsNode, REMOTE_DESTINATION_TAG);

         Iterator it = destinations.iterator();
         
         while (it.hasNext())
         {
             Node destinationNode = (Node) it.next();
             try
             {
                 RemoteDestination remoteDestination =
                               new RemoteDestination(destinationNode);
                 
                 if (! inputDestinations.contains (remoteDestination))
                     inputDestinations.add(remoteDestination);
             }
             catch (Exception ignore)
             {
             }
         }
         
         return inputDestinations;
     }

    /**
     * Builds one MidiDeviceConnection per midi-connection child. A failure drops only that entry and is
     * logged; the rest still load. addConnection adds an equal connection only once and re-sorts
     * the list.
     */
    void loadMidiConnections(Node midiOutNode)
     {
         //load midi connection objects
         if (midiOutNode != null)
         {
             Node midiConnectionsNode = XmlUtil.getChild(midiOutNode,
                                                           MIDI_CONNECTIONS_TAG);
                               
             List midiConnectionNodes =
                           XmlUtil.getChildren(midiConnectionsNode,
                 "midi-connection");

             Iterator midiConnectionNodeIt = midiConnectionNodes.iterator();

             Node midiConnectionNode;

             while (midiConnectionNodeIt.hasNext())
             {
                 midiConnectionNode = (Node) midiConnectionNodeIt.next();
                 MidiDeviceConnection midiConnection = null;
                 try
                 {
                     assert midiConnectionNode != null;
                     
                     // Passing this manager lets the connection refer to the remote destinations
                     // loaded just before it.
                     midiConnection = new MidiDeviceConnection (
                                                     midiConnectionNode, this);
                     this.addConnection (midiConnection);                   
                 }
                 catch (PitchSetException e)
                 {
                     DebugUtil.log (
                             "Caught exception: " + e.toString() +
                             "\nno connection built from node.");
                 }
                 catch (Exception e)
                 {
                     DebugUtil.log (
                             "Caught exception: " + e.toString() + 
                             "\nno connection built from node.");                     
                 }
             }
         }
     }

     /**
      * Builds a debug listing such as "Cables:\nA, B, " for two cables, with a trailing separator
      * after each entry; toString concatenates it with the other listings.
      */
     private String cablesToString()
     {
         String s = "Cables:\n";

         Iterator it = cables.iterator();

         while (it.hasNext())
         {
             s += (it.next() + ", ");
         }

         return s;
     }

     private String directsToString()
     {
         String s = "Directs:\n";

         for (DirectConnection direct : (List<DirectConnection>) this.directConnections)
         {
             s += (direct + ", ");
         }

         return s;
     }

     private String freeReceiversToString()
     {
         String str2 = "Free receivers:\n";

         Iterator it = receivers.iterator();
         MidiDeviceWrapper midiDeviceWrapper;

         while (it.hasNext())
         {
             midiDeviceWrapper = (MidiDeviceWrapper) it.next();

             str2 += midiDeviceWrapper.getDeviceInfo() + ", ";
         }

         return str2;
     }

     /**
      * Sorts the cables by their natural order and refills the same list object, so callers
      * holding the list see the new order. Arrays.sort needs MidiCable to be Comparable, or it
      * throws ClassCastException. The returned value is the field itself, not a copy.
      */
     public final List sortCables()
     {
         MidiCable[] arrayOfCables = new MidiCable[cables.size()];
         arrayOfCables = (MidiCable[]) cables.toArray(arrayOfCables);
         Arrays.sort(arrayOfCables);
         // Calling removeAll with the list itself empties it before the sorted elements are added
         // back.
         cables.removeAll(cables);
         MidiCable[] sortedCables = arrayOfCables;
         int sortedCount = sortedCables.length;

         for (int sortedIndex = 0; sortedIndex < sortedCount; ++sortedIndex)
         {
             MidiCable localMidiCable = sortedCables[sortedIndex];
             cables.add(localMidiCable);
         }

         return cables;
     }

     /**
      * A null info asks for the most recently added cable. With a null info and no cables, the
      * loop finds nothing and null is returned. Otherwise the first cable whose device name equals
      * info's name is returned.
      */
     private MidiCable findCableByDevice (MidiDevice.Info info)
     {

         if (info == null && cables.size() > 0)
             return (MidiCable)cables.get (cables.size() - 1);

         Iterator it = cables.iterator();

         MidiCable c;

         while (it.hasNext())
         {
             c = (MidiCable) it.next();
             if (c.device.getDeviceInfo().getName().equals(info.getName()))
                 return c;
         }

         return null;
     }

     /**
      * Does for direct connections what sortCables does for cables: sorts them in place by natural
      * order and returns the same list.
      */
     public final List sortDirectConnections()
     {
         DirectConnection[] arrayOfDirects =
             new DirectConnection[this.directConnections.size()];

         arrayOfDirects = (DirectConnection[]) this.directConnections.toArray(arrayOfDirects);

         Arrays.sort(arrayOfDirects);
         this.directConnections.removeAll(this.directConnections);

         DirectConnection[] sortedDirects = arrayOfDirects;
         int sortedCount = sortedDirects.length;

         for (int sortedIndex = 0; sortedIndex < sortedCount; ++sortedIndex)
         {
             DirectConnection dc = sortedDirects[sortedIndex];
             this.directConnections.add(dc);
         }

         return this.directConnections;
     }

    /**
     * MidiDevice.Info.equals is reference equality, so this finds only a direct connection whose
     * device reports the very same Info object, unlike the name-based lookups.
     */
    private DirectConnection findDirectByDeviceInfo (MidiDevice.Info info)
     {

         Iterator it = this.directConnections.iterator();

         DirectConnection d;

         while (it.hasNext())
         {
             d = (DirectConnection) it.next();

             if (d.device.getDeviceInfo().equals(info))
                 return d;
         }

         return null;
     }
 
    /**
     * Returns the live pool, so changes a caller makes to it affect which devices later loads can
     * claim.
     */
    public final List getFreeReceivers()
     {
         return receivers;
     }

     /**
      * Returns the first remote destination whose name equals the argument, or null.
      */
     private RemoteDestination findRemoteDestinationByName(String name)
     {
         Iterator remoteDestinationIt = remoteDestinations.iterator();

         while (remoteDestinationIt.hasNext())
         {
             RemoteDestination currRemote =
                           (RemoteDestination) remoteDestinationIt.next();

             if (currRemote.name.equals(name))
                 return currRemote;
         }
         return null;
     }
     
 public final List getRemoteDestinations()
 {
	 return this.remoteDestinations;
 }
 
 /**
  * Returns a fresh array, so later changes to the list do not show in it.
  */
 public final RemoteDestination[] getRemoteDestinationArray()
 {
     return (RemoteDestination[]) remoteDestinations.
                                       toArray(new RemoteDestination[
                                                        remoteDestinations.size()]);                      
 }

 /**
  * Matches on describe() text, the same text writeTo saves as the default. This makes it the
  * lookup used when restoring the default and when copying channel states.
  */
 public final MidiDeviceConnection findConnectionByName(String name)
 {
     MidiDeviceConnection mc;
     
     for (Iterator it = connections.iterator(); it.hasNext();)
     {
         mc = (MidiDeviceConnection) it.next();
         if (mc.describe().equals(name)) 
             return mc;
     }
     return null;
 }

 public final MidiDeviceConnection getDefaultConnection()
 {
     return this.defaultConnection;
 }
 
 /**
  * Listeners are told even when conn equals the current default, and each receives the new value.
  */
 public final void setDefaultConnection (MidiDeviceConnection conn)
 {
     this.defaultConnection = conn;
     if (this.listeners != null)
     {
         for (ConnectionListener listener : (List<ConnectionListener>) this.listeners)
         {
             listener.connectionChanged (this.defaultConnection);
         }
     }
 }
 
 /**
  * Sends the current default to every listener, the same notification setDefaultConnection gives
  * after a change.
  */
 private void notifyListeners ()
 {
     if (this.listeners == null)
         return;
     
     for (ConnectionListener listener : (List<ConnectionListener>) this.listeners)
     {
         listener.connectionChanged (this.defaultConnection);
     }
 }

 /**
  * Returns the first remote destination with exactly this name, or null.
  */
 public final RemoteDestination findRemoteDestination(String destinationName)
 {
     Iterator it = this.remoteDestinations.iterator();

     RemoteDestination d;

     while (it.hasNext())
     {
         d = (RemoteDestination) it.next();
         if (d.name.equals (destinationName))
             return d;
     }

     return null;
 }

 private String remoteDestinationsToString()
 {
     String str = "";

     Iterator dit = remoteDestinations.iterator();

     RemoteDestination dest;

     while (dit.hasNext())
     {
         dest = (RemoteDestination) dit.next();
         str += dest.toString() + "\n";
     }

     return str;
 }

 /**
  * Removes the first destination that equals the argument. Connections that refer to it are not
  * touched here.
  */
 public final void removeRemoteDestination(RemoteDestination remote)
 {
     this.remoteDestinations.remove(remote);
 }

 /**
  * For each name in priority order, every free receiver with exactly that name becomes a
  * DirectConnection. The new direct connection is wrapped in a MidiDeviceConnection with the
  * instrument map enabled and appended to connections.
  */
 private void connectNamedDevices(List names)
 {
     List usedReceivers = new ArrayList();

     for (Iterator namesIterator = names.iterator();
                 namesIterator.hasNext();)
     {
         String name = (String) namesIterator.next();
         MidiDeviceWrapper localManager;
         MidiDevice.Info localInfo;
         for (Iterator it = receivers.iterator();
                     it.hasNext();)
         {
             localManager = (MidiDeviceWrapper) it.next();
             MidiDevice localDevice = localManager.device;
             localInfo = localDevice.getDeviceInfo();
             if (!localInfo.getName().equals(name))
                 continue;

             DirectConnection localDirectConnection =
                                   new DirectConnection(localDevice);

             // Skips a device when an equal DirectConnection is already registered, so neither a
             // second connection nor a claim on the receiver is made for it.
             if (!this.directConnections.contains(localDirectConnection))
             {
                 this.directConnections.add(localDirectConnection);
                 usedReceivers.add(localManager);
                 MidiDeviceConnection localMidiConnection =
                               new MidiDeviceConnection (localDirectConnection, this);

                 localMidiConnection.setInstrMapEnabled(true);
                 this.connections.add(localMidiConnection);
             }
         }
     }
     // Claimed receivers are removed only after the loops, because removing from receivers while
     // iterating it would throw ConcurrentModificationException.
     receivers.removeAll(usedReceivers);
 }

 /**
  * Silences every open connection with allChannelsOff. Connections that are not open are only
  * reported on the console.
  */
 public final void allNotesOff()
 {
     DebugUtil.log ("MidiConnection, allConnectionsAllNotesOff, top");

     for (MidiDeviceConnection conn : (List<MidiDeviceConnection>) this.connections)
     {
         if (conn.isOpen ())
         {
             System.out.println (
                             "Calling alNotesOff on " + conn);

             conn.allChannelsOff ();
         }
         else
         {
             System.out.println (
                             "MidiOutmanager.allNotes off, not open: " +
                                     conn);
         }
     }

     DebugUtil.log ("MidiConnection, allConnectionsAllNotesOff, top");
 }

 /**
  * Closes the device behind each open connection. The optional dialog shows progress before and
  * after each one and can be null.
  */
 public final void closeAll (ProgressMonitorDialog dialog)
 {
     if (dialog != null)
         dialog.setMessage("MidiOutManager.closeAll, after allNotesOff");

     for (MidiDeviceConnection mc : (List<MidiDeviceConnection>) this.connections)
     {
         if (dialog != null)
             dialog.setMessage("Trying to close " + mc + "...");

         if (mc.isOpen ())
             mc.connector.device.close ();

         if (dialog != null)
             dialog.setMessage(" ...done closing " + mc);
     }
 }

 private String connectionsToString()
 {
     String str = "";

     for (MidiDeviceConnection mc : (List<MidiDeviceConnection>) connections)
     {
         str += mc.toString () + "\n";
     }

     return str;
 }
 
 /**
  * Removes the first connection whose endpoint device reports the same Info object as the direct
  * connection's device, then drops the direct connection itself. The device is not returned to the
  * free receivers here.
  */
 public final void removeDirectConnection (DirectConnection direct)
 {
     MidiDeviceConnection mc, active;

     mc = active = null;

     MidiDevice.Info info = direct.device.getDeviceInfo ();

     for (Iterator cit = connections.iterator(); cit.hasNext();)
     {
         mc = (MidiDeviceConnection) cit.next ();
         Endpoint endPoint = mc.connector;
         if (endPoint.device.getDeviceInfo().equals (info))
         {
             active = mc;
             break;
         }
     }

     if (active != null)
     {
         connections.remove (active);
     }

     directConnections.remove (direct);
 }

 /**
  * Uses isSameConnection instead of equals, so the result depends on that method's notion of
  * sameness, and each candidate is logged.
  */
 private boolean isRegistered (MidiDeviceConnection conn)
 {
     DebugUtil.log ("isRegistered.top");

     Iterator cit = connections.iterator();

     MidiDeviceConnection mt;

     while (cit.hasNext())
     {
         mt = (MidiDeviceConnection) cit.next ();
         DebugUtil.log ("mt: " + mt);
         if (mt.isSameConnection (conn))
             return true;
     }

     return false;
 }

 /**
  * Detaches the connection from every remote destination's list before removing it from this
  * manager, so no destination keeps pointing at it.
  */
 public final void removeConnection(MidiDeviceConnection connection)
 {
     for (RemoteDestination remote : (List<RemoteDestination>) this.remoteDestinations)
     {
         remote.destinations.remove (connection);
     }

     connections.remove (connection);
 }

 public final List getConnections()
 {
     return connections;
 }

 /**
  * Opens every system device and keeps the Info of each that returns a Receiver. Devices that
  * throw are left out. Unlike collectReceivers, it does not filter out the sequencer, does not
  * close what it opened, and does not change this manager's lists.
  */
 public static MidiDevice.Info[] getAvailableDeviceInfos()
 {
     MidiDevice.Info[] deviceInfos = MidiSystem.getMidiDeviceInfo();
     List infoList = new ArrayList();
     MidiDevice midiDevice;
     Receiver trialReceiver;

     for (MidiDevice.Info info : deviceInfos)
     {
         try
         {
             midiDevice =  MidiSystem.getMidiDevice (info);

             midiDevice.open ();

             trialReceiver = midiDevice.getReceiver();

             if (null != trialReceiver)
                 infoList.add (info);
         }
         catch (Exception ignore)
         {
         }
     }

     return (MidiDevice.Info[])
                   infoList.toArray
                   (new MidiDevice.Info[infoList.size ()]);
 }

 private boolean hasConnectionNamed (String name)
 {
     MidiDeviceConnection found = this.findConnectionByName (name);

     if (found != null)
         return true;

     return false;
 }

 /**
  * Shows the free receivers, cables and direct connections, plus the default when one is set,
  * wrapped in braces. Connections and remote destinations are not included.
  */
 @Override
 public String toString()
 {
     String s = freeReceiversToString() + cablesToString() +
     directsToString();

     if (this.defaultConnection != null)
         s += ("\ndefGMConnection:\n" + this.defaultConnection);

     s = "{" + s + "}";

     return s;
 }

 /**
  * Builds a fresh manager and sends note-on messages (MIDI status 144, channel 0, velocity 120) to
  * its default connection's receiver. The pitches run from 30 to 98 in steps of 4, which is 18
  * notes, each with timestamp 100000 microseconds.
  */
 private static void sendTestNotes() throws InvalidMidiDataException
 {
     MidiOutManager man = new MidiOutManager();
     System.out.println("Build mom:\n" + man);

     new ShortMessage (144, 0, 60, 120);
     Receiver r = man.defaultConnection.getReceiver();

     ShortMessage pitch = null;

     List messages = new ArrayList();

     for (int i = 30; i < 100; i += 4)
     {
         pitch = new ShortMessage (144, 0, i, 120);
         messages.add (pitch);
     }

     Iterator mit = messages.iterator();
     ShortMessage message = null;

     while (mit.hasNext())
     {
         message = (ShortMessage) mit.next();
         r.send (message, 100000);
     }
 }

 /**
  * True when some connection both targets a remote destination equal to dest and uses exactly this
  * bus name. Connections missing either value are skipped, so a null dest or bus never matches.
  */
 public final boolean hasConnection (RemoteDestination dest, String bus)
 {
     for (Iterator it = this.connections.iterator (); it.hasNext ();)
     {
         MidiDeviceConnection mc = (MidiDeviceConnection) it.next ();

         RemoteDestination remote = mc.destination;

         String connectionBus = mc.bus;

         if (remote == null || connectionBus == null)
             continue;

         if (remote.equals (dest) && connectionBus.equals (bus))
         {
             return true;
         }
     }

     return false;
 }

 /**
  * Equal connections are added once. The list is re-sorted on every call, so additions made here
  * leave connections in MidiDeviceConnection's natural order.
  */
 public final void addConnection (MidiDeviceConnection connection)
 {
     if (!this.connections.contains (connection))
         this.connections.add (connection);

     Collections.sort (this.connections);
 }

 /**
  * Appends without the duplicate check that loadRemoteDestinations applies.
  */
 public final void addRemoteDestination(RemoteDestination destination)
 {
     remoteDestinations.add(destination);
 }

 public final void addListener (ConnectionListener listener)
 {
     if (this.listeners == null)
         this.listeners = new ArrayList();

     this.listeners.add(listener);
 }

 /**
  * Compares the connector by reference, so only connections using this very cable object count.
  */
 private boolean hasCable(MidiCable cable)
 {
     MidiDeviceConnection midiConnection;

     for (Iterator it = connections.iterator();
                 it.hasNext();)
     {
         midiConnection = (MidiDeviceConnection) it.next();
         if (midiConnection.connector == cable)
             return true;
     }
     return false;
 }

 /**
  * Clears the connector of every connection that uses this cable; the cable itself stays in the
  * cable list. findConnectionByDeviceName skips such connections.
  */
 public final void detachCable(MidiCable cable)
 {
     MidiDeviceConnection midiConnection;

     for (Iterator it = connections.iterator();
                 it.hasNext();)
     {
         midiConnection = (MidiDeviceConnection)it.next();
         if (midiConnection.connector == cable)
             midiConnection.connector = null;
     }
 }

 /**
  * Returns the first direct connection whose device name equals deviceName, or null.
  */
 public final DirectConnection findDirectByDeviceName(String deviceName)
 {
     assert this.directConnections != null;

     Iterator it = this.directConnections.iterator();
     DirectConnection directConnection;

     while (it.hasNext())
     {
         directConnection = (DirectConnection) it.next();
         if (directConnection.device.getDeviceInfo().getName().equals(deviceName))
             return directConnection;

     }

     return null;
 }

 /**
  * First requires a system device with exactly this name to exist. Without one, null is returned
  * even if a cable with that name is held. Otherwise the first cable whose device has the same
  * name is returned.
  */
 public final Endpoint findCableForDeviceName(String deviceName)
 {

     MidiDevice.Info[] deviceInfos = MidiSystem.getMidiDeviceInfo();
     MidiDevice.Info[] arrayOfDeviceInfos = deviceInfos;
     int count = deviceInfos.length;

     for (int i = 0; i < count; ++i)
     {
         MidiDevice.Info deviceInfo = arrayOfDeviceInfos[i];
         if (deviceInfo.getName().equals(deviceName))
         {
             MidiDevice.Info info = deviceInfo;

             if (info == null && this.cables.size() > 0)
                 return (MidiCable) this.cables.get(this.cables.size() - 1);

             Iterator it = this.cables.iterator();

             MidiCable c;

             while (it.hasNext())
             {
                 c = (MidiCable) it.next();
                 if (c.device.getDeviceInfo().getName().equals(info.getName()))
                     return c;
             }

             return null;
         }
     }

     return null;
 }

 /**
  * Returns the instrument name on line bank of the instrument file, zero-based. For a file of 128
  * lines, 0 gives the first line, and 128 or any negative value gives null. Null is also returned
  * when the file could not be loaded.
  */
 public final String getGmInstrumentName (int bank)
 {
     if (this.gmInstruments != null)
     {
         if (bank >= 0 && bank < this.gmInstruments.lines.size())
         {
             return this.gmInstruments.getLine (bank);
         }
     }

     return null;
 }

 /**
  * Empties the listener list that ChannelManager keeps for each connection's distributor. The
  * connections themselves stay registered.
  */
 public final void clearNoteLists()
 {
     MidiDeviceConnection mc;
     List listenersList;

     for (Iterator it = connections.iterator(); it.hasNext();)
     {
         mc = (MidiDeviceConnection) it.next();

         listenersList = ChannelManager.getListeners (mc.distributor);

         listenersList.clear ();
     }
 }

 /**
  * Checks by reference, unlike addConnection, whose contains check uses equals.
  */
 public final boolean containsConnection (MidiDeviceConnection conn)
 {
     for (Iterator it = connections.iterator(); it.hasNext ();)
     {
         MidiDeviceConnection mc = (MidiDeviceConnection) it.next ();

         if (mc == conn)
             return true;
     }
     return false;
 }

 /**
  * Each distributor's channels holds one receiver list per channel. Every one of those lists is
  * emptied, which leaves all connections with no receivers.
  */
 public final void clearAllReceivers()
 {
     for (Iterator it = connections.iterator(); it.hasNext();)
     {
         MidiDeviceConnection connection = (MidiDeviceConnection) it.next();
         ChannelManager distributor = connection.distributor;

         List receiverList;

         for (Iterator cit = distributor.channels.iterator (); cit.hasNext ();)
         {
             receiverList = (List) cit.next ();
             receiverList.clear ();
         }
     }
 }

 /**
  * Sorts the cable list in place as a side effect, then returns the cables that no connection
  * uses, comparing by reference with getCable(). The result is a new list in sorted order.
  */
 public final List getFreeCables ()
 {
     List freeCables = new ArrayList();

     for (MidiCable cable : (List<MidiCable>) this.sortCables ())
     {
         boolean hasCable = false;

         for (Iterator mcit = this.connections.iterator(); mcit.hasNext();)
         {
             MidiDeviceConnection connection = (MidiDeviceConnection) mcit.next();

             if (cable == connection.getCable ())
             {
                 hasCable = true;

                 break;
             }
         }

         if (hasCable == false)
             freeCables.add (cable);
     }

     System.out.println ("free cables size: " + freeCables.size ());

     return freeCables;
 }

 /**
  * Merges only remote destinations and connections from the midi-out child of parentNode. Cables,
  * direct connections and the default are left unchanged.
  */
 public final void loadMidiOut (Node parentNode)
 {
     Node midiOutNode = XmlUtil.getChild (parentNode, MIDI_OUT_TAG);
     
     if (midiOutNode != null)
     {
         // Loading into a fresh list and merging afterwards means only destinations not already
         // equal to an existing one are added.
         List addedRemotes =
                 MidiOutManager.loadRemoteDestinations (
                         new ArrayList (), midiOutNode);
             
         RemoteDestination r;
         
         for (Iterator it = addedRemotes.iterator ();
                                       it.hasNext ();)
         {
             r = (RemoteDestination) it.next ();
             
             if (! this.remoteDestinations.contains (r))
                 this.remoteDestinations.add (r);
         }
         
         this.loadMidiConnections (midiOutNode);
     }        
 }
 
 /**
  * Writes the same midi-out layout as writeTo but only the parts in use. It includes a remote
  * destination only when it has at least one connection, and a connection only when some channel
  * of its distributor has at least one receiver. Cables, direct connections and the default are
  * not written.
  */
 public final void writeConnectionsTo (Document doc,
        Element parent)
 {
     Element midiOutEl = doc.createElement (MIDI_OUT_TAG);
     parent.appendChild (midiOutEl);

     Element remoteDestsEl =
             doc.createElement (REMOTE_DESTINATIONS_TAG);

     midiOutEl.appendChild (remoteDestsEl);
     Iterator it = this.remoteDestinations.iterator ();

     while (it.hasNext ())
     {
         RemoteDestination remoteDest = (RemoteDestination) it.next ();
         MidiDeviceConnection[] conns = remoteDest.getDestinations ();
         if (conns != null && conns.length > 0)
             remoteDest.writeXml (doc,
                     remoteDestsEl);
     }

     Element midiConnsEl = doc.createElement (MIDI_CONNECTIONS_TAG);
     midiOutEl.appendChild (midiConnsEl);
     it = this.connections.iterator ();
     
     Iterator lit;
     boolean hasReceivers;
     List receiverList;

     while (it.hasNext ())
     {
         MidiDeviceConnection mc = (MidiDeviceConnection) it.next();

         hasReceivers = false;
         
         // The loop condition stops at the first non-empty channel list, since one is enough to
         // keep the connection.
         for (lit = mc.distributor.channels.iterator ();
                 lit.hasNext () && hasReceivers == false;)
         {
             receiverList = (List) lit.next ();
             if (receiverList.size () > 0)
                 hasReceivers = true;
         }

         if (hasReceivers)
             mc.appendXml (doc, midiConnsEl);
     }        
 }
 
 /**
  * Empties the listener list but keeps it, so listeners added later go into the same list object.
  */
 public final void clearListeners ()
 {
     if (this.listeners != null)
        this.listeners.clear ();
 }
}
