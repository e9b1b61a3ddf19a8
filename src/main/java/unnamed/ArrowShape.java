package unnamed;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;

/**
An arrow head drawn on top of the shape drawn by the
superclass, pointing along the heading.
*/
public abstract class ArrowShape
extends Turtle {

	/**
	 * Each side of the head is PI/8 (22.5 degrees) off the heading, so the two base corners are 45
	 * degrees apart.
	 */
	private static double halfSpread = Math.PI / 8.0;
	private int halfSize;
	private int leftX, leftY, rightX, rightY;
	public Point tip = new Point(0, 0);

	public ArrowShape(
			PlanePoint origin,
			int headSize, double theta,
			Color color) {

		super(origin, headSize, theta, color);
		halfSize = headSize / 2;
		// This runs from the constructor. It is final so a subclass override cannot run before the
		// subclass fields are set.
		updatePoints();
	}

	// Called within the constructor
	public final void updatePoints() {
		// Compute the vertices of the arrow head
		int tipX = (int)(center.x + Math.cos(heading)
		        * (radius + halfSize));
		// The tip lies halfSize past the base corners. With size 10 and halfSize 5, the corners
		// are 10 from origin and the tip is 15.
		int tipY = (int)(center.y + Math.sin(heading)
		        * (radius + halfSize));
		// The tip is stored in tip. getPosition hands out this same Point, so callers see it
		// move when the points are recomputed.
		tip.setLocation(tipX, tipY);

		leftX = (int)(center.x + Math.cos(heading -
		        halfSpread) * radius);
		leftY = (int)(center.y + Math.sin(heading -
		        halfSpread) * radius);

		rightX = (int)(center.x + Math.cos(heading +
		        halfSpread) * radius);
		rightY = (int)(center.y + Math.sin(heading +
		        halfSpread) * radius);
	}

	@Override
	public void draw(Graphics2D graphics) {
		// Draw the base shape first
		super.draw(graphics);

		Polygon polygon = new Polygon();

		// Add the points that make up the arrow head
		// to draw it
		polygon.addPoint(tip.x, tip.y);
		polygon.addPoint(leftX, leftY);
		polygon.addPoint(rightX, rightY);

		graphics.drawPolygon(polygon);
		graphics.fillPolygon(polygon);
	}

	public final Point getPosition() {
		return tip;
	}
}
