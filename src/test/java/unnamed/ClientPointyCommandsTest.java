package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.awt.Point;
import java.io.File;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.SwingUtilities;

import org.junit.Test;

import com.zendador.client.pointy.PointyPane;

/** Pointy as a client application: Commands > Skip state ends the intro, and play starts with its event. */
public class ClientPointyCommandsTest {

	@Test(timeout = 60000)
	public void skipStateStartsPlayWhichFiresItsEvent() throws Exception {
		SessionController controller = new SessionController();
		new DialogController(controller).openSession(new File("sessions/demo"));
		PointyPane pane = new PointyPane();
		// as Workbench.launchClientApplication starts a client of a looping session
		pane.open(controller, new Point(0, 0), false);
		pane.setDocked(false);
		JFrame frame = (JFrame) Windows.waitFor("Pointy", 10000);
		Thread.sleep(500);
		assertEquals(GameState.A_BEFORE_PLAY, pane.getState());
		StateEventManager events = controller.getSession().stateEvents;
		assertNull("the demo session has no event 20", events.findEventById(20));

		JMenu commands = frame.getJMenuBar().getMenu(0);
		assertEquals("Commands", commands.getText());
		SwingUtilities.invokeAndWait(() -> {
			for (int i = 0; i < commands.getItemCount(); i++) {
				if ("Skip state".equals(commands.getItem(i).getText())) {
					commands.getItem(i).doClick();
				}
			}
		});
		while (pane.getState() != GameState.B_PLAY || events.findEventById(20) == null) {
			Thread.sleep(20);
		}
		// play begins with a forced send of event 20, which the session gets on demand
		assertEquals("Created on demand 0", events.findEventById(20).comment);
		pane.stopRunning();
	}
}
