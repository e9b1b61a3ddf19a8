/*
 * A ball that is launched on a 700 by 700 field and then drawn back toward the swatch center held
 * by PointyPane. A launch with a count of 5 freezes the current heading and speed and restarts the
 * step counter. alphaFor is then called once per frame, blending the launch velocity out and the
 * pull toward the anchor in, until isFinished reports the ball has reached the swatch. chase and
 * follow are other per-frame movers that share step to pick the trail color from pathSource.
 */
package unnamed;

import com.zendador.client.pointy.PointyPane;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.util.Collection;

import javax.swing.JFrame;
import javax.swing.JPanel;

public final class LaunchBall extends CarKeyController {
    private PointyPane pane;
    private static final int START_ANGLE = 0, BALL_SIZE = 20;
    public static final PlanePoint START_POINT = new PlanePoint(350.0, 720.0);
    private boolean armed;
    private static final double DEFAULT_SPEED = 2.0;
    private double maxSpeed, launchSpeed, launchAngle;
    private static int TARGET_SPEED = 150, fadeTicks = 250;
    private int pendingCount;
    private PlanePoint anchor;
    private Collection pending, targets, obstacles;
    private double spareDistance;

    /**
     * Shows a blue panel stepping through the alphas 255, 204, 153, 102 and 51, holding each for
     * three seconds on the calling thread.
     */
    private static void demoFadeColors() {
        JFrame f = new JFrame();
        JPanel jp = new JPanel(true);
        f.setContentPane(jp);
        f.setSize(new Dimension(400, 400));
        f.setVisible(true);
        int alpha;
        for (int i = 0; i < 5; i++) {
            alpha = 255 - (255 * i / 5);
            if (alpha > 255) alpha = 255;
            jp.setBackground(new Color(0, 0, 255, alpha));
            f.repaint();
            System.out.println("new blue: alpha: " + alpha);
            try { Thread.sleep(3000); }
            catch (Exception e) { }
        }
    }

    public LaunchBall(final PlanePoint start, Collection active, Collection targets, Collection obstacles, PointyPane pane) {
        super(start, BALL_SIZE, START_ANGLE, Color.BLUE);
        maxSpeed = DEFAULT_SPEED;
        this.targets = targets;
        this.obstacles = obstacles;
        this.pane = pane;
        // The anchor is captured once here. isFinished and the loop test in alphaFor read
        // PointyPane.swatch.center afresh each time.
        anchor = PointyPane.swatch.center;
    }
    /**
     * Alpha falls linearly from 255 at step 0 to 0 at step numFrames and is clamped to 0..255. The
     * multiply comes before the integer division, so step 2 of 5 gives 255 - 510/5 = 153. A
     * numFrames of zero throws ArithmeticException.
     */
    private static Color fadeColor(final int step, int numFrames) {
        int alpha = 255 - 255 * step / numFrames;
        if (alpha > 255) alpha = 255;
        if (alpha < 0) alpha = 0;
        return new Color(0, 0, 255, alpha);
    }
    /**
     * The bounds are fixed at 700 by 700; the arguments are not read.
     */
    public final void updateFrame(double width, double height, final double scale) {
        update(700.0, 700.0, true);
    }
    @Override
    public final void draw(final Graphics2D g) {
        super.draw(g);
        // Drawn after the superclass so the label sits on top of the ball, 20 left of and 9 below
        // the center cell.
        if (pane.state == GameState.A_BEFORE_PLAY) {
            g.setColor(Color.YELLOW);
            g.setFont(PointyPane.getLabelFont());
            g.drawString("Play!", center.cellX-20, center.cellY+9);
        }
    }
    public final void launch(int maxFrames, int frameSkip) {
        // A count of 5 makes the ball fully transparent, a count of 2 gives alpha 153, and counts
        // above 5 clamp to 0.
        color = fadeColor(maxFrames, 5);
        // Only a count of exactly 5 stops the pane and freezes the launch; any other count just
        // changes the color.
        if (maxFrames == 5) {
            pane.running = false;
            // Heading and speed are frozen at launch: moveDistance forward, its negative when braking,
            // 0 otherwise.
            launchAngle = heading;
            step = 0;
            if (accelerating) launchSpeed = moveDistance;
            else if (braking) launchSpeed = -moveDistance;
            else launchSpeed = 0.0;
        }
    }
    public final void restart() { super.resetDriveKeys(); }
    /**
     * Pausing and resuming both release every held key, so the ball does not drive on with keys
     * held before the pause.
     */
    public final void togglePause() {
        resetAllKeys();
    }
    public final void alphaFor(double width, double height) {
        color = colorFor(step);
        double angleForAnchor, angleForLaunch;
        double vLaunchX, vLaunchY, vToAnchorX, vToAnchorY, vTotalX, vTotalY;
        heading = headingTo(START_POINT);
        // The ball keeps moving for the first 63 frames and after that until it covers the swatch
        // center within 2.0. This test is the exact negation of isFinished.
        if ((step <= 62) || (!containsPoint(PointyPane.swatch.center, 2.0))) {
            double ratioInvFrames, speedLaunch = launchSpeed, speedToAnchor = maxSpeed;
            angleForAnchor = Math.atan2(anchor.y - center.y, anchor.x - center.x);
            angleForLaunch = launchAngle;
            // Both parts change linearly with step over fadeTicks. With launchSpeed 4 and maxSpeed
            // 2 at step 125, the launch part is 4 - 125*4/250 = 2 and the anchor part is 2*125/250
            // = 1. From step 250 on, only the anchor pull at maxSpeed remains.
            if (step < 250) {
                // the launch velocity fades out while the pull toward the anchor fades in
                ratioInvFrames = speedLaunch - (step * speedLaunch / fadeTicks);
                vLaunchX = ratioInvFrames * Math.cos(angleForLaunch);
                vLaunchY = ratioInvFrames * Math.sin(angleForLaunch);
                ratioInvFrames = speedToAnchor * step / fadeTicks;
                vToAnchorX = ratioInvFrames * Math.cos(angleForAnchor);
                vToAnchorY = ratioInvFrames * Math.sin(angleForAnchor);
                vTotalX = vLaunchX + vToAnchorX;
                vTotalY = vLaunchY + vToAnchorY;
            } else {
                vTotalX = speedToAnchor * Math.cos(angleForAnchor);
                vTotalY = speedToAnchor * Math.sin(angleForAnchor);
            }
            // Each axis is rounded to whole pixels, so a component smaller than 0.5 moves nothing
            // on that axis for the frame.
            moveWithin((int) Math.round(vTotalX), (int) Math.round(vTotalY), true, 700.0, 700.0);
            updatePoints();
        }
        // step advances on every call, including frames where the ball does not move.
        step++;
    }
    private Color colorFor(final int ticks) { return pathSource.nextColor(ticks); }
    private int getTicks() { return step; }
    public final boolean isFinished() {
        if ((step > 62) && (containsPoint(PointyPane.swatch.center, 2.0))) return true;
        return false;
    }
    public final void chase(double width, double height) {
        // Post-increment: the pathSource gets the current frame, then the count advances.
        color = pathSource.nextColor(step++);
        // Movement stops within 10.0 of START_POINT, but the color still advances on each call.
        if (!containsPoint(START_POINT, 10.0)) {
            center = polarMoveWithin(2.0, heading, false, 700.0, 700.0);
            updatePoints();
        }
    }
    public final void follow(double width, double height) {
        color = pathSource.nextColor(step++);
        double speed = 2.0;
        // The heading is re-aimed at the current swatch center on every call.
        heading = headingTo(PointyPane.swatch.center);
        polarMoveWithin(speed, heading, false, 700.0, 700.0);
        updatePoints();
    }
    @Override
    public final void advance(double width, double height) { super.advance(width, height); updatePoints(); }
    /**
     * The ramp runs from the ball's current color to c2 over ticksBack. colorFor, chase and follow
     * read it by frame count.
     */
    public final void setTrail(Color c2, int ticksBack) {
        pathSource = new ColorRamp(this.getColor(), c2, ticksBack);
    }
    /**
     * Any key code restarts the frame count, so both the trail color and the alphaFor timing start
     * over.
     */
    public final void keyToAction(int keyCode) { step = 0; }
}
