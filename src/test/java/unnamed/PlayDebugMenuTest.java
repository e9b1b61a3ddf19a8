package unnamed;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The debug items of the Orchestra menu (jobs.md §4), there when debug logging is off. */
public class PlayDebugMenuTest {

	static final String SESSION = "PlayTestDebug";

	@BeforeClass
	public static void startWithSession() throws Exception {
		Environment.debugLogging = false;
		PlaySession.start(SESSION, PlaySession.theme(SESSION, "Tune1", 2, true));
	}

	@AfterClass
	public static void cleanUp() {
		new File("workbench.xml").delete();
	}

	/**
	 * While playing, Dump states and Print heaviest scCh-tree write to stdout. (Print heaviest
	 * position trees only looks up the timeline and prints nothing.)
	 */
	@Test(timeout = 60000)
	public void debugItemsPrintToStandardOutput() throws Exception {
		SwingUtilities.invokeAndWait(TuneSession.item("Orchestra", "Play")::doClick);
		Thread.sleep(1000);
		String[][] items = { { "Dump states", "State:" }, { "Print heaviest scCh-tree", "treeToString:" } };
		for (String[] item : items) {
			PrintStream out = System.out;
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			System.setOut(new PrintStream(buf, true));
			try {
				SwingUtilities.invokeAndWait(TuneSession.item("Orchestra", item[0])::doClick);
			} finally {
				System.setOut(out);
			}
			assertTrue(item[0] + " printed", buf.toString().contains(item[1]));
		}
		SwingUtilities.invokeAndWait(TuneSession.item("Orchestra", "Stop")::doClick);
		assertTrue(PlaySession.dialogs.toString(), PlaySession.dialogs.isEmpty());
	}
}
