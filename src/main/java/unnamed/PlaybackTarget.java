/*
 * Contract for a playback destination that has a name, a position in MIDI ticks that can be read
 * and set, a settings object and an attached session.
 */
package unnamed;

public interface PlaybackTarget {

public abstract void
setPosition(long positionInMidiTicks) ;

public abstract void
setSession(ConnectorType session) ;

public abstract ConnectorType
getSession() ;

public abstract DeviceType
getSettings() ;

public abstract long
getPosition() ;

public abstract String getName();

}
