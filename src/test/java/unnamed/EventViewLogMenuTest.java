/*
 * Switches the main window's views through the View menu and checks what each view shows and which
 * menus it enables, along with the Log menu's Clear and Save. The session is started without tunes
 * once for the class. The current view and the menu bar are read from the shared main window each
 * time they are needed. A helper thread answers each dialog, and it is started before the click
 * that opens the dialog, because that click does not return until the dialog is answered. The test
 * joins that thread before checking the result. Some tests write files in the working directory
 * and remove them afterwards.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The View menu (jobs.md §3) and the Log menu (§7) of an open session. */
public class EventViewLogMenuTest {

	/**
	 * Kept for model checks; the window itself is always reached through Environment.mainWindow.
	 */
	static Workbench wb;

	@BeforeClass
	public static void open() throws Exception {
		wb = EventSession.start(false);
	}

	@AfterClass
	public static void cleanUp() throws Exception {
		EventSession.cleanUp();
	}

	/**
	 * Returns whatever view the main panel shows at the moment, so it reflects the most recent
	 * View click.
	 */
	static ItemListPanel view() {
		return Environment.mainWindow.mainPanel.getCurrentView();
	}

	/**
	 * Looks a menu up by its text; when no menu matches, the test fails with an AssertionError
	 * instead of getting null.
	 */
	static JMenu menu(String text) {
		JMenuBar bar = Environment.mainWindow.frame.getJMenuBar();
		for (int i = 0; i < bar.getMenuCount(); i++) {
			if (bar.getMenu(i).getText().equals(text)) {
				return bar.getMenu(i);
			}
		}
		throw new AssertionError("no menu " + text);
	}

	@Test(timeout = 30000)
	public void stateShowsTheStateViewAndEnablesEventAndResponse() throws Exception {
		// Log is shown first so that Event is seen disabled before State turns it on.
		TuneSession.click("View", "Log");
		assertFalse(menu("Event").isEnabled());
		TuneSession.click("View", "State");
		assertTrue(view() instanceof StateSliderPanel);
		assertTrue(menu("Event").isEnabled());
		assertTrue(menu("Response").isEnabled());
		assertFalse(menu("Log").isEnabled());
		// The State view holds a table whose first column is named Id.
		assertTrue(Windows.find(view(), javax.swing.JTable.class, t -> t.getColumnName(0).equals("Id")) != null);
	}

	@Test(timeout = 30000)
	public void orchestraShowsThePlayersAndCreatesANewPlayerWithAValidName() throws Exception {
		TuneSession.click("View", "Orchestra");
		assertTrue(view() instanceof PlayerPanel);
		// The title carries the session name followed by the view name.
		assertEquals("Zendador - EventT4 - Orchestra", Environment.mainWindow.frame.getTitle());
		// Plays the user, waiting up to 20 s for each dialog. It must be running before the New
		// Player click, which does not return until these dialogs close.
		Thread user = new Thread(() -> {
			try {
				Window w = Windows.waitFor("Create new Player", 20000);
				JTextField name = Windows.find(w, JTextField.class, f -> true);
				TuneSession.onEdt(() -> name.setText("X"));
				Windows.click(w, "OK");
				// a one-letter name is refused, and the dialog comes again
				Windows.click(Windows.waitFor("Invalid input", 20000), "OK");
				// After the refusal the same create dialog shows again, and the second name, Solo,
				// is accepted.
				Window again = Windows.waitFor("Create new Player", 20000);
				JTextField name2 = Windows.find(again, JTextField.class, f -> true);
				TuneSession.onEdt(() -> name2.setText("Solo"));
				Windows.click(again, "OK");
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		// Daemon, so a thread left waiting for a dialog cannot keep the JVM alive after the tests.
		user.setDaemon(true);
		user.start();
		TuneSession.onEdt(() -> Windows.find(view(), javax.swing.JButton.class,
				b -> "New Player".equals(b.getText())).doClick());
		// The join returns after the last OK, so the orchestra is checked only once Solo has been
		// added.
		user.join();
		assertTrue(wb.getOrchestra().containsPlayerName("Solo"));
		assertFalse(wb.getOrchestra().containsPlayerName("X"));

		// the player's name button edits the player: here it is renamed
		Thread edit = new Thread(() -> {
			try {
				Window w = Windows.waitFor("Edit player", 20000);
				// The Edit player dialog uses an AWT TextField rather than a Swing JTextField, so
				// the search asks for that class.
				java.awt.TextField name = Windows.find(w, java.awt.TextField.class, f -> true);
				TuneSession.onEdt(() -> name.setText("Soloist"));
				Windows.click(w, "Save");
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		edit.setDaemon(true);
		edit.start();
		// The new player's name button is labelled Solo; clicking it opens the edit dialog that
		// the thread answers.
		TuneSession.onEdt(() -> Windows.find(view(), javax.swing.JButton.class,
				b -> "Solo".equals(b.getText())).doClick());
		edit.join();
		assertTrue(wb.getOrchestra().containsPlayerName("Soloist"));
		assertFalse(wb.getOrchestra().containsPlayerName("Solo"));
	}

	@Test(timeout = 30000)
	public void globalSettingsShowsItsTabs() throws Exception {
		TuneSession.click("View", "Global settings");
		// The settings view can appear after the click returns, so this polls every 50 ms for up
		// to 10 s.
		long end = System.currentTimeMillis() + 10000;
		while (!(view() instanceof TabbedSettingsPanel) && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		assertTrue(view() instanceof TabbedSettingsPanel);
		JTabbedPane tabs = Windows.find(view(), JTabbedPane.class, t -> true);
		// Only the first two tabs and the last one are pinned; any tabs between them are not
		// checked.
		assertEquals("Misc", tabs.getTitleAt(0));
		assertEquals("Midi out", tabs.getTitleAt(1));
		assertEquals("Client apps", tabs.getTitleAt(tabs.getTabCount() - 1));
		// a Misc option is taken at once and saved with the workbench
		javax.swing.JCheckBox clear = Windows.find(view(), javax.swing.JCheckBox.class,
				b -> "Clear chord sequence status at stop.".equals(b.getText()));
		// The test toggles from the current value, so it holds whichever state the flag starts in.
		boolean before = wb.globalSettings.clearChordSequenceAtStop;
		TuneSession.onEdt(clear::doClick);
		assertEquals(!before, wb.globalSettings.clearChordSequenceAtStop);
		// Save writes workbench.xml in the working directory, where the flag is stored as an
		// attribute holding the new value.
		TuneSession.click("File", "Save");
		assertTrue(Files.readString(new File("workbench.xml").toPath())
				.contains("clear-chord-sequence-status-at-stop=\"" + !before + "\""));
	}

	@Test(timeout = 30000)
	public void clientApplicationItemFollowsTheSessionsClient() throws Exception {
		// Scans every item in View; if several start with "Client application", the last one found
		// is used.
		JMenuItem item = null;
		for (int i = 0; i < menu("View").getItemCount(); i++) {
			if (menu("View").getItem(i).getText().startsWith("Client application")) {
				item = menu("View").getItem(i);
			}
		}
		assertNotNull(item);
		assertEquals("Client application", item.getText());
		assertFalse(item.isEnabled());
		// Session settings hands the chosen client to the item
		ApplicationEntry entry = new ApplicationEntry(new File("mai.jar"), "com.zendador.client.pointy.PointyPane",
				new File("."));
		// Handing the theme view a client entry relabels the item with the client's name and
		// enables it.
		TuneSession.onEdt(() -> Environment.mainWindow.themeView.setClientApplication(entry));
		assertEquals("Client application: Pointy", item.getText());
		assertTrue(item.isEnabled());
		// Reapplying the session settings brings back the session's own client, none here as the
		// first checks showed, so the item returns to its plain, disabled state.
		TuneSession.onEdt(() -> Environment.mainWindow.themeView.applyState(wb.getSessionSettings()));
		assertEquals("Client application", item.getText());
		assertFalse(item.isEnabled());
	}

	@Test(timeout = 30000)
	public void logShowsTheLogWhichClearEmpties() throws Exception {
		TuneSession.click("View", "Log");
		assertTrue(view() instanceof LogWindow);
		assertTrue(menu("Log").isEnabled());
		// A line logged through DebugUtil appears in the log view's text area.
		DebugUtil.log("something to clear");
		assertTrue(Environment.mainWindow.logView.log.getText().contains("something to clear"));
		TuneSession.click("Log", "Clear");
		assertEquals("", Environment.mainWindow.logView.log.getText());
	}

	@Test(timeout = 30000)
	public void logSaveWritesTheTextToTheFirstFreeFile() throws Exception {
		// Deletes slots 0 to 2 left from earlier runs so the numbering starts from a known state.
		for (int i = 0; i < 3; i++) {
			new File("MVO_log_" + i + ".txt").delete();
		}
		// Slot 0 is taken, so Save must write slot 1 and leave slot 0's text unchanged.
		Files.writeString(new File("MVO_log_0.txt").toPath(), "older log");
		TuneSession.click("View", "Log");
		// Clearing first keeps output from earlier tests out of the saved text.
		TuneSession.click("Log", "Clear");
		DebugUtil.log("line to keep");
		// The answerer for the confirmation must be started before Save opens it.
		Thread ok = Windows.answer("Saved log", "OK");
		TuneSession.click("Log", "Save");
		// The join returns once the confirmation's OK has been clicked, so the file is in place
		// before it is read.
		ok.join();
		assertEquals("older log", Files.readString(new File("MVO_log_0.txt").toPath()));
		assertTrue(Files.readString(new File("MVO_log_1.txt").toPath()).contains("line to keep"));
		// Only one new file is written, so slot 2 stays free.
		assertFalse(new File("MVO_log_2.txt").exists());
		new File("MVO_log_0.txt").delete();
		new File("MVO_log_1.txt").delete();
	}
}
