/*
 * Models a circular handle on a plane with a center point, an integer radius and a color. Hit
 * tests pass to the center's isNear, using either the handle's own radius or a distance the caller
 * gives. Drawing paints an outer ring and a white inner ring at a third of the radius, placed by
 * the center's cell coordinates. A cached diameter must stay twice the radius; setRadius updates
 * both together.
 */
package unnamed;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;

public class CircleHandle {

  private static double PI = Math.PI;
  private static double HALF_PI = Math.PI / 2;
  private static double TWO_PI = Math.PI * 2;
  public PlanePoint center;
  public Color color;

  private int diameter;
  protected int radius;

  private static PlanePoint offsetPoint(
      final PlanePoint location, final double angle, final double distance, final PlanePoint outPoint) {
    outPoint.setCellLocation(
        (int) (location.x + (distance * Math.cos(angle))),
        (int) (location.y + (distance * Math.sin(angle)))
        );
    return outPoint;
  }

  public final PlanePoint getCenter() {
    return this.center;
  }

  public CircleHandle(final PlanePoint center, final int radius, final Color color) {
    // A new PlanePoint is built from the argument rather than keeping the caller's object, so
    // moveTo changes this handle's own instance.
    this.center = new PlanePoint(center);
    this.radius = radius;
    // diameter is set here and in setRadius. fillHandle uses it, while drawCircle recomputes its own.
    this.diameter = this.radius<<1;
    this.color = color;
  }

  /**
   * Uses a distance the caller gives instead of the handle's radius, so the hit area can be larger
   * or smaller than the drawn circle.
   */
  public final boolean containsPoint(final Point testedPoint, final double what_dist_is_near) {
    return this.center.isNear(testedPoint.x, testedPoint.y, what_dist_is_near);
  }

  public final boolean containsPoint(final PlanePoint testedPoint, final double what_dist_is_near) {
    return this.center.isNear(testedPoint.x, testedPoint.y, what_dist_is_near);
  }

  /**
   * The radius is the near distance, e.g. with radius 6 any point that isNear counts as within 6
   * of the center is a hit.
   */
  public final boolean contains(final double px, final double py) {
    return center.isNear(px, py, radius);
  }

  public final boolean containsPoint(final Point testedPoint) {
    return contains(testedPoint.x, testedPoint.y);
  }

  public final boolean containsPoint(final PlanePoint testedPoint) {
    return contains(testedPoint.x, testedPoint.y);
  }

  /**
   * The outer ring is drawn in the pen's current color, then an inner white ring at radius/3 with
   * integer division, e.g. radius 10 gives an inner radius of 3. The pen color is saved and
   * restored so callers keep their color.
   */
  protected static void drawHandle(final CircleHandle cp2, final Graphics pen) {
    assert cp2 != null;
    drawCircle(cp2.center, cp2.radius, pen, null);
    {
      final Color c = pen.getColor();
      pen.setColor(Color.white);
      drawCircle(cp2.center, cp2.radius/3, pen, null);
      pen.setColor(c);
    }
  }

  /**
   * drawOval takes a bounding box whose top-left is the center minus the radius and whose side is
   * twice the radius, e.g. center (50,40) and radius 5 give the box (45,35,10,10). The label
   * argument is not used.
   */
  private static void drawCircle(
      final PlanePoint center,
      final int radius,
      final Graphics pen,
      final String ignoredLabelIfAny
      ) {
    final int diameter = radius<<1;
    pen.drawOval(center.cellX-radius, center.cellY-radius, diameter, diameter);
  }

  /**
   * Fills the same box drawOval uses, but with the cached diameter, so it is only right while
   * diameter equals twice the radius.
   */
  protected static void fillHandle(final CircleHandle cp2, final Graphics pen) {
    pen.fillOval(cp2.center.cellX-cp2.radius, cp2.center.cellY-cp2.radius, cp2.diameter, cp2.diameter);
  }

  public final double getRadius() {
    return this.radius;
  }

  /* Distance from the center to the line through (lx1, ly1) and (lx2, ly2), rounded. */
  private double pointLineDistance(final double lx1, final double ly1,
                                    final double lx2, final double ly2
      ) {
    return (int) Math.round(
        Math.abs((ly2-ly1)*this.center.x - (lx2-lx1)*this.center.y + ((lx2*ly1)-(ly2*lx1)))
        / Math.sqrt(((ly2-ly1)*(ly2-ly1)) + ((lx2-lx1)*(lx2-lx1)))
        );
  }

  /**
   * The color is set first because drawHandle draws the outer ring in whatever color the pen
   * holds.
   */
  public void draw(final Graphics2D g2) {
    g2.setColor(this.color);
    drawHandle(this, g2);
  }

  public String toString() {
    return "("+this.center.cellX+", "+this.center.cellY+"), r: "+this.radius;
  }

  /**
   * Keeps the cached diameter in step with the new radius for fillHandle.
   */
  public final void setRadius(final int radius) {
    this.radius = radius;
    this.diameter = this.radius<<1;
  }

  public final void setColor(final Color color) {
    this.color = color;
  }

  public final Color getColor() {
    return this.color;
  }

  /**
   * Changes the center object in place, so anyone holding it from getCenter sees the move.
   */
  public final void moveTo(final int cellX, final int cellY) {
    this.center.setCellLocation(cellX, cellY);
  }
}
