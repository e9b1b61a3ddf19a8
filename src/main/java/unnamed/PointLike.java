/*
 * Declares a movable point with real coordinates and a distance measure.
 */
package unnamed;

public interface PointLike
{

    public abstract void setLocation(double d, double d1);

    /**
     * PlanePoint returns the squared distance here, not the distance.
     */
    public abstract double distanceTo(PointLike pointlike);

    public abstract double getX();

    public abstract double getY();
}
