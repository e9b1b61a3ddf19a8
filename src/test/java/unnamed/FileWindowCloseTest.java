/*
 * Tests the close-button path end to end. A session is loaded, three settings are changed, and a
 * WINDOW_CLOSING event is sent to the main frame while the Exit? question is answered Yes. A
 * security manager records the exit status instead of letting the JVM stop. A second Workbench is
 * then built in the same JVM, and it must reopen that session from workbench.xml with the changed
 * settings. answerMessage is shared with FileExitTest and finds option dialogs by their message
 * text.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.security.Permission;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

public class FileWindowCloseTest {

	/** Leaves no last session behind for the other tests that start the Workbench here. */
	@After
	public void cleanUp() {
		new File("workbench.xml").delete();
		new File("sessions/FileClose/session.xml").delete();
		new File("sessions/FileClose").delete();
	}

	/**
	 * Set by checkExit on whichever thread calls exit and polled by the test thread, hence
	 * volatile.
	 */
	private static volatile Integer exitStatus;

	/**
	 * The close button goes through WindowCloseAdapter and saves workbench.xml; the
	 * next start reopens the last session and brings back the settings.
	 */
	@Test(timeout = 90000)
	public void closingTheWindowSavesTheWorkbenchAndTheNextStartReopensTheSession() throws Exception {
		File workbenchXml = new File("workbench.xml");
		workbenchXml.delete();
		File dir = new File("sessions", "FileClose");
		dir.mkdirs();
		// A minimal session file is enough for loadSession to bind the directory.
		Files.writeString(new File(dir, "session.xml").toPath(), "<session/>");

		ProgressMonitorDialog dlg = new ProgressMonitorDialog("Starting Tunecraft Workbench...", null, true);
		Workbench wb = new Workbench(dlg);
		assertTrue(wb.loadSession(dir, dlg));
		dlg.close();
		// settings from Global settings, kept in workbench.xml
		wb.globalSettings.autoLoadSession = true;
		wb.globalSettings.triggerCurrentEventAtShowStatePanel = true;
		// Turning tooltips off gives a third setting whose saving is checked after the restart.
		NumericField.setTooltipsEnabled(false);

		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				exitStatus = status;
				throw new SecurityException("exit blocked by the test");
			}
		});
		try {
			answerMessage("Exit?", "Yes");
			MainFrame main = Environment.mainWindow;
			// The close event is sent on the event thread without waiting, leaving the test thread
			// free to poll for the exit.
			SwingUtilities.invokeLater(() -> main.frame.dispatchEvent(new WindowEvent(main.frame, WindowEvent.WINDOW_CLOSING)));
			long end = System.currentTimeMillis() + 30000;
			while (exitStatus == null && System.currentTimeMillis() < end) {
				Thread.sleep(100);
			}
		} finally {
			System.setSecurityManager(null);
		}
		assertEquals(Integer.valueOf(0), exitStatus);
		assertTrue(Files.readString(workbenchXml.toPath()).contains("<last-session>FileClose</last-session>"));
		assertFalse(new File("pid.txt").exists());

		// Turned back on before the restart, so a false value afterwards can only come from the
		// saved workbench.
		NumericField.setTooltipsEnabled(true);
		ProgressMonitorDialog again = new ProgressMonitorDialog("Starting Tunecraft Workbench...", null, true);
		Workbench next = new Workbench(again);
		again.close();
		// Nothing is loaded by hand this time, so the session must come from the last-session
		// entry.
		assertEquals(dir, next.session.directory);
		assertTrue(Environment.mainWindow.frame.getTitle().startsWith("Zendador - FileClose"));
		assertTrue(next.globalSettings.autoLoadSession);
		assertTrue(next.globalSettings.triggerCurrentEventAtShowStatePanel);
		assertFalse(NumericField.areTooltipsEnabled());
	}

	/** Clicks the button in the showing option dialog whose message is the text (the Exit? dialog has no title). */
	static void answerMessage(String message, String button) {
		// Polls every 50 ms for up to 20 s. Only a showing JDialog holding a JOptionPane whose
		// message equals the text counts. The button is clicked once and the thread ends; if no
		// such dialog appears, it stops without clicking.
		Thread t = new Thread(() -> {
			long end = System.currentTimeMillis() + 20000;
			while (System.currentTimeMillis() < end) {
				for (Window w : Window.getWindows()) {
					JOptionPane pane = w instanceof JDialog && w.isShowing()
							? Windows.find((JDialog) w, JOptionPane.class, p -> message.equals(p.getMessage())) : null;
					if (pane != null) {
						try {
							Windows.click(w, button);
						} catch (Exception e) {
							throw new IllegalStateException(e);
						}
						return;
					}
				}
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					// An interrupt ends the search without clicking.
					return;
				}
			}
		});
		// Daemon, so an unanswered search cannot keep the JVM running.
		t.setDaemon(true);
		t.start();
	}
}
