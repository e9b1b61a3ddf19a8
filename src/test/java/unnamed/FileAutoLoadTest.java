package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;

public class FileAutoLoadTest {

	/** Leaves no last session behind for the other tests that start the Workbench here. */
	@After
	public void cleanUp() {
		new File("workbench.xml").delete();
	}

	/** A last session that is gone from sessions/ is reported, and the window opens without a session. */
	@Test(timeout = 60000)
	public void aMissingLastSessionIsReportedAndTheWindowOpensEmpty() throws Exception {
		new File("sessions", "FileGone").delete();
		Files.writeString(new File("workbench.xml").toPath(),
				"<mvo-workbench><last-session>FileGone</last-session></mvo-workbench>");
		Thread answer = Windows.answer("Session directory not found", "OK");
		ProgressMonitorDialog dlg = new ProgressMonitorDialog("Starting Tunecraft Workbench...", null, true);
		Workbench wb = new Workbench(dlg);
		dlg.close();
		answer.join();

		MainFrame main = Environment.mainWindow;
		assertNull(wb.session);
		assertTrue(main.frame.isShowing());
		assertEquals("Zendador: (No session)", main.frame.getTitle());
		assertFalse("session actions are disabled without a session", main.frame.getJMenuBar().getMenu(1).isEnabled());
		assertFalse("Save needs a session", main.frame.getJMenuBar().getMenu(0).getItem(2).isEnabled());
	}
}
