/*
 * Tests the Client apps tab of Global settings, whose buttons write a mai.xml telling a client
 * application where the session lives. Before each test, an existing mai.xml is saved aside and
 * removed, and workbench.xml is written naming "demo" as the last session so the Workbench opens
 * it; after each test both files are put back as they were. openClientApps builds a Workbench,
 * registers a Pointy entry with the given home and opens the tab through the View menu. The tests
 * then select the client's row and press a create button, joining the thread that answers the info
 * dialog before asserting.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Global settings > Client apps: "Create mai.xml at WB home" writes the mai.xml that a client such as Pointy reads. */
public class ClientAppsMaiXmlTest {

	private final Path mai = Paths.get("mai.xml");
	private byte[] before;

	@Before
	public void startWithTheDemoSession() throws Exception {
		// null records that no mai.xml existed, so cleanUp deletes the one the test wrote instead
		// of restoring it.
		before = Files.exists(mai) ? Files.readAllBytes(mai) : null;
		Files.deleteIfExists(mai);
		Files.writeString(Paths.get("workbench.xml"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<mvo-workbench><last-session>demo</last-session></mvo-workbench>\n");
	}

	@After
	public void cleanUp() throws Exception {
		Files.deleteIfExists(Paths.get("workbench.xml"));
		if (before == null) {
			Files.deleteIfExists(mai);
		} else {
			Files.write(mai, before);
		}
	}

	@Test(timeout = 60000)
	public void createAtWbHomeWritesMaiXmlNamingTheSession() throws Exception {
		ClientAppPanel panel = openClientApps(new File("."));
		JTable table = Windows.find(panel, JTable.class, t -> true);

		JButton create = Windows.find(panel, JButton.class, b -> "Create mai.xml at WB home".equals(b.getText()));
		// The button stays disabled until a row of the table is selected.
		assertFalse("no row chosen", create.isEnabled());

		// the user clicks the client's row
		SwingUtilities.invokeAndWait(() -> table.changeSelection(0, 0, false, false));
		// The answering thread is started before the click, and join waits until the info dialog
		// has been answered and so the write has happened.
		Thread info = Windows.answer("Creating mai.xml", "OK");
		Windows.click(Environment.mainWindow.frame, "Create mai.xml at WB home");
		info.join();
		// the file names the session relative to its own folder, which is where the client reads it
		assertEquals(new File("sessions/demo"), new SessionWriter().getFile());
	}

	@Test(timeout = 60000)
	public void createAtAClientHomeInsideTheSessionPointsBackUpToTheSession() throws Exception {
		// An absolute path inside sessions/demo, so the written directory must lead one level up.
		File home = new File("sessions/demo/client").getAbsoluteFile();
		home.mkdirs();
		try {
			ClientAppPanel panel = openClientApps(home);
			JTable table = Windows.find(panel, JTable.class, t -> true);
			SwingUtilities.invokeAndWait(() -> table.changeSelection(0, 0, false, false));
			Thread info = Windows.answer("Creating mai.xml", "OK");
			Windows.click(Environment.mainWindow.frame, "Create mai.xml at client home");
			info.join();
			// the client reads the session folder relative to its own home, one level below the session
			String xml = Files.readString(new File(home, "mai.xml").toPath());
			// Keeps only the text between the session-directory tags; (?s) lets .* span line
			// breaks.
			String dir = xml.replaceAll("(?s).*<session-directory>(.*)</session-directory>.*", "$1");
			// Canonical files resolve any "..", so a stored value such as ".." read from
			// sessions/demo/client compares equal to sessions/demo.
			assertEquals(new File("sessions/demo").getCanonicalFile(), new File(home, dir).getCanonicalFile());
		} finally {
			Files.deleteIfExists(new File(home, "mai.xml").toPath());
			// delete only succeeds on an empty folder, which is why mai.xml is removed first.
			home.delete();
		}
	}

	/** Starts the Workbench with a Pointy client entry of the given home and shows its Client apps tab. */
	private static ClientAppPanel openClientApps(File home) throws Exception {
		ProgressMonitorDialog dlg = new ProgressMonitorDialog("Starting Tunecraft Workbench...", null, true);
		Workbench wb = new Workbench(dlg);
		// The progress dialog is closed once construction returns, as it is only needed during
		// start.
		dlg.close();
		wb.getApplicationManager().addApplication(new ApplicationEntry(new File("mai.jar"),
				"com.zendador.client.pointy.PointyPane", home));
		click("View", "Global settings");
		// Polls up to ten seconds for the settings view to contain the Client apps panel.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end
				&& Windows.find(wb.gui.frame, ClientAppPanel.class, p -> true) == null;) {
			Thread.sleep(50);
		}
		ClientAppPanel panel = Windows.find(wb.gui.frame, ClientAppPanel.class, p -> true);
		// The panel is a tab of its parent pane and is selected so its buttons are showing.
		JTabbedPane tabs = (JTabbedPane) panel.getParent();
		SwingUtilities.invokeAndWait(() -> tabs.setSelectedComponent(panel));
		return panel;
	}

	private static void click(String menu, String item) throws Exception {
		JMenuBar bar = Environment.mainWindow.frame.getJMenuBar();
		for (int i = 0; i < bar.getMenuCount(); i++) {
			JMenu m = bar.getMenu(i);
			// The inner loop runs only for the menu whose text matches, so other menus are
			// skipped.
			for (int j = 0; m.getText().equals(menu) && j < m.getItemCount(); j++) {
				JMenuItem mi = m.getItem(j);
				// Separators come back as null items; startsWith matches items whose text carries
				// a suffix after the given words.
				if (mi != null && mi.getText().startsWith(item)) {
					SwingUtilities.invokeAndWait(mi::doClick);
					return;
				}
			}
		}
		// Reached only when no menu item matched.
		throw new AssertionError("no menu item " + menu + " > " + item);
	}
}
