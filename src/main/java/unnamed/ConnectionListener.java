package unnamed;

/**
 * Listener that is given a MIDI connection.
 */

public interface ConnectionListener
{
    void connectionChanged(MidiDeviceConnection connection);
}
