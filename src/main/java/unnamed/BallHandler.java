package unnamed;

/**
 * Receives a tonality together with a chord.
 */
public interface BallHandler {
	
	/**
	 * The chord argument is a ScaleChord, whatever its parameter name says.
	 */
	void handle(ModalTonality tonality, ScaleChord chordTemplate);
}
