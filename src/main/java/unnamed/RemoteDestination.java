/*
 * Describes a named remote playback target with a delay and a channel distribution mode, and keeps
 * the set of MidiDeviceConnections that use it. Ordering, equality and hash code all depend only
 * on the name, so two instances with the same name are interchangeable as keys. An instance is
 * built from a name or from an XML node, and writeXml writes the name, delay and mode in the form
 * the XML constructor reads. Connections are attached and detached through addDestination and
 * removeDestination, and getDestinations returns them as an array.
 */
package unnamed;

import java.util.Set;
import java.util.TreeSet;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class RemoteDestination
    implements PlaybackTarget, Comparable, ReferenceTimestamp, Timestamped
  {
    /**
     * Created during static initialization before any other instance, so it takes id 0.
     */
    public static final RemoteDestination DEFAULT_DESTINATION = new RemoteDestination("--");
    
    private static String REMOTE_PREFIX = "REMOTE_";
    private static String REMOTE_TAG = "remote-destination";
    
    private static final String NAME_TAG = "name";
    private static final String CHANNEL_DISTRIBUTION_TAG = "channel-distribution-mode";
    
    public String name;
    public long   delay;
    /**
     * Has no initializer, so it is not reset to 0 after DEFAULT_DESTINATION, declared above, has
     * taken the first id.
     */
    private static int nextId;
    private        int id = nextId ++;
    
    public ConnectorType channelDistributionMode;

    /** Connections that use this remote destination. */
    Set<MidiDeviceConnection> destinations;
    
    

    /**
     * Starts with an empty destination set, a delay of 0 and CHANNEL mode.
     */
    public RemoteDestination(String name_)
      {
        this();
        this.name = name_;
        channelDistributionMode = ConnectorType.CHANNEL;
      }
    
    private RemoteDestination()
      {
        // Being a TreeSet, this needs MidiDeviceConnection to be Comparable, or adding throws
        // ClassCastException. Duplicates are decided by compareTo, not equals.
        this.destinations = new TreeSet<MidiDeviceConnection>();
      }

    public RemoteDestination(Node xmlNode)
      {
        this();
        // The name is read without a guard and must be present; the delay and mode below are
        // optional.
        this.name = XmlUtil.getChild(xmlNode, NAME_TAG).getTextContent();

        try
          {
            // A missing or non-numeric delay is ignored and leaves the delay at 0.
            this.delay  = Long.parseLong(XmlUtil.getChild(xmlNode, "delay").getTextContent());
          }
        catch (Exception dup) { }
         
        // Set before the try so that a missing or unreadable mode leaves CHANNEL in place.
        channelDistributionMode = ConnectorType.CHANNEL;

        try {
            this.channelDistributionMode = ConnectorType.fromString(XmlUtil.getChild(xmlNode, CHANNEL_DISTRIBUTION_TAG).getTextContent());
        } catch (Exception dup) { }
      }
    
    final void addDestination(MidiDeviceConnection connection)
      {
        destinations.add(connection);
      }
    
    @Override
    public int compareTo(Object other)
      {
        final RemoteDestination me7 = (RemoteDestination) other;
        // Orders by name alone; the argument must be a RemoteDestination or a ClassCastException
        // is thrown.
        return this.name.compareTo(me7.name);
      }

    @Override
    public boolean equals(Object other)
      {
        if (other == null || !(other instanceof RemoteDestination))
          return false;
        // Equal names mean equal destinations, whatever their delay, mode or connections.
        if (this.compareTo(other) == 0)
            return true;
        return false;
      }

    @Override
    public int hashCode()
      {
        // Hashes the name only, matching equals, so equal names give equal hash codes.
        return (this.name == null) ? 0 : this.name.hashCode();
      }

    @Override
    public final ConnectorType getSession()
      {
        return this.channelDistributionMode;
      }

    @Override
    public final long getPosition()
      {
        return this.delay;
      }
    
    public final MidiDeviceConnection[] getDestinations()
      {
        // Returns a new array in the set's compareTo order; changing the array leaves the set
        // untouched.
        return this.destinations.toArray(new MidiDeviceConnection[this.destinations.size()]);
      }

    @Override
    public final String getName()
      {
        return this.name;
      }
        
    private boolean hasDestination(final MidiDeviceConnection connection)
      {
        assert (this.destinations != null) : "no list in " + name;
        return (this.destinations.contains(connection));
      }

    @Override
    public String toString()
      {
        return name;
      }

    @Override
    final public void setSession(ConnectorType value_)
      {
        this.channelDistributionMode = value_;
      }
    
    @Override
    final public void setPosition(long newDelay)
      {
        this.delay = newDelay;
      }

    public final void removeDestination(MidiDeviceConnection connection)
      {
        this.destinations.remove(connection);
      }

    public final void writeXml(Document doc, Element midiNode)
      {
        final Element thisNode = doc.createElement(REMOTE_TAG);
        midiNode.appendChild(thisNode);

        final Element nameNode = doc.createElement(NAME_TAG);
        thisNode.appendChild(nameNode);
        nameNode.setTextContent(this.name);

        final Element delayNode = doc.createElement("delay");
        delayNode.setTextContent(Long.toString(this.delay));
        thisNode.appendChild(delayNode);

        final Element rvNode = doc.createElement(CHANNEL_DISTRIBUTION_TAG);
        // Written with toString, which is the text the XML constructor passes to
        // ConnectorType.fromString when reading it back.
        rvNode.setTextContent(channelDistributionMode.toString());
        thisNode.appendChild(rvNode);
      }

    @Override
    public final DeviceType getSettings()
      {
        return DeviceType.Remote;
      }
    
    private int getId()
      {
        return this.id;
      }
    
  }
