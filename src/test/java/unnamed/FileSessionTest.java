/*
 * Starts a workbench with no last session once, then drives the File menu items through the real
 * menu bar. Items are clicked with invokeLater so the test thread stays free while their dialogs
 * are open. Helper threads wait for each dialog by title and fill it in. The test joins them, then
 * polls until the menu action has taken effect on the workbench's session or the window title. All
 * sessions live in sessions/ under names starting with File, and the class teardown deletes them
 * together with workbench.xml.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import javax.swing.JComboBox;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** File menu: New, Open, Save, Save as, each clicked on the menu as a user does. */
public class FileSessionTest {

	/**
	 * Shared by every test; each test rebinds it to its own session through load or a menu action.
	 */
	private static Workbench wb;

	@BeforeClass
	public static void start() throws Exception {
		// Removed first so the constructor does not reopen a last session.
		new File("workbench.xml").delete();
		ProgressMonitorDialog dlg = new ProgressMonitorDialog("Starting Tunecraft Workbench...", null, true);
		wb = new Workbench(dlg);
		dlg.close();
	}

	/** Leaves no last session behind for the other tests that start the Workbench here. */
	@AfterClass
	public static void cleanUp() {
		new File("workbench.xml").delete();
		// Removes every session directory whose name starts with File, the prefix all these tests
		// use.
		for (File f : new File("sessions").listFiles((d, n) -> n.startsWith("File"))) {
			deleteTree(f);
		}
	}

	@Test(timeout = 60000)
	public void newRefusesAnExistingNameAndBindsAnEmptySessionToAFreeOne() throws Exception {
		// The existing directory makes the first name typed be refused.
		new File("sessions", "FileTaken").mkdirs();
		deleteTree(new File("sessions", "FileNew"));
		Thread answers = new Thread(() -> {
			try {
				type("Create new session", "FileTaken");
				// The refusal is shown in a dialog titled Message, which must be dismissed before
				// the name dialog comes back.
				Windows.click(Windows.waitFor("Message", 20000), "OK");
				type("Create new session", "FileNew");
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		answers.start();
		clickMenu("File", "New");
		answers.join();
		// waitUntil has no limit of its own; the test's 60 s timeout stops it if the session never
		// changes.
		waitUntil(() -> wb.session != null && "FileNew".equals(wb.session.directory.getName()));
		assertEquals(new File("sessions", "FileNew"), wb.session.directory);
		assertTrue(wb.session.themes.themes.isEmpty());
		assertFalse("created only at the first save", new File("sessions", "FileNew").exists());
		assertTrue(Environment.mainWindow.frame.getTitle().startsWith("Zendador - FileNew"));
	}

	@Test(timeout = 60000)
	public void saveWritesTheSessionAndNamesItInTheWorkbench() throws Exception {
		File dir = new File("sessions", "FileSaved");
		deleteTree(dir);
		load(dir);
		wb.session.setModified(true);
		clickMenu("File", "Save");
		// An empty task run with invokeAndWait returns only after the event queue has handled the
		// earlier Save click, so the checks below see its result.
		SwingUtilities.invokeAndWait(() -> {
		});
		assertTrue(new File(dir, "session.xml").exists());
		assertFalse(wb.session.modified);
		assertTrue(Files.readString(new File("workbench.xml").toPath()).contains("<last-session>FileSaved</last-session>"));
	}

	@Test(timeout = 60000)
	public void saveReportsAFileItCannotWriteAndKeepsTheSessionModified() throws Exception {
		File dir = new File("sessions", "FileUnwritable");
		deleteTree(dir);
		load(dir);
		// A directory in place of session.xml makes writing the session fail.
		new File(dir, "session.xml").delete();
		new File(dir, "session.xml").mkdir();
		wb.session.setModified(true);
		clickMenu("File", "Save");
		Windows.click(Windows.waitFor("Save error", 20000), "OK");
		assertTrue(wb.session.modified);

		// The session path is then freed and workbench.xml is turned into a directory, so the
		// session can be written but the workbench file cannot, and Save must report that as well.
		new File(dir, "session.xml").delete();
		File workbenchXml = new File("workbench.xml");
		workbenchXml.delete();
		workbenchXml.mkdir();
		try {
			clickMenu("File", "Save");
			Windows.click(Windows.waitFor("Save error", 20000), "OK");
		} finally {
			// Removed in finally so a failed check does not leave a directory where later tests
			// write workbench.xml.
			workbenchXml.delete();
		}
	}

	@Test(timeout = 60000)
	public void openLoadsTheChosenSession() throws Exception {
		// Binds a different session first so the wait below can only pass after the switch to
		// FileOpened.
		load(new File("sessions", "FileBefore"));
		File dir = new File("sessions", "FileOpened");
		String tune = PlaySession.theme("FileOpened", "Opened", 2, true);
		Files.writeString(new File(dir, "session.xml").toPath(), "<session><theme-list>" + tune + "</theme-list></session>");
		Thread answers = new Thread(() -> {
			try {
				Window w = Windows.waitFor("Open session", 20000);
				JComboBox<?> box = Windows.find(w, JComboBox.class, b -> true);
				// Selecting the name in the combo box chooses which session directory is opened.
				SwingUtilities.invokeAndWait(() -> box.setSelectedItem("FileOpened"));
				Windows.click(w, "OK");
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		answers.start();
		clickMenu("File", "Open");
		answers.join();
		waitUntil(() -> wb.session != null && dir.equals(wb.session.directory));
		// The title can change apart from the session, so it gets its own wait.
		waitUntil(() -> Environment.mainWindow.frame.getTitle().startsWith("Zendador - FileOpened"));
		assertEquals("Opened", wb.session.themes.themes.get(0).name);
	}

	@Test(timeout = 60000)
	public void saveAsAsksAgainForATakenNameThenCopiesTheMidiFilesAndRebinds() throws Exception {
		File old = new File("sessions", "FileOld");
		File copy = new File("sessions", "FileCopy");
		deleteTree(copy);
		// FileTaken already exists, so the first name given to Save as is refused and the dialog
		// asks again.
		new File("sessions", "FileTaken").mkdirs();
		new File(old, "midi").mkdirs();
		Files.writeString(new File(old, "session.xml").toPath(), "<session/>");
		// A small midi file shows whether the copy takes the old session's midi directory along.
		Files.write(new File(old, "midi/a.mid").toPath(), new byte[] { 1, 2, 3 });
		load(old);
		Thread answers = new Thread(() -> {
			try {
				type("Save as", "FileTaken");
				type("Save as", "FileCopy");
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		answers.start();
		clickMenu("File", "Save as");
		answers.join();
		// The copied session.xml is the sign that Save as has finished.
		waitUntil(() -> new File(copy, "session.xml").exists());
		assertEquals(copy, wb.session.directory);
		assertTrue(new File(copy, "midi/a.mid").exists());
		assertTrue(Environment.mainWindow.frame.getTitle().startsWith("Zendador - FileCopy"));
	}

	/** Puts a session on disk (if absent) and loads it, as the Open job's loader does. */
	private static void load(File dir) throws Exception {
		// The session file is written only when absent, so a session.xml prepared by the caller is
		// kept.
		dir.mkdirs();
		File xml = new File(dir, "session.xml");
		if (!xml.exists()) {
			Files.writeString(xml.toPath(), "<session/>");
		}
		ProgressMonitorDialog dlg = new ProgressMonitorDialog("Loading", null, true);
		assertTrue(wb.loadSession(dir, dlg));
		dlg.close();
	}

	/** Clicks the item of the menu bar's menu, on the event thread, without waiting for its dialogs. */
	private static void clickMenu(String menu, String item) throws Exception {
		JMenuBar bar = Environment.mainWindow.frame.getJMenuBar();
		JMenuItem found = null;
		for (int i = 0; i < bar.getMenuCount(); i++) {
			JMenu m = bar.getMenu(i);
			// The inner loop runs only for the menu whose text matches; if several items match,
			// the last one wins.
			for (int j = 0; menu.equals(m.getText()) && j < m.getItemCount(); j++) {
				// JMenu.getItem returns null for separators, hence the null check.
				if (m.getItem(j) != null && item.equals(m.getItem(j).getText())) {
					found = m.getItem(j);
				}
			}
		}
		// Copied to an effectively final local for the method reference; if nothing matched it is
		// null and the isEnabled call fails.
		JMenuItem chosen = found;
		assertTrue(item + " is enabled", chosen.isEnabled());
		// invokeLater, not invokeAndWait, because the item's dialog would block the call until
		// answered, and the answers come from threads the tests start.
		SwingUtilities.invokeLater(chosen::doClick);
	}

	/** Waits for the input dialog with this title, types the text and presses OK. */
	private static void type(String title, String text) throws Exception {
		Window w = Windows.waitFor(title, 20000);
		JTextField field = Windows.find(w, JTextField.class, f -> true);
		SwingUtilities.invokeAndWait(() -> field.setText(text));
		Windows.click(w, "OK");
		// Waits up to 10 s for the dialog to close, so the next call with the same title does not
		// find this window again.
		long end = System.currentTimeMillis() + 10000;
		while (w.isShowing() && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
	}

	private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		while (!condition.getAsBoolean()) {
			Thread.sleep(50);
		}
	}

	/**
	 * Children are deleted before their directory, since File.delete removes only empty
	 * directories; a missing file gives null children and a delete that does nothing.
	 */
	private static void deleteTree(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				deleteTree(c);
			}
		}
		f.delete();
	}
}
