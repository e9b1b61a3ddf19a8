/*
 * Opens an empty session directory, marks the session as changed, and runs the Exit action twice
 * on the event thread. When the question is refused, the program must keep running and write
 * nothing. When it is accepted along with the save question, the session and the workbench must be
 * saved and exit must be requested with status 0. A security manager records the exit status and
 * throws instead of letting the JVM stop. It is removed in finally whatever the outcome. Each
 * answer is queued with FileWindowCloseTest.answerMessage before the action that asks.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

public class FileExitTest {

	/** Leaves no last session behind for the other tests that start the Workbench here. */
	@After
	public void cleanUp() {
		new File("workbench.xml").delete();
		new File("sessions/FileExit/session.xml").delete();
		new File("sessions/FileExit").delete();
	}

	/**
	 * Written by checkExit and polled by the test thread, hence volatile; null means no exit has
	 * been requested.
	 */
	private static volatile Integer exitStatus;

	/** File › Exit: "No" keeps the program; "Yes" offers to save the changed session, saves, and ends. */
	@Test(timeout = 90000)
	public void exitAsksFirstThenSavesTheChangedSessionAndTheWorkbench() throws Exception {
		// Starting without workbench.xml lets its later existence show that the Yes path wrote it.
		new File("workbench.xml").delete();
		File dir = new File("sessions", "FileExit");
		new File(dir, "session.xml").delete();
		dir.mkdirs();
		ProgressMonitorDialog dlg = new ProgressMonitorDialog("Starting Tunecraft Workbench...", null, true);
		Workbench wb = new Workbench(dlg);
		assertTrue(wb.loadSession(dir, dlg));
		dlg.close();
		// Marks the session as changed so that exiting asks whether to save it.
		wb.session.setModified(true);

		System.setSecurityManager(new SecurityManager() {
			// Allowing every permission leaves exit as the only call this manager intercepts.
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				exitStatus = status;
				// Throwing keeps the JVM alive after the status has been recorded.
				throw new SecurityException("exit blocked by the test");
			}
		});
		try {
			FileWindowCloseTest.answerMessage("Exit?", "No");
			SwingUtilities.invokeAndWait(() -> new ExitAction().actionPerformed(null));
			// Gives a wrongful exit 3 s to happen before checking that none did.
			Thread.sleep(3000);
			assertNull(exitStatus);
			assertTrue(Environment.mainWindow.frame.isShowing());
			assertFalse(new File("workbench.xml").exists());

			FileWindowCloseTest.answerMessage("Exit?", "Yes");
			FileWindowCloseTest.answerMessage("Save changes to FileExit?", "Yes");
			SwingUtilities.invokeAndWait(() -> new ExitAction().actionPerformed(null));
			// Polls every 100 ms for up to 30 s for the exit request.
			long end = System.currentTimeMillis() + 30000;
			while (exitStatus == null && System.currentTimeMillis() < end) {
				Thread.sleep(100);
			}
		} finally {
			System.setSecurityManager(null);
		}
		assertEquals(Integer.valueOf(0), exitStatus);
		assertTrue(new File(dir, "session.xml").exists());
		assertTrue(Files.readString(new File("workbench.xml").toPath()).contains("<last-session>FileExit</last-session>"));
		assertFalse(new File("pid.txt").exists());
	}
}
