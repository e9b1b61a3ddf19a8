package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.swing.JFrame;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.zendador.client.pointy.PointyPane;

/** Issue 17 item 3: PointyPane.main opens the session that mai.xml names and shows its game window. */
public class ClientPointyStartTest {

	private final Path mai = Paths.get("mai.xml");
	private byte[] before;

	@Before
	public void writeMaiXml() throws Exception {
		before = Files.exists(mai) ? Files.readAllBytes(mai) : null;
		Files.write(mai, "<mai-client><session-directory>sessions/demo</session-directory></mai-client>".getBytes());
	}

	@After
	public void removeMaiXml() throws Exception {
		if (before == null) {
			Files.deleteIfExists(mai);
		} else {
			Files.write(mai, before);
		}
	}

	@Test(timeout = 60000)
	public void mainOpensTheSessionOfMaiXmlAndShowsTheGame() throws Exception {
		Thread start = new Thread(() -> PointyPane.main(new String[0]));
		start.setDaemon(true);
		start.start();
		start.join(40000);
		assertFalse("main returned", start.isAlive());

		JFrame frame = (JFrame) Windows.waitFor("Pointy", 10000);
		PointyPane pane = (PointyPane) frame.getContentPane();
		assertTrue(PointyPane.isStarted(pane));
		Session session = PointyPane.getGameManagerOf(pane).getSession().getSession();
		assertEquals(new File("sessions/demo"), session.directory);
		assertNotNull("its tune", session.findTheme("Demo"));
		assertTrue("its events", session.stateEvents.findMissingIds(new int[] { 0, 1, 2, 4, 5, 6, 7, 8, 9 }).isEmpty());
		// the window stays open: closing it ends the program (ExitOnCloseListener)
	}
}
