package unnamed;

/**
 * Receives a new squared distance.
 */
public interface DSqListener {

	/**
	 * Implementations store the value and then recompute the weights of their whole group.
	 */
	void setDSq(double d);
}
