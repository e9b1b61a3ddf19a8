/*
 * Keeps the last pointer position over the board and serves it as an Endpoints point through getX
 * and getY. Each move or drag stores the new coordinates and then calls relax on the game's
 * tracker so it sees the new position, while a click is passed straight to the game's handleClick.
 */
package unnamed;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/**
 * Tracks the mouse position over the board and passes clicks on to the game.
 */
final class BallMouseListener
implements MouseListener, MouseMotionListener, Endpoints {

/**
 * Stays at 0 until the first move or drag event arrives.
 */
private double ball2x;
private double ball2y;
private TuneGame game;

public BallMouseListener(TuneGame game) {
this.game=game;
}

@Override
public final void mouseDragged(MouseEvent e) {
ball2x=e.getPoint().getX();
ball2y=e.getPoint().getY();
game.tracker.relax();
}

private static void doNothing() {}

@Override
public final void mouseMoved(MouseEvent e) {
	ball2x=e.getPoint().getX();
	ball2y=e.getPoint().getY();
	game.tracker.relax();
}

@Override
public final void mouseClicked(MouseEvent e) {
	game.handleClick(e.getX(), e.getY());
	return;
}

@Override
public final void mousePressed(MouseEvent e) {

}

@Override
public final void mouseReleased(MouseEvent e) {
}

@Override
public final void mouseEntered(MouseEvent e) {
}

@Override
public final void mouseExited(MouseEvent e) {}

@Override
public final double getY() {
  return ball2y;
}
@Override
public final double getX() {
  return ball2x;
}

}
