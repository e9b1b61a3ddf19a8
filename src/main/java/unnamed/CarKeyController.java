/*
 * Turns arrow and WASD key events into driving flags that update() later applies to the inherited
 * shape. keyPressed and keyReleased look each code up through keyToAction and only set or clear
 * the turning, accelerating and braking flags, with latches remembering which turn keys are still
 * held. Nothing moves until update() is called: it changes heading and position from the flags,
 * then refreshes points when some flag is set.
 */
package unnamed;

import java.awt.Color;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Map;
import java.util.TreeMap;

public class CarKeyController extends ArrowShape implements KeyListener {

    // key to action map
    private Map keyCodeActions;

    // positions in keyCodeActions array
    private static final int NO_ACTION = -1;
    /**
     * Action codes are the values stored in keyCodeActions and the cases the key handlers switch
     * on; NO_ACTION matches no case, so unmapped keys are ignored.
     */
    private static final int ACTION_LEFT = 0;
    private static final int ACTION_RIGHT = 1;
    private static final int ACTION_UP = 2;
    private static final int ACTION_DOWN = 3;

    /**
     * The latches record that a turn key is still held, so releasing one turn key can restore the
     * opposite turn that is still down.
     */
    private boolean leftLatched;
    private boolean turningLeft;
    private boolean turningRight;
    private boolean rightLatched;
    protected boolean accelerating;
    protected boolean braking;

    // constructor

    public CarKeyController(PlanePoint pt, int angle, double distance,
                            Color color) {
        super(pt, angle, distance, color);
        keyCodeActions = new TreeMap();
        // left arrow
        keyCodeActions.put(Integer.valueOf(KeyEvent.VK_LEFT),
                           Integer.valueOf(ACTION_LEFT));
        // right arrow
        keyCodeActions.put(Integer.valueOf(KeyEvent.VK_RIGHT),
                           Integer.valueOf(ACTION_RIGHT));
        // up arrow
        keyCodeActions.put(Integer.valueOf(KeyEvent.VK_UP),
                           Integer.valueOf(ACTION_UP));
        // down arrow
        keyCodeActions.put(Integer.valueOf(KeyEvent.VK_DOWN),
                           Integer.valueOf(ACTION_DOWN));

        // WASD keys map to the same actions as the arrows, so either set drives the car.
        keyCodeActions.put(Integer.valueOf(KeyEvent.VK_A),
                           Integer.valueOf(ACTION_LEFT));
        keyCodeActions.put(Integer.valueOf(KeyEvent.VK_D),
                           Integer.valueOf(ACTION_RIGHT));
        keyCodeActions.put(Integer.valueOf(KeyEvent.VK_W),
                           Integer.valueOf(ACTION_UP));
        keyCodeActions.put(Integer.valueOf(KeyEvent.VK_S),
                           Integer.valueOf(ACTION_DOWN));
    }

    // keylistener interface

    /* (non-Javadoc)
     * @See java.awt.event.KeyListener#keyPressed(java.awt.event.KeyEvent)
     */
    @Override
    public void keyPressed(KeyEvent e) {
        switch (keyToAction(e.getKeyCode())) {
        // Pressing a turn key cancels the opposite turn, so at most one turning flag is true after
        // a press.
        case ACTION_LEFT:
            turningLeft = true;
            leftLatched = true;
            turningRight = false;
            break;
        case ACTION_RIGHT:
            turningRight = true;
            rightLatched = true;
            turningLeft = false;
            break;
        case ACTION_UP:
            accelerating = true;
            braking = false;
            break;
        case ACTION_DOWN:
            braking = true;
            accelerating = false;
            break;
        }
    }

    /* (non-Javadoc)
     * @See java.awt.event.KeyListener#keyReleased(java.awt.event.KeyEvent)
     */
    @Override
    public void keyReleased(KeyEvent e) {
        switch (keyToAction(e.getKeyCode())) {
        case ACTION_LEFT:
            turningLeft = false;
            leftLatched = false;
            // If right is still held when left is released, turning resumes to the right; e.g.
            // hold right, press left (left wins), release left, and turningRight comes back from
            // rightLatched.
            turningRight = rightLatched;
            break;
        case ACTION_RIGHT:
            turningRight = false;
            rightLatched = false;
            turningLeft = leftLatched;
            break;
        case ACTION_UP:
            accelerating = false;
            break;
        case ACTION_DOWN:
            braking = false;
            break;
        }
    }

    /* (non-Javadoc)
     * @See java.awt.event.KeyListener#keyTyped(java.awt.event.KeyEvent)
     */
    @Override
    public void keyTyped(KeyEvent e) {
        // ignored

    }

    // end keylistener methods

    private int keyToAction(int keyCode) {
        // Get the action. Default to no action.
        Integer action;
        // Unmapped codes give null from the map and fall through to NO_ACTION.
        if ((action = (Integer)keyCodeActions.get(Integer.valueOf(keyCode)))
                != null) {
            return action.intValue();
        }
        return CarKeyController.NO_ACTION;
    }

    /**
     * Clears the latches as well as the drive flags, so no held key is remembered afterwards.
     */
    public final void resetAllKeys() {
        rightLatched = false;
        leftLatched = false;
        accelerating = false;
        braking = false;
        turningRight = false;
        turningLeft = false;
    }

    /**
     * Keeps the latches, unlike resetAllKeys, so a later release of the opposite turn key can
     * still restore a turn.
     */
    public final void resetDriveKeys() {
        braking = false;
        accelerating = false;
        turningRight = false;
        turningLeft = false;
    }

    /** Update the car after inputs
     */
    public final void update(double pixelSizeX,
                             double pixelSizeY,
                             boolean redraw) {

        // soft exception
        assert (moveDistance > 0.0);

        // soft exception
        assert (maxAlphaDelta > 0.0);

        // control car heading
        if (turningLeft)
            heading -= maxAlphaDelta;
        else if (turningRight)
            heading += maxAlphaDelta;

        // control car position
        if (accelerating || braking) {
            // drive distance is negative if backing
            double driveDistance = moveDistance;
            // Braking reverses the drive distance, so the car backs up by the same step it would
            // move forward.
            if (braking)
                driveDistance = -driveDistance;
            center = polarMoveWithin(driveDistance, heading, true, pixelSizeX, pixelSizeY);
        }

        if (accelerating || braking || turningLeft || turningRight)
            updatePoints();
    }

    /** The controller is currently in use.
     *
     *  return      true if any directional keys are set
     */
    public final boolean isInputActive() {
        return (accelerating || braking || turningLeft || turningRight);
    }

    /** Move to a new position, keeping heading.
     *
     *  @param p      The new position
     */
    public final void setPosition(PlanePoint p) {
        // Only the center moves; heading is left as is, and points are refreshed so the shape
        // follows.
        center.setLocation(p.x, p.y);
        updatePoints();
    }

}
