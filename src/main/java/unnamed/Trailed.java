/*
 * An Updatable that exposes a trail space source plus start and end values.
 */
package unnamed;

public interface Trailed extends Updatable {

	TrailSpaceSource getSpaceSource();

	double getStart();
	double getEnd();
}
