/*
 * Drives the Client apps tab of View › Global settings: one test adds a client application through
 * its form, saves with File › Save, checks that workbench.xml names the class, starts a second
 * Workbench that reads it back, and removes it again; the other test checks that a class which
 * cannot be loaded is refused. Each modal dialog is answered from a helper thread started before
 * its button is clicked with invokeLater, since invokeAndWait would block while the dialog is
 * open. SettingsSession.cleanUp runs after each test.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

/** View > Global settings, Client apps tab: Add and Remove, kept in workbench.xml. */
public class SettingsClientAppsTest {

	private static final String CLIENT = "com.zendador.client.pointy.PointyPane";

	@After
	public void tearDown() throws Exception {
		SettingsSession.cleanUp();
	}

	@Test(timeout = 120000)
	public void addedClientIsSavedReadBackAndRemoved() throws Exception {
		Workbench wb = SettingsSession.start();
		ClientAppPanel panel = clientTab();
		JTable table = Windows.find(panel, JTable.class, t -> true);

		Thread form = fillForm(CLIENT, "mai.jar");
		// invokeLater because Add opens the modal form, which stays open until the form thread
		// presses Save.
		SwingUtilities.invokeLater(() -> button(panel, "Add").doClick());
		form.join();
		// An empty task on the event thread lets the events queued after the form closed run
		// before the counts are read.
		SwingUtilities.invokeAndWait(() -> { });
		assertEquals(1, wb.getApplicationManager().getSize());
		assertEquals(1, table.getRowCount());

		TuneSession.click("File", "Save");
		assertTrue(Files.readString(new File("workbench.xml").toPath()).contains(CLIENT));
		// The first window is disposed before a second Workbench starts, so that the panel lookups
		// below find the new one.
		SwingUtilities.invokeAndWait(() -> wb.gui.frame.dispose());
		ProgressMonitorDialog dlg = new ProgressMonitorDialog("Starting Tunecraft Workbench...", null, true);
		Workbench again = new Workbench(dlg);
		dlg.close();
		assertEquals(1, again.getApplicationManager().getSize());

		ClientAppPanel panel2 = clientTab();
		JTable table2 = Windows.find(panel2, JTable.class, t -> true);
		// Row 0 is selected so that Remove acts on it; the answer thread then presses OK on the
		// Remove dialog.
		SwingUtilities.invokeAndWait(() -> table2.changeSelection(0, 0, false, false));
		Thread ok = Windows.answer("Remove", "OK");
		SwingUtilities.invokeLater(() -> button(panel2, "Remove").doClick());
		ok.join();
		SwingUtilities.invokeAndWait(() -> { });
		assertEquals(0, again.getApplicationManager().getSize());
		assertEquals(0, table2.getRowCount());
	}

	@Test(timeout = 120000)
	public void aClassThatCannotBeLoadedIsRefused() throws Exception {
		Workbench wb = SettingsSession.start();
		ClientAppPanel panel = clientTab();
		Thread form = fillForm("no.such.ClientApp", "mai.jar");
		// Started before Add is clicked so it is already waiting when the refusal dialog appears.
		Thread info = Windows.answer("Could not add client application", "OK");
		SwingUtilities.invokeLater(() -> button(panel, "Add").doClick());
		form.join();
		info.join();
		SwingUtilities.invokeAndWait(() -> { });
		assertEquals(0, wb.getApplicationManager().getSize());
	}

	private static ClientAppPanel clientTab() throws Exception {
		SettingsMiscTest.openGlobalSettings();
		ClientAppPanel panel = Windows.find(Environment.mainWindow.frame, ClientAppPanel.class, p -> true);
		SwingUtilities.invokeAndWait(() -> ((JTabbedPane) panel.getParent()).setSelectedComponent(panel));
		return panel;
	}

	private static JButton button(ClientAppPanel panel, String text) {
		return Windows.find(panel, JButton.class, b -> text.equals(b.getText()));
	}

	/** From another thread: fills the "Add application" form and presses Save. */
	private static Thread fillForm(String className, String jar) {
		Thread t = new Thread(() -> {
			try {
				Window w = Windows.waitFor("Add application", 20000);
				SwingUtilities.invokeAndWait(() -> {
					// The form's text fields are taken in the order they are its direct children;
					// with fewer than four, the thread fails and ends, and join returns all the
					// same.
					ClientAppForm f = Windows.find(w, ClientAppForm.class, x -> true);
					List<JTextField> fields = new ArrayList<>();
					for (Component c : f.getComponents()) {
						if (c instanceof JTextField) {
							fields.add((JTextField) c);
						}
					}
					fields.get(0).setText("Pointy");
					fields.get(1).setText(className);
					fields.get(2).setText(jar);
					fields.get(3).setText(".");
				});
				Windows.click(w, "Save");
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		// A daemon thread, so a form that never shows leaves nothing running once waitFor gives up
		// after 20 seconds.
		t.setDaemon(true);
		t.start();
		return t;
	}
}
