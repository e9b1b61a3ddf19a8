package unnamed;

/**
 *	Listener for changes in weighting of scales and chord.
 */
public interface ScalingListener {

	/**
	 * Called with the new scale weight and the new chord weight whenever the weighting changes.
	 */
	abstract public void setScaleScaling(double scaleScaling);
	abstract public void setChordScaling(double chordScaling);
}
