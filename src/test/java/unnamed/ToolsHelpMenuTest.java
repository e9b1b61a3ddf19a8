/*
 * Starts one Workbench for all tests, then clicks items of the Help menu, the last menu on the
 * main window's bar. Each test checks what the click shows. Quick Start and the licence fill the
 * main window's content area, and the tests find them by component type. User manual and About
 * open modal dialogs, so those items are clicked with invokeLater. Windows.answer or a reader
 * thread waits for each dialog. Files the items read, the jar and release.properties, are laid
 * down for the test and removed afterwards.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import java.awt.Desktop;
import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/** Help menu: Quick Start, User manual, Licence agreement, About with its Environment button. */
public class ToolsHelpMenuTest {

	@BeforeClass
	public static void startWorkbench() throws Exception {
		// The start runs without a workbench.xml left over from an earlier run.
		new File("workbench.xml").delete();
		ProgressMonitorDialog dlg = new ProgressMonitorDialog("Starting Tunecraft Workbench...", null, true);
		new Workbench(dlg);
		dlg.close();
	}

	@Test(timeout = 30000)
	public void quickStartShowsTheHelpTextInTheWindow() throws Exception {
		// invokeAndWait returns after the click is handled, so the panel is already in the content
		// area when the search runs.
		SwingUtilities.invokeAndWait(item("Quick Start")::doClick);
		AboutPanel shown = Windows.find(Environment.mainWindow.frame.getContentPane(), AboutPanel.class, p -> true);
		assertNotNull("the Quick Start text is in the content area", shown);
		assertNotNull(Windows.find(shown, JLabel.class, l -> l.getText().contains("1. Open a session")));
	}

	/** Without browser support here, the item gets as far as the browser call and reports it failed. */
	@Test(timeout = 30000)
	public void userManualGoesToTheBrowser() throws Exception {
		// Skipped wherever a real browser could open.
		assumeFalse("a browser would open", Desktop.isDesktopSupported()
				&& Desktop.getDesktop().isSupported(Desktop.Action.BROWSE));
		// The answering thread starts before the click, so it is waiting when the modal error
		// dialog appears.
		Thread answer = Windows.answer("A problem occured", "OK");
		// invokeLater, because invokeAndWait would block until the modal dialog closed.
		SwingUtilities.invokeLater(item("User manual")::doClick);
		answer.join(20000);
		// A finished answering thread means the dialog appeared and was answered within 20
		// seconds.
		assertTrue("the failed browser call was reported", !answer.isAlive());
	}

	@Test(timeout = 30000)
	public void licenceAgreementShowsTheTextFromMaiJar() throws Exception {
		String licence;
		// The resource on the test class path supplies the expected text.
		try (InputStream in = getClass().getResourceAsStream("/License_agreement.txt")) {
			licence = new String(in.readAllBytes(), Charset.defaultCharset());
		}
		File jar = new File("mai.jar");
		boolean made = !jar.exists(); // tests run before the build packs mai.jar: lay one down for the test
		if (made) {
			try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
				out.putNextEntry(new JarEntry("License_agreement.txt"));
				// Writing with the default charset matches how the expected text was decoded, so
				// the bytes agree.
				out.write(licence.getBytes(Charset.defaultCharset()));
			}
		}
		try {
			SwingUtilities.invokeAndWait(item("Licence agreement")::doClick);
		} finally {
			if (made) {
				// Environment.mainJar is closed before this test's jar is deleted, since an open
				// file can block deletion on some platforms.
				Environment.mainJar.close();
				Files.delete(jar.toPath());
			}
		}
		JarFileTab tab = Windows.find(Environment.mainWindow.frame.getContentPane(), JarFileTab.class, p -> true);
		assertNotNull("the licence is in the content area", tab);
		// The text area must show the whole licence text, unchanged.
		assertEquals(licence, Windows.find(tab, JTextArea.class, a -> true).getText());
	}

	@Test(timeout = 30000)
	public void aboutShowsTheReleaseAndItsEnvironmentButtonTheProcess() throws Exception {
		File release = new File("release.properties");
		// Writes the release fields the About label is built from; the check expects them joined
		// by <br>.
		Files.writeString(release.toPath(), "currentRelease=7.3\nreleaseDate=2015-06-01\n");
		try {
			SwingUtilities.invokeLater(item("About")::doClick);
			Window about = Windows.waitFor("About", 10000);
			assertNotNull(Windows.find(about, JLabel.class,
					l -> l.getText() != null && l.getText().contains("MAI<br>7.3<br>2015-06-01")));
			String[] environment = new String[1];
			// The reader waits for the Execution environment dialog and takes its JVM label text
			// before pressing OK. It is started before the Environment click, so it is already
			// waiting.
			Thread reader = new Thread(() -> {
				try {
					Window env = Windows.waitFor("Execution environment", 20000);
					environment[0] = Windows.find(env, JLabel.class,
							l -> l.getText() != null && l.getText().contains("JVM")).getText();
					Windows.click(env, "OK");
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			});
			// Daemon, so a reader still waiting cannot keep the JVM alive.
			reader.setDaemon(true);
			reader.start();
			Windows.click(about, "Environment");
			reader.join(20000);
			// The label must list the running process id and the absolute working directory.
			assertTrue(environment[0], environment[0].contains("Process id: <br>" + Workbench.currentProcessId()));
			assertTrue(environment[0], environment[0].contains("Working directory:<br>" + new File("").getAbsolutePath()));
			Windows.click(about, "OK");
		} finally {
			release.delete();
		}
	}

	private static JMenuItem item(String text) {
		JMenuBar bar = Environment.mainWindow.frame.getJMenuBar();
		// The Help menu is taken to be the last menu on the bar.
		JMenu help = bar.getMenu(bar.getMenuCount() - 1);
		for (int i = 0; i < help.getItemCount(); i++) {
			// JMenu.getItem returns null for separators, hence the null test.
			if (help.getItem(i) != null && text.equals(help.getItem(i).getText())) {
				return help.getItem(i);
			}
		}
		throw new AssertionError("no Help > " + text);
	}
}
