/*
 * Represents a locally attached MIDI device as an Endpoint that also carries a distribution mode,
 * exposed through getSession and setSession, and reports itself as DeviceType.Direct. It is built
 * either with defaults (zero delay, PROGRAM mode) or from an XML node holding a delay and a
 * distribution mode. writeXml writes the device name, delay and mode under a direct-connection
 * element; the XML constructor reads only the delay and mode, as it receives the device itself.
 * Equality is decided by the identity of the device info objects.
 */
package unnamed;

import javax.sound.midi.MidiDevice;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.MidiUnavailableException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class DirectConnection extends Endpoint
    implements PlaybackTarget, ReferenceTimestamp
  {
    private static String DIRECT_PREFIX  = "DIRECT_";
    private static String ALL_DIRECTS_NAME  = "ALL_DIRECTS";
    private static String DIRECT_TAG     = "direct-connection";
    private static final String DISTRIBUTION_MODE_TAG = "distribution-mode";
    
    /**
     * Defaults to PROGRAM; the XML constructor replaces it with the value read from the node.
     */
    public ConnectorType distributionMode = ConnectorType.PROGRAM;

    public DirectConnection(MidiDevice device_)
      {
        super(device_);
        this.device = device_;
        this.delay = 0;
        this.distributionMode = ConnectorType.PROGRAM;
      }

    /**
     * Reads the delay and the distribution mode from the XML node.
     */
    public DirectConnection(MidiDevice device_, Node xmlNode)
      {
        // The superclass constructor has already set the device, fetched its receiver and set
        // delay to 0.
        super(device_);
        try 
          {
            // A missing or non-numeric delay is reported on the console and leaves the delay at 0.
            final long delay_  = Long.parseLong(XmlUtil.getChild(xmlNode, "delay").getTextContent());
            this.delay = delay_;
          }
        catch (Exception dup)
          {
            System.out.println("Exception in MDD when reading delay-node");
          }
       
        final Node distrNode    = XmlUtil.getChild(xmlNode, DISTRIBUTION_MODE_TAG);
        // Read without a guard, unlike the delay, so any failure here ends construction with an
        // exception.
        this.distributionMode = ConnectorType.fromString(distrNode.getTextContent());
      }

    @Override
    public final ConnectorType getSession()
      {
        return distributionMode;
      }

    /**
     * Prints the available MIDI devices and checks that two endpoints on the first one are equal.
     */
    private static void verifyDevices()
      {
        // Prints each device the MIDI system reports, then builds two connections from the first
        // one and asserts they are equal, which holds only if the system returns the same info
        // object both times.
        final MidiDevice.Info[] devs0 = MidiSystem.getMidiDeviceInfo();

        for (final MidiDevice.Info d : (devs0)) 
            System.out.println(d); 
       
        MidiDevice device0;
        try { 
            device0 = MidiSystem.getMidiDevice(devs0[0]);
            DirectConnection first = new DirectConnection(device0);
            
            device0 = MidiSystem.getMidiDevice(devs0[0]);
            DirectConnection second = new DirectConnection(device0);
            assert (first.equals(second));
        } catch (MidiUnavailableException e) { }
      }
    
    @Override
    public boolean equals(Object o)
      {
        if (!(o instanceof DirectConnection))
          return false;
        final DirectConnection me1 = (DirectConnection) o;
        // Compares device info with ==, so two connections are equal only when both devices return
        // the very same info object, unlike Endpoint.equals, which uses equals.
        return (me1.getDevice().getDeviceInfo() == this.device.getDeviceInfo()) ;
      }

    @Override
    final public void setSession(ConnectorType distributionMode_)
      {
        this.distributionMode = distributionMode_;
      }

    /**
     * Writes the device name, delay and distribution mode as a child of the given node.
     */
    public final void writeXml(Document doc, Element xmlNode) 
      {
        final Element me2        = doc.createElement(DIRECT_TAG);
        xmlNode.appendChild(me2);

        final Element midiNode     = doc.createElement("midi-device");
        // Written so a reader can find the device again by name; nothing in this class reads it
        // back.
        midiNode.setTextContent(this.getDevice().getDeviceInfo().getName());
        me2.appendChild(midiNode);

        final Element delayNode    = doc.createElement("delay");
        delayNode.setTextContent(Long.toString(this.delay));
        me2.appendChild(delayNode);

        final Element distrNode    = doc.createElement(DISTRIBUTION_MODE_TAG);
        distrNode.setTextContent(distributionMode.toString());
        me2.appendChild(distrNode);
      }

    @Override
    public final DeviceType getSettings()
      {
        return DeviceType.Direct;
      }

    @Override
    public final String getName()
      {
        return this.getDevice().getDeviceInfo().getName();
      }

    private String describe()
      {
        return this.toString();
      }

}
