package unnamed;

public interface PointLike
{

    public abstract void setLocation(double d, double d1);

    public abstract double distanceTo(PointLike pointlike);

    /**
     * In PlanePoint, getY2 yields x and getX2 yields y.
     */
    public abstract double getY2();

    public abstract double getX2();
}
