package unnamed;

/**
 * Receives a tonality together with a chord.
 */
public interface BallHandler {
	
	/**
	 * The chord argument is a ScaleChord, whatever its parameter name says.
	 */
	void handle(Tonality3 tonality, ScaleChord chordTemplate);
}
