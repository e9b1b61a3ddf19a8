/*
 * Mutable 2D point that holds double coordinates plus integer cell coordinates, which setLocation
 * keeps equal to the rounded doubles. It offers squared and true distances, distance to a line,
 * and a radius test.
 */
package unnamed;

import java.awt.Point;

public final class PlanePoint implements PointLike {

	public PlanePoint(PlanePoint p) {
		this(p.x, p.y);
	}

	public PlanePoint(double x, double y) {
		setLocation(x, y);
	}

	public PlanePoint() {
		this(0.0D, 0.0D);
	}

	public PlanePoint(Point point) {
		this(point.getX(), point.getY());
	}

	@Override
	@SuppressWarnings("boxing")
    public final String toString() {
		return "PPoint (" + x + ", " + y + ")";
	}

	@Override
	public final double getX() {
		return x;
	}

	@Override
	public final double getY() {
		return y;
	}

	@Override
	public final void setLocation(double x, double y) {
		this.x = x;
		this.y = y;
		// Math.round rounds halves upward, so 2.5 gives cell 3 and -2.5 gives cell -2.
		cellX = (int) Math.round(this.x);
		cellY = (int) Math.round(this.y);
	}

	public final void setCellLocation(int x, int y) {
		this.x = x;
		this.y = y;
		cellX = x;
		cellY = y;
	}

	/** Returns the squared distance to the given point. */
	@Override
	public final double distanceTo(PointLike p) {
		return squaredDistanceTo(p.getX(), p.getY());
	}

	public final double squaredDistanceTo(double x, double y) {
		double dx = this.x - x;
		double dy = this.y - y;
		return dx * dx + dy * dy;
	}

	public final int distanceToLine(double xa, double ya, double xb, double yb) {
		// Perpendicular distance from this point to the infinite line through A and B, by the
		// cross-product formula; if A equals B the division is 0/0, and Math.round turns the NaN
		// into 0.
		double numerator = Math.abs((yb - ya) * x - (xb - xa) * y + xb * ya - yb * xa);
		double denominator = Math.sqrt((yb - ya) * (yb - ya) + (xb - xa) * (xb - xa));
		double d = numerator / denominator;
		return (int) Math.round(d);
	}

	public final int getCellX() {
		return cellX;
	}

	public final int getCellY() {
		return cellY;
	}

	public final boolean isNear(double x, double y, double radius) {
		double dx;
		// Each axis is tested first, so a far point is rejected before any multiplication.
		if (Math.abs(dx = this.x - x) > radius)
			return false;
		double dy;
		if (Math.abs(dy = this.y - y) > radius) {
			return false;
		} else {
			// The comparison is strict, so a point exactly on the circle is not near; for example
			// dx 3, dy 4 and radius 5 give 25 < 25, which is false.
			boolean near = dx * dx + dy * dy < radius * radius;
			return near;
		}
	}

	public final boolean isNearPoint(PlanePoint p, double radius) {
		return isNear(p.x, p.y, radius);
	}

	public final double distanceToPoint(PlanePoint p) {
		double sqDist = distanceTo(p);
		return Math.sqrt(sqDist);
	}

	public final void setLocationFrom(PlanePoint p) {
		setLocation(p.x, p.y);
	}

	/**
	 * Unlike distanceTo(PointLike), this overload returns the true distance, not its square.
	 */
	public final double distanceTo(int x, int y) {
		return Math.sqrt(squaredDistanceTo(x, y));
	}

	public final void copyFrom(PlanePoint p) {
		this.x = p.x;
		this.y = p.y;
		cellX = p.cellX;
		cellY = p.cellY;
	}

	public final boolean samePosition(PlanePoint p) {
		// Only the exact double coordinates are compared; the cell fields are not checked.
		return x == p.x && y == p.y;
	}

	public double x;
	public double y;
	public int cellY;
	public int cellX;
}
