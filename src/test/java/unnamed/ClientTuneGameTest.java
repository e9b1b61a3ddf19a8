/*
 * Opens the tune game on the demo session and clicks its board with synthetic mouse events. A
 * helper thread reads and answers each message dialog. A click on the red ball is expected to
 * score 100 and a click 160 pixels away to lose 60, and the running total is expected to stop at 0
 * rather than go negative.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** The tune game: a click scores 100 minus its distance to the red ball, and the total never drops below 0. */
public class ClientTuneGameTest {

	@Test(timeout = 60000)
	public void clicksScoreByTheirDistanceToTheRedBall() throws Exception {
		SessionController controller = new SessionController();
		new DialogController(controller).openSession(new File("sessions/demo"));
		TuneGame game = new TuneGame();
		SwingUtilities.invokeAndWait(() -> game.open(controller, new Point(0, 0), false));
		Windows.waitFor("The tune of the red ball", 10000);

		int x = game.redBall.center.cellX, y = game.redBall.center.cellY;
		// Snapping the centre to its whole cell coordinates puts a click at (x, y) exactly on it,
		// at distance 0.
		game.redBall.center.setLocation(x, y); // on whole pixels, as the clicks are
		// The far point is 160 pixels to the left when x > 300 and to the right otherwise. Such a
		// click scores 100 - 160 = -60: first 100 → 40, then 40 - 60 would go below 0 and so
		// clamps to 0, "lost it all".
		int far = x > 300 ? x - 160 : x + 160;
		assertEquals("<html><p align=center>Well done!<br>You scored 100 points!</p>", click(game, x, y));
		assertEquals(100, game.totalPoints);
		assertEquals("<html><p align=center>Way off!<br>You lost 60 points!</p>", click(game, far, y));
		assertEquals(40, game.totalPoints);
		assertEquals("<html><p align=center>Way off!<br>You lost it all!</p>", click(game, far, y));
		assertEquals(0, game.totalPoints);
		assertEquals("The tune of the red ball - Score: 0", ((JLabel) game.scoreDisplay.panel.getComponent(0)).getText());
		game.frame.dispose();
	}

	/** Clicks the board as the user does and answers the game's message, returning its text. */
	private static String click(TuneGame game, int x, int y) throws Exception {
		// The answering thread starts before the click, so it is already polling when the dialog
		// appears. The click itself runs inside invokeAndWait, which returns only after the
		// handler does.
		AtomicReference<String> text = new AtomicReference<>();
		Thread answer = new Thread(() -> {
			try {
				JDialog dialog = null;
				// The thread polls every 50 ms until some JDialog is showing; if several are
				// showing, the last one returned by getWindows wins.
				while (dialog == null) {
					for (Window w : Window.getWindows()) {
						if (w instanceof JDialog && w.isShowing()) {
							dialog = (JDialog) w;
						}
					}
					Thread.sleep(50);
				}
				JDialog d = dialog;
				// The message is the label whose text starts with "<html>", the form in which
				// every expected message is written.
				text.set(Windows.find(d, JLabel.class, l -> l.getText().startsWith("<html>")).getText());
				Windows.click(d, "OK");
			} catch (Exception e) {
				// Runnable cannot throw checked exceptions, so they are wrapped. A failure ends
				// only this thread and leaves the text null.
				throw new IllegalStateException(e);
			}
		});
		answer.setDaemon(true);
		answer.start();
		SwingUtilities.invokeAndWait(() -> game.panel.dispatchEvent(
				new MouseEvent(game.panel, MouseEvent.MOUSE_CLICKED, 0, 0, x, y, 1, false, MouseEvent.BUTTON1)));
		// If no dialog is answered within 10 s, text.get() returns null and the caller's
		// assertEquals fails on it.
		answer.join(10000);
		return text.get();
	}
}
