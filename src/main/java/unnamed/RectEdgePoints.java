package unnamed;

import java.awt.Rectangle;

/**
 * The intersections of a number of lines passing through the center of a
 * rectangle and the edge of this rectangle.
 * 
 */
public class RectEdgePoints {

	public PlanePoint[] points;

	/**
	 * The distance in angle, in radians, between the points of known angles.
	 */
	private double angleStep;

	/**
	 * A quarter turn in radians. It is added to the angle when computing the
	 * <code>x</code> coordinate of points on the top and bottom edges of the
	 * rectangle.
	 */

	private double angleOffset;

	/**
	 * The positive value of the maximum angle. Angles beyond +/- maximum angle
	 * are normalized.
	 */
	private double maxAngle;
	private double centerX;
	private double centerY;
	private double halfWidth;
	private double halfHeight;
	private double topLeftAngle;
	private double topRightAngle;
	private double bottomLeftAngle;
	private double bottomRightAngle;
	private double left;
	private double top;
	private double width;
	private double height;

	/**
	 * 
	 * @param rect
	 *            The rectangle this object refers to.
	 * @param n
	 *            The number of points to compute
	 * @param start
	 *            The initial angle in radians
	 */
	public RectEdgePoints(Rectangle rect, int n, double start) {
		// A negative n throws NegativeArraySizeException here; n = 0 yields no points.
		points = new PlanePoint[n];
		angleOffset = Math.PI / 2;
		maxAngle = Math.PI;
		this.centerX = rect.getCenterX();
		this.centerY = rect.getCenterY();
		left = rect.getX();
		top = rect.getY();
		width = rect.getWidth();
		height = rect.getHeight();
		halfWidth = width / 2.0;
		halfHeight = height / 2.0;
		// Corner angles use screen coordinates, where y grows downward. For a 100x100 rectangle at
		// the origin they are -3π/4 top left, -π/4 top right, 3π/4 bottom left and π/4 bottom
		// right.
		topLeftAngle = Math.atan2(top - centerY, left - centerX);
		topRightAngle = Math.atan2(top - centerY, left + width - centerX);
		bottomLeftAngle = Math.atan2(top + height - centerY, left - centerX);
		bottomRightAngle = Math.atan2(top + height - centerY, left + width
				- centerX);
		// With n = 4 the step is π/2, so the points lie a quarter turn apart from start.
		angleStep = 2.0 * Math.PI / n;
		for (int i = 0; i < n; i++) {
			points[i] = computePoint(start, i);
		}
	}

	/**
	 * Finds the intersection of the line going through the rect center and
	 * forming the angle <code>angle + index * angleStep</code> with a parallel
	 * of the x-axis.
	 * 
	 * @param angle
	 *            the initial angle in radians
	 * @param index
	 *            the number of angle steps added to the initial angle
	 * @return a point representing the intersection.
	 */

	private PlanePoint computePoint(double angle, int index) {
		double a = AngleUtil.normalize(angle + index * angleStep);
		assert -maxAngle <= a && a <= maxAngle;
		final PlanePoint point;
		// The corner angles split [-π, π] into four edge ranges. The left edge's range wraps
		// around ±π, hence the or.
		if (a <= topLeftAngle || a >= bottomLeftAngle) {
			// x is fixed
			point = leftPoint(a);
		} else if (a < topRightAngle) {
			// y is fixed
			point = topPoint(a);
		} else if (a < bottomRightAngle) {
			// x is fixed
			point = rightPoint(a);
		} else {
			// y is fixed
			point = bottomPoint(a);
		}
		return point;
	}

	private PlanePoint rightPoint(double a) {
		double y = halfWidth * Math.tan(a);
		return new PlanePoint(centerX + halfWidth, centerY + y);
	}

	private PlanePoint topPoint(double a) {
		// On the top edge the y offset is -halfHeight, so x = -halfHeight·cot(a), written as
		// halfHeight·tan(a + π/2).
		double x = halfHeight * Math.tan(angleOffset + a);
		return new PlanePoint(centerX + x, top);
	}

	private PlanePoint leftPoint(double a) {
		// The x offset here is -halfWidth, so the y offset is -halfWidth·tan(a). At a = π the
		// point is (left, centerY).
		double y = halfWidth * Math.tan(a);
		return new PlanePoint(left, centerY - y);
	}

	private PlanePoint bottomPoint(double a) {
		double x = halfHeight * Math.tan(angleOffset + a);
		return new PlanePoint(centerX - x, centerY + halfHeight);
	}

	public final PlanePoint getPoint(int i) {
		return points[i];
	}

}
