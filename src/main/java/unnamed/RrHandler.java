package unnamed;

/**
 * Callback for code that consumes a single MyMidiEvent.
 */
public interface RrHandler {

	public void handle(MyMidiEvent midiEvent);

}
