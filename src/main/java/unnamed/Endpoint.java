/*
 * Base class for MIDI endpoints: wraps a MidiDevice, gets its Receiver once at construction, and
 * holds a delay that doubles as the Timestamped position. An endpoint may belong to one
 * MidiDeviceConnection, set through setConnection and shown by toString. Endpoints are ordered by
 * device name and are equal when their device infos are equal.
 */
package unnamed;

import javax.sound.midi.MidiDevice;
import javax.sound.midi.MidiUnavailableException;
import javax.sound.midi.Receiver;

/**
 * A MIDI device with its receiver, a delay and an optional connection.
 */
public abstract class Endpoint implements Comparable, Timestamped
{
    /**
     * Shared by all endpoints; each new instance takes the current value and advances it, so ids
     * run 0, 1, 2 in creation order.
     */
    private static int nextId = 0;
    public    long delay;
    /** a number unique among the other endpoints. */
    private   int id = nextId ++;
    public    MidiDevice device;
    private   MidiDevice.Info deviceInfo;
    Receiver receiver;
    MidiDeviceConnection connection;
    
    private MidiDeviceConnection getConnection()
      {
        return connection;
      }
    
    final void setConnection(final MidiDeviceConnection connection_)
      {
        this.connection = connection_;
      }
    
    public Endpoint(MidiDevice device_)
      {
        this.device = device_;
        try
          {
            // If the device cannot supply a receiver, DebugUtil.stop is called and the receiver
            // stays null.
            this.receiver = device_.getReceiver();
          }
        catch (MidiUnavailableException err)
          {
            DebugUtil.stop();
          }
        this.delay = 0;
      }

    @Override
    public int compareTo(Object o)
      {
        // Throws ClassCastException for an argument that is not an Endpoint; the order is
        // alphabetical by device name.
        final Endpoint me = (Endpoint) o;
        return this.device.getDeviceInfo().getName().compareTo(me.device.getDeviceInfo().getName());
      }

    @Override
    public boolean equals(Object o)
      {
        if (o == null || !(o instanceof Endpoint))
          return false;
        
        final Endpoint me = (Endpoint) o;
        return this.device.getDeviceInfo().equals(me.device.getDeviceInfo());
      }


    @Override
    public final long getPosition()
    {
     return this.delay;
    }

    public final MidiDevice getDevice()
      {
        return device;
      }

    final Receiver getReceiver()
      {
        return this.receiver;
      }
    
    @Override
    public String toString()
      {
        // Shows the device name followed by either " - " or the id of the owning connection.
        return this.device.getDeviceInfo().getName() + " - " + (this.connection == null ? " - " : (" in connection " + this.connection.id));
      }
    
    @Override
    public final void setPosition(long position)
      {
        this.delay = position;
      }
    
    private int getId()
      {
        return this.id;
      }
  }
