package unnamed;

/**
 * Listener that is given a MIDI connection.
 */

public interface ConnectionListener
{
    void connectionChanged(MidiConnection3 connection);
}
