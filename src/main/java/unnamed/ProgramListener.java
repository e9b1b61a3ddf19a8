/*
 * Callback given the connection and channel whose program changed.
 */
package unnamed;

public interface ProgramListener
{
    void programChanged(MidiDeviceConnection connection_, int channel_);
}
