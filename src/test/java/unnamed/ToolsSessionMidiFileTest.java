/*
 * Writes the session ToolsT5 and a workbench.xml naming it as the last session, then starts the
 * Workbench so that the session opens. The test then opens Explore midi file from the menu bar and
 * presses Browse. It checks that the session's midi folder exists and that the file chooser starts
 * in it. The After method deletes what the run may leave, children before parents, because
 * File.delete removes only empty folders.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

/** Explore midi file with a session open: the file chooser starts in the session's midi folder. */
public class ToolsSessionMidiFileTest {

	private static final File SESSION = new File("sessions", "ToolsT5");

	@After
	public void removeTheSession() {
		// The midi folder and session.xml go before the session folder, which deletes only once it
		// is empty.
		new File("workbench.xml").delete();
		new File(SESSION, "midi").delete();
		new File(SESSION, "session.xml").delete();
		SESSION.delete();
	}

	@Test(timeout = 60000)
	public void theChooserOpensInTheSessionsMidiFolder() throws Exception {
		SESSION.mkdirs();
		// The session file holds a bare session element with no tunes.
		Files.writeString(new File(SESSION, "session.xml").toPath(), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<session/>\n");
		Files.writeString(new File("workbench.xml").toPath(), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<mvo-workbench><last-session>ToolsT5</last-session></mvo-workbench>\n");
		ProgressMonitorDialog dlg = new ProgressMonitorDialog("Starting Tunecraft Workbench...", null, true);
		new Workbench(dlg);
		dlg.close();
		assertTrue("the session is open", Environment.mainWindow.frame.getTitle().contains("ToolsT5"));

		JMenuBar bar = Environment.mainWindow.frame.getJMenuBar();
		for (int i = 0; i < bar.getMenuCount(); i++) {
			JMenu menu = bar.getMenu(i);
			for (int j = 0; j < menu.getItemCount(); j++) {
				JMenuItem item = menu.getItem(j);
				if (item != null && "Explore midi file".equals(item.getText())) {
					// invokeLater rather than invokeAndWait, since the item opens a dialog that
					// would hold the waiting call until it closed.
					SwingUtilities.invokeLater(item::doClick);
				}
			}
		}
		Window w = Windows.waitFor("Explore midi file", 10000);
		Windows.click(w, "Browse");
		Window chooserDialog = Windows.waitFor("Load midi file", 10000);
		// The predicate accepts any component, so the first JFileChooser in the dialog is taken.
		JFileChooser chooser = Windows.find(chooserDialog, JFileChooser.class, c -> true);
		File midi = new File(SESSION, "midi");
		assertTrue("the session's midi folder is made", midi.isDirectory());
		assertEquals(midi.getAbsoluteFile(), chooser.getCurrentDirectory());
		// The chooser is cancelled on the event thread, and then OK is pressed in the Explore
		// dialog.
		SwingUtilities.invokeAndWait(chooser::cancelSelection);
		Windows.click(w, "OK");
	}
}
