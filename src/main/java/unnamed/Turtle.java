package unnamed;

import com.zendador.client.pointy.PointyPane;

import java.awt.Color;
import java.awt.Graphics2D;

/**
 * A moving handle that steers toward a random target, turning at most maxAlphaDelta radians per
 * step.
 */
public class Turtle extends CircleHandle implements Endpoints, PointLike {
    public double moveDistance = 4;
    public double heading; // radians
    private PlanePoint target;
    /**
     * Passed to containsPoint in advance to decide when a new target is drawn.
     */
    private double retargetDistance = 50;
    public PlanePoint rightCenter;
    public PlanePoint leftCenter;
    public ColorRamp pathSource;
    public int step;
    
    public double maxAlphaDelta = 0.1;
    /** multiplies the pick distance, see setRange */
    private double scale = 1.0;
    /** 
     * distance from the center to the left and right turning centers
     */
    public double alphaDelta;
    
    public Turtle(PlanePoint center, int diameter, double heading, Color color) {
        super(center, diameter, color);
        this.heading = heading;
        this.alphaDelta = alphaFor(moveDistance, maxAlphaDelta);
        rightCenter = new PlanePoint();
        leftCenter = new PlanePoint();
        updateRightCenter();
        updateLeftCenter();
    }
    
   /**
    * Test if the target is near the given center, lies within half a turn
    * of the heading and is near the left or right turning center.
    * Updates both left and right center before testing.
    */
    public final boolean canReachTarget(PlanePoint center, double r_target, PlanePoint target) {
        // A cheap box test: targets more than twice r_target away on either axis are rejected
        // before any trigonometry.
        if (Math.abs(center.x - target.x) > r_target * 2
        	|| Math.abs(center.y - target.y) > r_target * 2) {
        	// too far away to reach
        	return false;
        }

        updateLeftCenter();
        updateRightCenter();
        // Unlike angleTo, this uses center minus target in cell coordinates, which is the
        // direction from the target back to this turtle.
        double h = AngleUtil.normalize(heading - Math.atan2(
                this.center.cellY - target.cellY,
                this.center.cellX - target.cellX));
        if (Math.abs(h) < Math.PI) {
            return
                    this.leftCenter.isNearPoint(target, r_target) ||
                    this.rightCenter.isNearPoint(target, r_target);
        } else {
            return false;
        }
    }
    
    /**
     * Test if the normalized heading difference toward the given
     * point is less than half a turn.
     */
    private boolean isFacing(PlanePoint target) {
        double h = AngleUtil.normalize(heading - Math.atan2(
                this.center.cellY - target.cellY,
                this.center.cellX - target.cellX));
        if (Math.abs(h) < Math.PI) {
            return true;
        } else {
            return false;
        }
    }
    
    @Override
    public String toString() {
        return super.toString() + 
        	", ltc: " + 
        		leftCenter + 
        		", rtc: " + 
        		rightCenter;
    }

    /** This also updates alphaDelta */
    public final void setMaxAlphaDelta(double maxAlphaDelta) {
        this.maxAlphaDelta = maxAlphaDelta;
        // Example: moveDistance 4 and maxAlphaDelta 0.1 give alphaDelta 40.
        this.alphaDelta = alphaFor(moveDistance, this.maxAlphaDelta);
        assert(this.alphaDelta > 0) : "d_move=" + this.moveDistance +
        	", maxAlphaDelta=" + this.maxAlphaDelta;
    }
    
    
    /** This also updates alphaDelta */
    public final void setMoveDistance(double moveDistance) {
        this.moveDistance = moveDistance;
        this.alphaDelta = alphaFor(this.moveDistance, this.maxAlphaDelta);
        assert(alphaDelta > 0);
    }
    
    public final void updateRightCenter() {
        // Adds a quarter turn (π/2) to the heading. The center lies alphaDelta away, and the int
        // cast truncates toward zero.
        double h = heading + 1.5707963267948966192313216916397514420985846996875529104874722961539082031431044993140174126710585339910827690876468770;
        rightCenter.setCellLocation(
                (int) (this.center.x + this.alphaDelta * Math.cos(h)),
                (int) (this.center.y + this.alphaDelta * Math.sin(h)));
    }

    public final void updateLeftCenter() {
        // Subtracts a quarter turn, which mirrors the right center across the heading.
        double h = heading - 1.5707963267948966192313216916397514420985846996875529104874722961539082031431044993140174126710585339910827690876468770;
        leftCenter.setCellLocation(
                (int) (this.center.x + this.alphaDelta * Math.cos(h)),
                (int) (this.center.y + this.alphaDelta * Math.sin(h)));
    }
    
    /**
     * Returns the alpha delta for the given move distance and
     * maximum alpha delta.
     */
    private static double alphaFor(double d_move, double max_alpha_delta) {
        // Checked only when assertions are enabled. With a zero value the division yields
        // infinity.
        assert(max_alpha_delta > 0);
        double d_arc = 2 * Math.PI 
                / max_alpha_delta;
        return (d_arc * d_move) / (2 * Math.PI);
    }

    @Override
    public void draw(Graphics2D g) {
        super.draw(g);
        fillHandle(this, g);
    }

    /**
     * @return the moved center
     */
    public final PlanePoint moveWithin(double x, double y, boolean reset, double w,
            double h) {
        boolean isInterior;
        double m_x = this.center.x;
        double m_y = this.center.y;
        // The bounds are radius on the low side and w and h on the high side; radius is not
        // subtracted from w or h.
        isInterior = !((m_x < radius) ||
              (m_x > w) ||
              (m_y < radius) ||
              (m_y > h));

        m_x += x;
        m_y += y;
        // Clamping happens only if the turtle started inside the bounds and reset is true. A
        // turtle already outside keeps moving without limits.
        if (isInterior && reset) {
            if (m_x < radius) {
                m_x = radius;
            } else if (m_x > w) {
                m_x = w;
            }
            if (m_y < radius) {
                m_y = radius;
            } else if (m_y > h) {
                m_y = h;
            }
        }
        // Mutates and returns the same center object rather than a new point.
        this.center.setLocation(m_x,m_y);
        return this.center;
    }

    public final PlanePoint polarMoveWithin(double d_move, double theta, boolean reset, double w,
            double h) {
        return moveWithin(d_move * Math.cos(theta), 
        		d_move * Math.sin(theta),
        		reset, 
        		w, 
        		h);
    }

    /**
     * Return the effective heading to turn toward the given 
     * position, taking in account the maximum heading delta 
     */
    public final double headingTo(PlanePoint to) {
        // Clamps the turn so the heading changes by at most maxAlphaDelta per call.
        return limitHeading(angleTo(to));
    }

    /**
     * Returns the angle currently required for heading turtle
     * straight toward given point. Angle is NOT normalized.
     */
    public final double angleTo(PlanePoint to) {
        // Direction from this center to the point, as given by atan2 in screen coordinates.
        return Math.atan2(to.y - this.center.y, to.x - this.center.x);
    }
        
    /**
     * Clamp the given direction angle to maximum allowed, according
     * to current heading.
     */
    public final double limitHeading(double h) {
        return clampHeading(h, maxAlphaDelta);
    }  
    
    public final double getMaxAlphaDelta() {
        return maxAlphaDelta;
    }
        
    /**
     * Example: heading 0, alphaDelta 0.1 and h 1.0 give a delta clamped to 0.1, so the result is
     * 0.1.
     */
    public final double clampHeading(double h, double alphaDelta) {
        double headingDelta = AngleUtil.normalize(h - this.heading);
        if (headingDelta < -alphaDelta) {
            headingDelta = -alphaDelta;
        } else if (headingDelta > alphaDelta) {
            headingDelta = alphaDelta;
        }
        return AngleUtil.normalize(heading + headingDelta);
    }    
    
    public void advance(double w, double h) {
        if (pathSource != null) {
            // The step counter advances once per call, and only while a ColorRamp is set.
            this.color = pathSource.nextColor(step++);
        }
        // A new random target is drawn when none exists or the current one is within
        // retargetDistance.
        if (target == null ||
                this.containsPoint(target, retargetDistance)) {
            target = PointyPane.randomPoint();
        }
        this.heading = this.headingTo(target);
        
        double right = this.moveDistance;
        // When the target is reachable from a turning center, the step is negated, so the turtle
        // moves backward along its heading.
        if (canReachTarget(this.center, alphaDelta, target)) {
             right = -this.moveDistance;
        }
        this.center = polarMoveWithin(
                right,
                heading, true, w, h);
    }
    
    public final double getAlphaDelta() {
        return this.alphaDelta;
    }    
    public final double getMoveDistance() {
        return this.moveDistance;
    }
    
    public final void setHeadingDown(double windowWidth) {
        // Sets the heading to 3π/2 radians.
        this.heading = 4.71238898038469;// test
    }

	public final double distanceToPoint(PlanePoint p) {
		return this.center.distanceTo(p);
	}
	@Override
	public final double getY() {
		return this.center.y;
	}
	@Override
	public final double getX() {
		return this.center.x;
	}
	@Override
	public final void setLocation(double x, double y) {
		this.center.setLocation(x, y);
    }
	@Override
	public final double distanceTo(PointLike dest) {
		return this.center.distanceTo(dest);
	}
	public final double distanceToCell(int cellX, int cellY) {
		return Math.sqrt(this.center.squaredDistanceTo(cellX, cellY));
	}	

	/** True when the two circles overlap: their centers are nearer than the sum of the radii. */
	public final boolean overlaps(CircleHandle other) {
		return this.center.isNear(other.center.x, other.center.y, this.radius + other.radius);
	}

	/** Sets the scale by which the pick distance around this turtle is multiplied. */
	public final void setRange(double scale) {
		this.scale = scale;
	}

	public final double getScale() {
		return this.scale;
	}
} // Turtle
