/*
 * Starts the workbench with a progress dialog from past the licence step, then checks the showing
 * main window: its title with no session, its ten menus in order, a disabled session-edit menu, a
 * pid.txt file on disk and no licence-acceptance file.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenuBar;

import org.junit.Test;

public class WorkbenchStartTest {

	/** Begins behind the licence check, as CW.main does once the licence is accepted. */
	@Test
	public void startReachesTheMainWindowWithItsMenus() throws Exception {
		// Removes any workbench.xml left by an earlier run, so every run starts without it.
		new File("workbench.xml").delete();
		ProgressMonitorDialog dlg = new ProgressMonitorDialog("Starting Tunecraft Workbench...", null, true);
		new Workbench(dlg);
		dlg.close();

		MainFrame main = Environment.mainWindow;
		assertTrue(main.frame.isShowing());
		assertEquals("Zendador: (No session)", main.frame.getTitle());
		JMenuBar bar = main.frame.getJMenuBar();
		List<String> menus = new ArrayList<>();
		for (int i = 0; i < bar.getMenuCount(); i++) {
			menus.add(bar.getMenu(i).getText());
		}
		assertEquals(List.of("File", "Session edit", "View", "Orchestra", "Event", "Response", "Log", "Tools",
				"Tune edit", "Help"), menus);
		assertFalse("session actions are disabled without a session", bar.getMenu(1).isEnabled());
		assertTrue(new File("pid.txt").exists());
		assertFalse(new File("License_agreement_I_Accepted_it.txt").exists());
	}
}
