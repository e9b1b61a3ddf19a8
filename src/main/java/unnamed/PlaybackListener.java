package unnamed;

/**
 * Zendador calls playStateChanged after play() starts the producer, and stopped after stop().
 */
public interface PlaybackListener {
	
	void playStateChanged (boolean playing);
	void stopped ();
}
