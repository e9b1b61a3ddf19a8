package unnamed;

import static org.junit.Assert.assertNotEquals;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.Test;

import com.zendador.client.pointy.PointyPane;

/** Pointy as a client application: a click on the blue ball ends the intro and starts play. */
public class ClientPointyClickTest {

	@Test(timeout = 60000)
	public void clickOnTheBlueBallStartsPlay() throws Exception {
		SessionController controller = new SessionController();
		new DialogController(controller).openSession(new File("sessions/demo"));
		PointyPane pane = new PointyPane();
		pane.open(controller, new Point(0, 0), false);
		pane.setDocked(false);
		JFrame frame = (JFrame) Windows.waitFor("Pointy", 10000);
		Thread.sleep(500);
		// Commands > Pause holds the ball still for the click
		pane.pauseGame();
		java.lang.reflect.Field ball = PointyPane.class.getDeclaredField("field");
		ball.setAccessible(true);
		PlanePoint center = ((CircleHandle) ball.get(pane)).getCenter();
		// the listener sits on the frame, whose menu bar lies above the pane
		Point click = SwingUtilities.convertPoint(pane, (int) center.x, (int) center.y, frame);
		SwingUtilities.invokeAndWait(() -> frame.dispatchEvent(new MouseEvent(frame, MouseEvent.MOUSE_PRESSED,
				System.currentTimeMillis(), 0, click.x, click.y, 1, false, MouseEvent.BUTTON1)));
		pane.resumeGame();
		Thread.sleep(3000);
		assertNotEquals(GameState.A_BEFORE_PLAY, pane.getState());
		pane.stopRunning();
	}
}
