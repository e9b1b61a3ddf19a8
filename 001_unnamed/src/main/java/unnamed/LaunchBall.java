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

    private static void demoFadeColors() {
        JFrame f = new JFrame();
        JPanel jp = new JPanel(true);
        f.setContentPane(jp);
        f.setSize(new Dimension(400, 400));
        f.setVisible(true);
        int alpha;
        for (int i = 0; i < 5; i++) {
            // Steps alpha through 255, 204, 153, 102, 51, holding each for three seconds.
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
        // PointyPane.swatch.origin afresh each time.
        anchor = PointyPane.swatch.origin;
    }
    /**
     * Alpha falls linearly and is clamped to 0..255, e.g. frame 2 of 5 gives 255 - 510/5 = 153.
     * numFrames must not be zero.
     */
    private static Color fadeColor(final int frameCount, int numFrames) {
        int alpha = 255 - 255 * frameCount / numFrames;
        if (alpha > 255) alpha = 255;
        if (alpha < 0) alpha = 0;
        return new Color(0, 0, 255, alpha);
    }
    public final void updateFrame(double width, double height, final double scale) {
        // The size arguments are ignored; the bounds are fixed at 700 x 700.
        update(700.0, 700.0, true);
    }
    @Override
    public final void draw(final Graphics2D g) {
        super.draw(g);
        if (pane.state == GameState.A_BEFORE_PLAY) {
            g.setColor(Color.YELLOW);
            g.setFont(PointyPane.getLabelFont());
            g.drawString("Play!", position.cellX-20, position.cellY+9);
        }
    }
    public final void launch(int maxFrames, int frameSkip) {
        // maxFrames is used as the frame index of a 5-frame fade, so 5 gives alpha 0.
        color = fadeColor(maxFrames, 5);
        if (maxFrames == 5) {
            pane.running = false;
            // Heading and speed are frozen at launch: turnRate forward, its negative when braking,
            // 0 otherwise.
            launchAngle = heading;
            // Restarting at 0 makes alphaFor begin with pure launch velocity and no anchor pull.
            frameCount = 0;
            if (accelerating) launchSpeed = turnRate;
            else if (braking) launchSpeed = -turnRate;
            else launchSpeed = 0.0;
        }
    }
    public final void restart() { super.resetDriveKeys(); }
    public final void alphaFor(double width, double height) {
        color = colorFor(frameCount);
        double angleForAnchor, angleForLaunch;
        double vLaunchX, vLaunchY, vToAnchorX, vToAnchorY, vTotalX, vTotalY;
        heading = headingTo(START_POINT);
        // Keeps moving for frames 0 through 62 and then until within 2.0 of the origin. This is
        // the inverse of isFinished.
        if ((frameCount <= 62) || (!isNearPoint(PointyPane.swatch.origin, 2.0))) {
            double ratioInvFrames, speedLaunch = launchSpeed, speedToAnchor = maxSpeed;
            angleForAnchor = Math.atan2(anchor.y - position.y, anchor.x - position.x);
            angleForLaunch = launchAngle;
            // The literal 250 equals fadeTicks, so the blend reaches pure anchor pull right at the
            // switch. For example, launchSpeed 4, maxSpeed 2 and frame 125 give a launch part of 2
            // and an anchor part of 1.
            if (frameCount < 250) {
                // the launch velocity fades out while the pull toward the anchor fades in
                ratioInvFrames = speedLaunch - (frameCount * speedLaunch / fadeTicks);
                vLaunchX = ratioInvFrames * Math.cos(angleForLaunch);
                vLaunchY = ratioInvFrames * Math.sin(angleForLaunch);
                ratioInvFrames = speedToAnchor * frameCount / fadeTicks;
                vToAnchorX = ratioInvFrames * Math.cos(angleForAnchor);
                vToAnchorY = ratioInvFrames * Math.sin(angleForAnchor);
                vTotalX = vLaunchX + vToAnchorX;
                vTotalY = vLaunchY + vToAnchorY;
            } else {
                vTotalX = speedToAnchor * Math.cos(angleForAnchor);
                vTotalY = speedToAnchor * Math.sin(angleForAnchor);
            }
            // Each component is rounded to a whole unit, so a blended speed under 0.5 along an
            // axis moves nothing on that axis.
            updateMotion((int) Math.round(vTotalX), (int) Math.round(vTotalY), true, 700.0, 700.0);
            refreshPosition();
        }
        // The frame count advances even on calls that do not move the ball.
        frameCount++;
    }
    private Color colorFor(final int ticks) { return ramp.nextColor(ticks); }
    private int getTicks() { return frameCount; }
    public final boolean isFinished() {
        if ((frameCount > 62) && (isNearPoint(PointyPane.swatch.origin, 2.0))) return true;
        return false;
    }
    public final void chase(double width, double height) {
        // Post-increment: the ramp gets the current frame, then the count advances.
        color = ramp.nextColor(frameCount++);
        if (!isNearPoint(START_POINT, 10.0)) {
            position = computeMove(2.0, heading, false, 700.0, 700.0);
            refreshPosition();
        }
    }
    public final void follow(double width, double height) {
        color = ramp.nextColor(frameCount++);
        double speed = 2.0;
        heading = headingTo(PointyPane.swatch.origin);
        computeMove(speed, heading, false, 700.0, 700.0);
        refreshPosition();
    }
    @Override
    public final void advance(double width, double height) { super.advance(width, height); refreshPosition(); }
    public final void setTrail(Color c2, int ticksBack) {
        ramp = new ColorRamp(this.currentColor(), c2, ticksBack);
    }
    /**
     * Any key restarts the frame count.
     */
    public final void keyToAction(int keyCode) { frameCount = 0; }
}
