/*
 * Drives the Pointy game's sprites directly, with no window shown: a LaunchBall stands for Pointy,
 * and FoeBall objects are stepped by hand through update, alphaFor and doCircle on a 700 by 700
 * arena. Key presses reach Pointy only through the key helper. Each test counts its steps and then
 * checks heading, position, alpha or the lists a sprite joins. The pane and Pointy are fresh for
 * each test, since JUnit makes a new instance per test method, but PointyPane.swatch and
 * PointyPane.polygon are static and so are shared by all tests in the run.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;

import org.junit.Test;

import com.zendador.client.pointy.PointyPane;

/** The Pointy game's sprites: steering Pointy, a hit foe fading out, foes joining the orbit. */
public class ClientPointySpritesTest {

	private final PointyPane pane = new PointyPane();
	/**
	 * Pointy starts at (350, 233), the point the steering test adds its move to.
	 */
	private final LaunchBall pointy = new LaunchBall(new PlanePoint(350, 233), new ArrayList(), new ArrayList(),
			new ArrayList(), pane);

	/**
	 * The event's source is a throwaway label; KEY_PRESSED goes to keyPressed and any other id
	 * goes to keyReleased.
	 */
	private void key(int id, int code) {
		KeyEvent e = new KeyEvent(new JLabel(), id, 0, 0, code, KeyEvent.CHAR_UNDEFINED);
		if (id == KeyEvent.KEY_PRESSED) {
			pointy.keyPressed(e);
		} else {
			pointy.keyReleased(e);
		}
	}

	@Test
	public void heldTurnKeyTakesOverWhenTheOtherIsReleasedAndUpDrivesAlongTheHeading() {
		// With a turn step of 0.1, each update while left is held should lower the heading by 0.1.
		// Holding D as well should undo that step, giving 0.0, and releasing D should let left
		// turn again, giving -0.1.
		pointy.setMoveDistance(2.0);
		pointy.setMaxAlphaDelta(0.1);
		key(KeyEvent.KEY_PRESSED, KeyEvent.VK_LEFT);
		pointy.update(700, 700, true);
		assertEquals(-0.1, pointy.heading, 1e-9);
		key(KeyEvent.KEY_PRESSED, KeyEvent.VK_D);
		pointy.update(700, 700, true);
		assertEquals(0.0, pointy.heading, 1e-9);
		key(KeyEvent.KEY_RELEASED, KeyEvent.VK_D);
		pointy.update(700, 700, true);
		assertEquals("left is still held", -0.1, pointy.heading, 1e-9);
		key(KeyEvent.KEY_RELEASED, KeyEvent.VK_LEFT);
		key(KeyEvent.KEY_PRESSED, KeyEvent.VK_W);
		pointy.update(700, 700, true);
		// One step under W moves the centre by the move distance 2 along heading -0.1, so x = 350
		// + 2·cos(-0.1) ≈ 351.99 and y = 233 + 2·sin(-0.1) ≈ 232.80.
		assertEquals(350 + 2 * Math.cos(-0.1), pointy.center.x, 1e-9);
		assertEquals(233 + 2 * Math.sin(-0.1), pointy.center.y, 1e-9);
		assertEquals(-0.1, pointy.heading, 1e-9);
	}

	@Test
	public void aHitFoeFadesOutAndIsCollectedWhenGone() {
		List removed = new ArrayList();
		// Pointy is passed as the foe's target, and the removed list is where the test expects the
		// foe to land once it has faded out.
		FoeBall foe = new FoeBall(new PlanePoint(100, 100), Math.PI, pointy, removed, pane, 0);
		foe.setMoveDistance(1.7);
		foe.setMaxAlphaDelta(0.01);
		foe.deactivate(true);
		for (int i = 0; i < 50; i++) {
			foe.alphaFor(700, 700);
		}
		// This is integer arithmetic: 49·255/125 = 12495/125, which truncates to 99, so alpha
		// should be 255 - 99 = 156 after 50 steps.
		assertEquals(255 - 49 * 255 / 125, foe.color.getAlpha());
		assertTrue("it leaves toward the lower right corner", foe.center.x > 100 && foe.center.y > 100);
		for (int i = 50; i < 125; i++) {
			foe.alphaFor(700, 700);
		}
		// After 125 steps the foe is still not collected; the 126th step should bring alpha to 0
		// and add the foe to removed.
		assertTrue(removed.isEmpty());
		foe.alphaFor(700, 700);
		assertEquals(0, foe.color.getAlpha());
		assertEquals(List.of(foe), removed);
	}

	@Test
	public void aCirclingFoeJoinsTheOrbitAroundTheArena() {
		FoeBall foe = new FoeBall(new PlanePoint(845, 350), Math.PI, pointy, new ArrayList(), pane, 0);
		foe.setMoveDistance(4.0);
		foe.setMaxAlphaDelta(0.025);
		// The loop stops as soon as circleState reaches polarTurn, or after 3000 steps so a foe
		// that never joins cannot hang the test.
		for (int i = 0; i < 3000 && foe.circleState != Turn.polarTurn; i++) {
			foe.doCircle(PointyPane.swatch, null, 700, 700);
		}
		assertEquals(Turn.polarTurn, foe.circleState);
		// PointyPane.polygon is static, so this equality holds only while no other foe has joined
		// it in the same run.
		assertEquals(List.of(foe), PointyPane.polygon);
		for (int i = 0; i < 500; i++) {
			foe.doCircle(PointyPane.swatch, null, 700, 700);
		}
		// After 500 more steps, the foe's distance to the arena centre is expected to match the
		// swatch radius to within 1.0.
		assertEquals("it orbits on the arena's rim", PointyPane.swatch.getRadius(),
				foe.center.distanceToPoint(PointyPane.swatch.center), 1.0);
	}

	@Test
	public void theFifthLostLifeEndsPlayAndPointyDriftsBackToTheArenaCentre() {
		pane.running = true;
		// Losing 3 of 5 lives should fade Pointy to 255 - 255·3/5 = 255 - 153 = 102 while play
		// keeps running. The fifth lost life should clear pane.running.
		pointy.launch(3, 5);
		assertTrue(pane.running);
		assertEquals(255 - 255 * 3 / 5, pointy.color.getAlpha());
		pointy.launch(5, 5);
		assertEquals(false, pane.running);

		// the die phase: Pointy is pulled back to the centre and settles there
		pointy.setTrail(java.awt.Color.BLACK, 250);
		// The loop runs alphaFor until isFinished, capped at 1000 steps, and Pointy must then end
		// within 2.0 of the arena centre.
		for (int i = 0; i < 1000 && !pointy.isFinished(); i++) {
			pointy.alphaFor(700, 700);
		}
		assertTrue(pointy.isFinished());
		assertTrue(pointy.center.distanceToPoint(PointyPane.swatch.center) < 2.0);
	}
}
