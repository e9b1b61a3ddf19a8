package unnamed;

/**
 * A position given by an x and a y coordinate.
 */
public interface Endpoints {

	/**
	 * Edge and Connection take the squared distance between two of these.
	 */
	double getY();

	double getX();
}
