package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.zendador.client.pointy.PointyPane;

/**
 * PointyPane.main opens the session that mai.xml names and shows its game window.
 * It starts on a session saved by the Workbench, sounds through the stand-in card, and
 * tells of a missing mai.xml.
 */
public class ClientPointyStartTest {

	static {
		// the stand-in sound card writes what Gervill plays here; set before Gervill opens
		new File("pointy-test.wav").delete();
		System.setProperty("soundcard.wav", new File("pointy-test.wav").getAbsolutePath());
	}

	private final Path mai = Paths.get("mai.xml");
	private byte[] before;
	private PointyPane pane;

	@Before
	public void writeMaiXml() throws Exception {
		before = Files.exists(mai) ? Files.readAllBytes(mai) : null;
		Files.write(mai, "<mai-client><session-directory>sessions/demo</session-directory></mai-client>".getBytes());
	}

	@After
	public void removeMaiXml() throws Exception {
		if (pane != null) {
			// its orchestra stops, so the next test hears only its own
			PointyPane.getDialogControllerOf(pane).getSession().stopPlayback();
		}
		if (before == null) {
			Files.deleteIfExists(mai);
		} else {
			Files.write(mai, before);
		}
	}

	@Test(timeout = 60000)
	public void mainOpensTheSessionOfMaiXmlAndShowsTheGame() throws Exception {
		main();
		assertTrue(PointyPane.isStarted(pane));
		Session session = PointyPane.getDialogControllerOf(pane).getSession().getSession();
		assertEquals(new File("sessions/demo"), session.directory);
		assertNotNull("its tune", session.findTheme("Demo"));
		assertTrue("its events", session.stateEvents.findMissingIds(new int[] { 0, 1, 2, 4, 5, 6, 7, 8, 9 }).isEmpty());
	}

	/** A session as the Workbench saves it: no weight yet on its chord sequence, and no events. */
	@Test(timeout = 60000)
	public void mainStartsASessionSavedByTheWorkbench() throws Exception {
		String theme = PlaySession.theme("PointyWb", "Tune1", 2, true, "melody-parts", 0, 0);
		Files.writeString(Paths.get("sessions/PointyWb/session.xml"), "<session><theme-list>" + theme + "</theme-list></session>");
		Files.write(mai, "<mai-client><session-directory>sessions/PointyWb</session-directory></mai-client>".getBytes());
		Thread undefined = Windows.answer("Undefined events in current session", "OK");
		main();
		undefined.join();
		assertTrue(PointyPane.isStarted(pane));
		assertTrue("its orchestra plays", PointyPane.getDialogControllerOf(pane).getSession().getSequencer().isActive());
	}

	@Test(timeout = 60000)
	public void theGameIsHeardThroughTheStandInCard() throws Exception {
		long before = new File("pointy-test.wav").length();
		main();
		Thread.sleep(3000);
		assertTrue("sound in the WAV", PlaySessionTest.maxAmplitude("pointy-test.wav", before) > 100);
	}

	@Test(timeout = 60000)
	public void withoutMaiXmlMainTellsSo() throws Exception {
		Files.delete(mai);
		Thread start = new Thread(() -> PointyPane.main(new String[0]));
		start.setDaemon(true);
		start.start();
		JDialog message = (JDialog) Windows.waitFor("Caught exception", 20000);
		assertTrue(Windows.find(message, JLabel.class, l -> String.valueOf(l.getText()).contains("mai.xml")) != null);
		Windows.click(message, "OK");
		start.join(10000);
		assertFalse("main returned", start.isAlive());
	}

	/** Runs PointyPane.main until it returns; its game window stays open (closing it ends the program) but hidden. */
	private PointyPane main() throws Exception {
		Thread start = new Thread(() -> PointyPane.main(new String[0]));
		start.setDaemon(true);
		start.start();
		start.join(40000);
		assertFalse("main returned", start.isAlive());
		JFrame frame = (JFrame) Windows.waitFor("Pointy", 10000);
		SwingUtilities.invokeAndWait(() -> frame.setVisible(false));
		return pane = (PointyPane) frame.getContentPane();
	}
}
