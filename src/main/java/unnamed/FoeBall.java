/*
 * A red arrow-shaped ball that either chases a LaunchBall target or steers onto and orbits a
 * CircleHandle. alphaFor moves it toward the target while active, and once deactivated heads it to
 * the screenSize point while it fades. doCircle is a per-frame state machine over Turn: moveIn and
 * moveOut approach the ring, turnLeft and turnRight steer until on it, and polarTurn orbits
 * PointyPane.swatch.center until the ball nears a given point and leaves. Finished balls add
 * themselves to the shared foes collection. The polar mode and phase are static, so they affect
 * every instance at once.
 */
package unnamed;

import com.zendador.client.pointy.PointyPane;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class FoeBall extends ArrowShape {

	private static int defaultRadius = 20;
	/**
	 * Exit point for leaving balls; getting close to it queues the ball in foes.
	 */
	private static PlanePoint screenSize = new PlanePoint(720, 720);
	private static final int fadeFrames = 125;

	public Turn circleState;
	/**
	 * Collection supplied by the constructor that receives this ball once it is transparent or has
	 * exited.
	 */
	private Collection foes;
	/**
	 * Frame counter for the fade; only advanced by the inactive branch of alphaFor.
	 */
	private int ticks;
	private LaunchBall target3;
	public boolean active;
	public double theta;
	private double polarRadius; // distance from polar-center
	private PointyPane pane;
	private int index;
	public boolean reversed;
	private static int instanceCount = 0;

	private static final double maxAlphaDelta = .5;
	private static boolean polarMode = false;
	private static double polarPhase = 0.0;

	/**
	 * Starts in turnRound; when a target is given, the heading initially points from p at the
	 * target's center.
	 */
	public FoeBall(PlanePoint p, double alpha, LaunchBall t, Collection foes, PointyPane panel, int tt) {
		super(p, 20, alpha, Color.RED);
		instanceCount++;
		assert panel != null;

		this.target3 = t;
		active = true;
		this.foes = foes;

		if (t != null) {
			heading = Math.atan2((t.center.y - p.y), (t.center.x - p.x));
			double oldalpha = alpha;
			if (oldalpha != alpha)
				System.out.println("foeball init, alpha changed");
		}
		circleState = Turn.turnRound;
	}

	/**
	 * Alpha falls linearly over fadeFrames ticks: t=0 gives 255, t=62 gives 255-15810/125=129, and
	 * t>=125 gives 0, which also queues the ball in foes.
	 */
	private Color colorFor(int t, int frames) {
		int g = 255 - (t * 255) / fadeFrames;
		if (g > 255)
			g = 255;
		if (g < 0)
			g = 0;
		if (g == 0) {
			foes.add(this);
		}
		return new Color(255, 0, 0, g);
	}

	public final void alphaFor(double foeSpeed, double newSpeed) {
		if (active) {
			heading = headingTo(target3.center);
			// When canReachTarget returns true, the step is negated so the ball moves away from
			// the target instead of toward it.
			reversed = canReachTarget(center, alphaDelta, target3.center);
			double d = reversed ? -moveDistance : moveDistance;
			center = polarMoveWithin(d, heading, true, 700, 700);

		} else {
			heading = headingTo(screenSize);
			center = polarMoveWithin(moveDistance, heading, false, 700, 700);

			// draw the leaving ball, fade to 0
			int frames = 125;
			// Same linear fade as colorFor, driven by the post-incremented ticks.
			int t = ticks++;
			int g = 255 - (t * 255) / frames;
			if (g > 255)
				g = 255;
			if (g < 0)
				g = 0;
			if (g == 0) {
				foes.add(this);
			}
			color = new Color(255, 0, 0, g);

			if (containsPoint(screenSize, 3)) {
				foes.add(this);
			}
		}

		// Side centers and outline points depend on center, so they are refreshed after every
		// move.
		updateRightCenter();
		updateLeftCenter();
		updatePoints();
	}

	@Override
	public final void draw(Graphics2D g2d) {
		super.draw(g2d);
	}

	public final void doCircle(CircleHandle g, PlanePoint p, double alpha, double newSpeed) {
		PlanePoint a = g.center;
		double r = g.getRadius();

		switch (circleState) {
		case moveIn:
			// Head straight at the circle's center. Squared band example: radius 100 and
			// alphaDelta 10 give 105²=11025 and 115²=13225. A left-center value inside the band
			// starts turnLeft, and one at or below 11025 starts turnRound.
			heading = AngleUtil.normalize(angleTo(a));
			center = polarMoveWithin(moveDistance, heading, false, 700, 700);

			updateLeftCenter();
			double d = this.leftCenter.distanceTo(g.center);
			double a2 = g.getRadius() + this.alphaDelta + 5;
			double b2 = g.getRadius() + this.alphaDelta - 5;
			a2 *= a2;
			b2 *= b2;
			if (d < a2) {
				if (b2 < d) {
					circleState = Turn.turnLeft;
				} else {
					circleState = Turn.turnRound;
				}
			}
			break;

		case moveOut:
			// Head directly away from the center. Radius 100 and alphaDelta 10 give a band of 7225
			// to 9025 for the right center. Inside the band starts turnRight, and above it starts
			// turnRound.
			heading = AngleUtil.normalize(angleTo(a) + Math.PI);
			center = polarMoveWithin(moveDistance, heading, false, 700, 700);

			updateRightCenter();
			d = rightCenter.distanceTo(g.center);
			a2 = g.getRadius() - this.alphaDelta + 5;
			b2 = g.getRadius() - this.alphaDelta - 5;
			a2 *= a2;
			b2 *= b2;
			if (b2 < d) {
				if (d < a2) {
					circleState = Turn.turnRight;
				} else {
					circleState = Turn.turnRound;
				}
			}
			break;

		case turnLeft:
			// Keeps bending the heading each frame until the center lies within nearRange of the
			// ring; being inside or outside instead sends it back to moveOut or moveIn.
			heading -= getMaxAlphaDelta();
			center = polarMoveWithin(moveDistance, heading, false, 700, 700);

			if (isOnCircle(g, nearRange)) {
				enterPolarTurn(g);
			} else if (isInsideCircle(g)) {
				circleState = Turn.moveOut;
			} else if (isOutsideCircle(g)) {
				circleState = Turn.moveIn;
			}
			break;

		case turnRight:
			heading += getMaxAlphaDelta();
			center = polarMoveWithin(moveDistance, heading, false, 700, 700);

			if (isOnCircle(g, nearRange)) {
				enterPolarTurn(g);
			} else if (isInsideCircle(g)) {
				circleState = Turn.moveOut;
			} else if (isOutsideCircle(g)) {
				circleState = Turn.moveIn;
			}
			break;

		case turnRound:
			// Heading a quarter turn off the center direction, tangent to the ring.
			heading = AngleUtil.normalize(angleTo(a) - Math.PI / 2);
			center = polarMoveWithin(moveDistance, heading, false, 700, 700);

			if (isInsideCircle(g)) {
				circleState = Turn.moveOut;
			} else if (isOutsideCircle(g)) {
				circleState = Turn.moveIn;
			}
			break;

		case leave:
			heading = headingTo(screenSize);
			center = polarMoveWithin(moveDistance, heading, false, 700, 700);

			if (containsPoint(screenSize, 10.0)) {
				foes.add(this);
			}
			break;

		case polarTurn:
			// Orbit: theta advances by the pane speed, and the heading is limited to a small turn
			// toward the tangent.
			theta += PointyPane.foeSpeed;
			theta = AngleUtil.normalize(theta);

			double axis = theta + Math.PI / 2;
			double headingDelta = PointyPane.foeSpeed + .005;
			if (polarMode) {
				// Polar mode wobbles the axis by up to ±0.2 rad and lets the heading turn by up to
				// 3 per frame.
				double y = Math.sin(polarPhase) * .2;
				axis += y;
				headingDelta = 3;
			}

			heading = clampHeading(axis, headingDelta);

			// polarRadius eases toward the ring radius by at most 0.5 per frame: r=100 and
			// polarRadius=98.2 give 98.7.
			double targetRadius = 0.5;
			double r3 = r;
			double d1 = r3 - polarRadius;
			if (d1 < -targetRadius) {
				d1 = -targetRadius;
			} else if (targetRadius < d1) {
				d1 = targetRadius;
			}
			polarRadius += d1;

			// Absolute coordinates around PointyPane.swatch.center, not around g.center.
			double x = PointyPane.swatch.center.x + Math.cos(theta) * polarRadius;
			double y = PointyPane.swatch.center.y + Math.sin(theta) * polarRadius;
			center.setLocation(x, y);

			// Coming within 30 of p ends the orbit and sends the ball toward the exit.
			if (p != null && containsPoint(p, 30.0)) {
				circleState = Turn.leave;
			}
			break;

		default:
			assert false : "foe.do_circle, circleState: " + circleState;
			break;
		}

		updatePoints();

	}

	/**
	 * Switches to polarTurn, seeding theta as the angle from the circle's center to this ball and
	 * polarRadius as the current distance. It then adds the ball to the shared polygon and
	 * re-sorts that list, whose size the assert keeps at or below the foe count.
	 */
	private void enterPolarTurn(CircleHandle g) {
		circleState = Turn.polarTurn;

		theta = Math.atan2(g.center.y - this.center.y, g.center.x - this.center.x);
		theta += Math.PI;
		theta = AngleUtil.normalize(theta);
		polarRadius = this.center.distanceToPoint(g.center);
		PointyPane.polygon.add(this);

		Collections.sort(PointyPane.polygon, PointyPane.pointComparator);

		assert PointyPane.polygon.size() <= PointyPane.getFoeCount() : "polar=" + PointyPane.polygon.size() + ", foes="
				+ PointyPane.getFoeCount() + "\n" + "pols:\n" + PointyPane.polygon + "\n" + "foes:\n"
				+ PointyPane.foesToString();
	}

	/**
	 * True when theta never decreases along the list; empty and single-element lists count as
	 * sorted.
	 */
	private static boolean isSorted(List list) {
		for (int i = 0, n = list.size() - 1; i < n; i++) {
			FoeBall t = (FoeBall) list.get(i);
			FoeBall u = (FoeBall) list.get(i + 1);
			if (u.theta < t.theta) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Moves current toward target by at most 0.5: current 1 and target 3 give 1.5.
	 */
	private static double clampStep(double current, double target, double maxDelta) {
		double delta = target - current;
		if (delta < -0.5) {
			delta = -0.5;
		} else if (0.5 < delta) {
			delta = 0.5;
		}
		return current + delta;
	}

	/**
	 * Builds a ball at (10,0) beside a radius-10 circle at the origin and prints the distance and
	 * the isOnCircle result.
	 */
	private static void selfTest() {
		PlanePoint a0 = new PlanePoint(0, 0);
		PlanePoint a = new PlanePoint(10, 0);

		FoeBall f = new FoeBall(a, 3, null, null, null, 0);

		CircleHandle g = new CircleHandle(a0, 10, null);

		System.out.println("d2: " + a0.distanceTo(a) + ", f.onCircle (c): " + f.isOnCircle(g, 1));
		System.out.println("done!");
	}

	/**
	 * Uses the left center against the squared outer bound radius+alphaDelta.
	 */
	private boolean isOutsideCircle(CircleHandle g) {
		updateLeftCenter();
		double a2 = g.getRadius() + alphaDelta;
		double d = g.center.distanceTo(this.leftCenter);
		return d > a2 * a2;
	}

	private void resetAt(double width, double height) {
		heading = headingTo(screenSize);
		center = polarMoveWithin(moveDistance, heading, false, width, height);
		updatePoints();
		if (containsPoint(screenSize)) {
			foes.add(this);
		}
	}

	public final boolean isActive() {
		return active;
	}

	/**
	 * Strict squared-band test on the ball's own center: radius 10 and margin 1 accept values
	 * strictly between 81 and 121.
	 */
	private boolean isOnCircle(CircleHandle g, double margin) {
		double a2 = g.getRadius() + margin;
		double b2 = g.getRadius() - margin;
		b2 *= b2;
		a2 *= a2;
		double d = center.distanceTo(g.center);
		if (b2 < d && d < a2) {
			return true;
		}
		return false;
	}

	/**
	 * Uses the right center against the squared inner bound radius-alphaDelta.
	 */
	private boolean isInsideCircle(CircleHandle g) {
		updateRightCenter();
		double b3 = g.getRadius() - alphaDelta;
		double d2 = g.center.distanceTo(this.rightCenter);
		if (d2 < b3 * b3) {
			return true;
		}
		return false;
	}

	public final void setCircleState(Turn circleState) {
		this.circleState = circleState;
	}

	public final Turn getCircleState() {
		return circleState;
	}

	public final double getTheta() {
		return theta;
	}

	public static double getPaneScale() {
		return PointyPane.foeSpeed;
	}

	public final void setTheta(double theta) {
		this.theta = theta;
	}

	/**
	 * Static, so every ball in polarTurn starts wobbling from phase 0.
	 */
	public static void enablePolar() {
		polarPhase = 0.0;
		polarMode = true;
	}

	public static void advancePolarPhase(double frequency) {
		// Fixed 0.5 rad step per call.
		polarPhase += 0.5;
	}

	public static int getInstanceCount() {
		return instanceCount;
	}

	private static double margin = 5;
	/**
	 * Tolerance used by the turn states to decide that the ball has reached the ring.
	 */
	private static double nearRange = 10;

	public final boolean isReversed() {
		return reversed;
	}

	@Override
	public String toString() {
		return "FoeBall [circleState=" + circleState + ", theta=" + theta + ", polarRadius=" + polarRadius
				+ ", toString()=" + super.toString() + ", getDMove()=" + moveDistance + ", getCenter()=" + center
				+ ", getRadius()=" + getRadius() + ", getColor()=" + getColor() + "]";
	}

	/**
	 * Switches alphaFor from chasing to the fading exit path.
	 */
	public final void deactivate(boolean ok2) {
		active = false;
	}
}
