/*
 * Exercises the Session settings panel. Changing its controls reaches the orchestra, the session
 * and its generator, and marks the session modified; File > Save clears the mark and writes the
 * values, so a newly built Workbench has them. The client tests register an application entry,
 * either through choosePointy or through a workbench.xml written by hand, and select it in the
 * panel's combo. They then check that a restart restores it as an equal but separate object, or
 * that launching starts it and the transport's Stop halts its sequencer.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

/** Session edit > Session settings: its controls change the session, and session.xml keeps them. */
public class SettingsSessionTest {

	/**
	 * Deletes the session's files after every test.
	 */
	@After
	public void tearDown() throws Exception {
		SettingsSession.cleanUp();
	}

	@Test(timeout = 120000)
	public void sessionSettingsAreAppliedMarkedAndSavedWithTheSession() throws Exception {
		Workbench wb = SettingsSession.start();
		// A fresh start is unmodified, so the later check shows the edits set the flag.
		assertFalse(wb.session.isModified());
		TuneSession.click("Session edit", "Session settings");
		assertTrue(Environment.mainWindow.currentPanel instanceof SessionSettingsPanel);
		SessionSettingsPanel panel = (SessionSettingsPanel) Environment.mainWindow.currentPanel;

		// The lead field is the text field that shares a parent with its label.
		JLabel lead = Windows.find(panel, JLabel.class, x -> "Producer lead: ".equals(x.getText()));
		JTextField field = Windows.find(lead.getParent(), JTextField.class, x -> true);
		JCheckBox launch = Windows.find(panel, JCheckBox.class, x -> x.getText().equals("Launch client at session-open"));
		JCheckBox heaviest = Windows.find(panel, JCheckBox.class, x -> x.getText().equals("Modulate by heaviest only"));
		// The starting state is recorded, because one click only inverts it.
		boolean wasHeaviest = heaviest.isSelected();
		SwingUtilities.invokeAndWait(() -> {
			field.setText("250");
			field.postActionEvent();
			launch.doClick();
			heaviest.doClick();
		});
		// The generator is cast so its modulation flag can be read.
		TcsGenerator tcs = (TcsGenerator) wb.session.producer.producer.tcs;
		assertEquals(250, wb.getOrchestra().leadMilliseconds);
		assertTrue(wb.session.launchClientAtSessionOpen);
		assertEquals(!wasHeaviest, tcs.modulateByHeaviestOnly);
		assertTrue(wb.session.isModified());

		TuneSession.click("File", "Save");
		// Saving clears the modified flag.
		assertFalse(wb.session.isModified());
		SwingUtilities.invokeAndWait(() -> wb.gui.frame.dispose());
		ProgressMonitorDialog dlg = new ProgressMonitorDialog("Starting Tunecraft Workbench...", null, true);
		Workbench again = new Workbench(dlg);
		dlg.close();
		assertEquals(250, again.getOrchestra().leadMilliseconds);
		assertTrue(again.session.launchClientAtSessionOpen);
		assertEquals(!wasHeaviest, ((TcsGenerator) again.session.producer.producer.tcs).modulateByHeaviestOnly);
	}

	@Test(timeout = 120000)
	public void chosenClientApplicationIsKeptInTheSession() throws Exception {
		Workbench wb = SettingsSession.start();
		ApplicationEntry pointy = choosePointy(wb);
		assertSame(pointy, wb.session.clientApplication);
		assertTrue(wb.session.isModified());

		TuneSession.click("File", "Save");
		SwingUtilities.invokeAndWait(() -> wb.gui.frame.dispose());
		ProgressMonitorDialog dlg = new ProgressMonitorDialog("Starting Tunecraft Workbench...", null, true);
		Workbench again = new Workbench(dlg);
		dlg.close();
		// Equal but not the same instance: the restart builds a new entry from the saved data.
		assertEquals(pointy, again.session.clientApplication);
		assertNotSame(pointy, again.session.clientApplication);
	}

	/** A client app whose workbench.xml entry has no home directory is still saved with the session. */
	@Test(timeout = 120000)
	public void clientApplicationWithoutHomeDirectoryIsSavedWithTheSession() throws Exception {
		// The first start writes the session files; its frame is then closed before workbench.xml
		// is overwritten.
		Workbench first = SettingsSession.start();
		SwingUtilities.invokeAndWait(() -> first.gui.frame.dispose());
		// The new workbench.xml names this session as the last one and lists a client app with
		// only a jar path and a class name, with no home directory element.
		Files.writeString(new File("workbench.xml").toPath(), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<mvo-workbench><last-session>" + SettingsSession.NAME + "</last-session><application-manager>"
				+ "<mvo-client-application><path-to-jar>mai.jar</path-to-jar>"
				+ "<client-class-name>com.zendador.client.pointy.PointyPane</client-class-name>"
				+ "</mvo-client-application></application-manager></mvo-workbench>\n");
		ProgressMonitorDialog dlg = new ProgressMonitorDialog("Starting Tunecraft Workbench...", null, true);
		Workbench wb = new Workbench(dlg);
		dlg.close();
		// The only application in that file sits at index 0.
		ApplicationEntry pointy = (ApplicationEntry) wb.getApplicationManager().applications.get(0);
		TuneSession.click("Session edit", "Session settings");
		SessionSettingsPanel panel = (SessionSettingsPanel) Environment.mainWindow.currentPanel;
		JComboBox<?> clients = Windows.find(panel, JComboBox.class, c -> c.getModel() instanceof ApplicationManager);
		SwingUtilities.invokeAndWait(() -> clients.setSelectedItem(pointy));

		TuneSession.click("File", "Save");
		assertFalse("saved", wb.session.isModified());
		SwingUtilities.invokeAndWait(() -> wb.gui.frame.dispose());
		dlg = new ProgressMonitorDialog("Starting Tunecraft Workbench...", null, true);
		Workbench again = new Workbench(dlg);
		dlg.close();
		assertEquals(pointy, again.session.clientApplication);
	}

	/** View > Client application starts the client as the settings say; Stop still stops its orchestra. */
	@Test(timeout = 120000)
	public void launchedClientStartsAsSetAndItsOrchestraStops() throws Exception {
		Workbench wb = SettingsSession.start();
		ApplicationEntry pointy = choosePointy(wb);
		SessionSettingsPanel panel = (SessionSettingsPanel) Environment.mainWindow.currentPanel;
		JCheckBox start = Windows.find(panel, JCheckBox.class, x -> x.getText().equals("Start client at client launch"));
		// This ticks the option that starts the client when it is launched.
		SwingUtilities.invokeAndWait(start::doClick);
		// A notice about undefined events is expected at launch, and the helper presses OK on it.
		Thread undefined = Windows.answer("Undefined events in current session", "OK");
		// The menu click is queued, so this thread can join the helper that answers the notice.
		TuneSession.clickLater("View", "Client application: Pointy");
		undefined.join();
		// the game loop, once started, fires its first event, which the session gets on demand
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end
				&& wb.session.stateEvents.findEventById(0) == null;) {
			// Polls every 50 ms for up to 10 seconds until the session holds event id 0.
			Thread.sleep(50);
		}
		assertNotNull("the game runs", wb.session.stateEvents.findEventById(0));
		assertTrue("its orchestra plays", wb.getSequencer().isActive());
		TransportPanel transport = Windows.find(wb.gui.frame, TransportPanel.class, t -> true);
		JButton stop = Windows.find(transport, JButton.class, b -> "Stop".equals(b.getText()));
		assertTrue(stop.isEnabled());
		// Stop is clicked and waited for on the event thread, so the sequencer must be inactive
		// when the next line checks it.
		SwingUtilities.invokeAndWait(stop::doClick);
		assertFalse("stopped", wb.getSequencer().isActive());
		// The client application is set back to docked at the end of the test.
		pointy.application.setDocked(true);
	}

	/** Adds the Pointy game as a client app and chooses it in Session edit > Session settings. */
	private static ApplicationEntry choosePointy(Workbench wb) throws Exception {
		// The entry uses mai.jar with the current directory as its home directory.
		ApplicationEntry pointy = new ApplicationEntry(new File("mai.jar"), "com.zendador.client.pointy.PointyPane",
				new File("."));
		wb.getApplicationManager().addApplication(pointy);
		TuneSession.click("Session edit", "Session settings");
		SessionSettingsPanel panel = (SessionSettingsPanel) Environment.mainWindow.currentPanel;
		JComboBox<?> clients = Windows.find(panel, JComboBox.class, c -> c.getModel() instanceof ApplicationManager);
		SwingUtilities.invokeAndWait(() -> clients.setSelectedItem(pointy));
		return pointy;
	}
}
