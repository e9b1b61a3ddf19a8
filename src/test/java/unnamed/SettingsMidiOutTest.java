/*
 * Drives the Midi out tab of the global settings panel through its real Swing dialogs, then checks
 * the model behind it, wb.midiOut2, and what File > Save writes to workbench.xml. Each test starts
 * the session from SettingsSession and reaches the panel with SettingsMiscTest.openGlobalSettings,
 * and tearDown removes the session again. A modal dialog does not return until it closes, so a
 * daemon helper thread, answerInput or an inline one, is started first. It waits for the dialog by
 * title, fills it in and presses its button, while the test clicks the button that opens it and
 * then joins the helper. An empty invokeAndWait afterwards lets queued event-thread work finish
 * before the model is read.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

/** View > Global settings, Midi out tab: remotes and connections, kept in workbench.xml. */
public class SettingsMidiOutTest {

	/**
	 * Runs after every test, including a failed one, so later test classes do not find this
	 * session's files.
	 */
	@After
	public void tearDown() throws Exception {
		SettingsSession.cleanUp();
	}

	@Test(timeout = 120000)
	public void newRemoteIsListedSavedAndReadBackAtRestart() throws Exception {
		Workbench wb = SettingsSession.start();
		TabbedSettingsPanel panel = SettingsMiscTest.openGlobalSettings();
		JTable remotes = remoteTable(panel);
		// Row count before the add; the new remote must raise it by exactly one.
		int rows = remotes.getRowCount();

		// The helper has to be running before the click opens the dialog, and it waits up to 20
		// seconds for that title.
		Thread t = answerInput("New remote receiver", "Synth R");
		Windows.click(Environment.mainWindow.frame, "New remote");
		// After the join the dialog has been answered, so the model can be checked.
		t.join();
		assertNotNull(wb.midiOut2.findRemoteDestination("Synth R"));
		assertEquals(rows + 1, remotes.getRowCount());
		// A new remote is expected in the first row of the table, not at the end.
		assertEquals("Synth R", remotes.getValueAt(0, 0));

		TuneSession.click("File", "Save");
		// Only a text match: the name has to appear somewhere in the saved file.
		assertTrue(Files.readString(new File("workbench.xml").toPath()).contains("Synth R"));
		// The first instance's frame is disposed on the event thread before a second Workbench is
		// built from the same files.
		SwingUtilities.invokeAndWait(() -> wb.gui.frame.dispose());
		ProgressMonitorDialog dlg = new ProgressMonitorDialog("Starting Tunecraft Workbench...", null, true);
		// A fresh Workbench reads workbench.xml again, so finding the remote here shows it was
		// loaded and not just kept in memory.
		Workbench again = new Workbench(dlg);
		dlg.close();
		assertNotNull(again.midiOut2.findRemoteDestination("Synth R"));
	}

	@Test(timeout = 120000)
	public void aRemoteNameInUseIsAskedForAgain() throws Exception {
		Workbench wb = SettingsSession.start();
		SettingsMiscTest.openGlobalSettings();
		// The name is added once first, so the second attempt below collides with it.
		Thread t = answerInput("New remote receiver", "Synth R");
		Windows.click(Environment.mainWindow.frame, "New remote");
		t.join();

		// A one-element array lets the helper's lambda hand back the warning text; it stays null
		// until a message containing "already exists" is seen.
		String[] again = new String[1];
		Thread second = new Thread(() -> {
			try {
				Window w = Windows.waitFor("New remote receiver", 20000);
				// The same name as before is typed into the input dialog.
				SwingUtilities.invokeAndWait(() -> Windows.find(w, JTextField.class, x -> true).setText("Synth R"));
				Windows.click(w, "OK");
				// Polls for up to 20 seconds: each pass waits for a window with the same title and
				// reads its option pane message, and only the duplicate warning is cancelled,
				// which ends the loop.
				for (long end = System.currentTimeMillis() + 20000; again[0] == null
						&& System.currentTimeMillis() < end;) {
					Window w2 = Windows.waitFor("New remote receiver", 20000);
					String m = String.valueOf(Windows.find(w2, JOptionPane.class, x -> true).getMessage());
					if (m.contains("already exists")) {
						again[0] = m;
						// Cancel ends the flow; the size check below confirms nothing was added.
						Windows.click(w2, "Cancel");
					}
				}
			} catch (Exception e) {
				// An unchecked wrapper lets the lambda throw; the thread then dies, the join
				// returns, and the assert sees a null message.
				throw new IllegalStateException(e);
			}
		});
		// A daemon thread that is still waiting when the test ends or times out does not keep the
		// JVM alive.
		second.setDaemon(true);
		second.start();
		Windows.click(Environment.mainWindow.frame, "New remote");
		second.join();
		assertEquals("A remote receiver named Synth R already exists!", again[0]);
		// Exactly one remote exists, so the duplicate was not added.
		assertEquals(1, wb.midiOut2.remoteDestinations.size());
	}

	@Test(timeout = 120000)
	public void newConnectionWithoutFreeCablesAddsNothingAndDeleteRemoteRemovesIt() throws Exception {
		Workbench wb = SettingsSession.start();
		TabbedSettingsPanel panel = SettingsMiscTest.openGlobalSettings();
		Thread t = answerInput("New remote receiver", "Synth R");
		Windows.click(Environment.mainWindow.frame, "New remote");
		t.join();
		// Connection count before the flow, which must leave it unchanged.
		int connections = wb.midiOut2.connections.size();

		// Remote, bus name, then the warning that no cable is free.
		Thread a = answerInput("New Midi Connection", null);
		// invokeLater rather than invokeAndWait, because the click opens a modal dialog and
		// waiting here would block until it closed.
		SwingUtilities.invokeLater(() -> Windows.find(panel, javax.swing.JButton.class,
				b -> b.getText().equals("New connection")).doClick());
		a.join();
		// The second dialog has the same title; it is answered only after the first helper has
		// joined, so the two helpers never take the same window.
		Thread b = answerInput("New Midi Connection", "bus A");
		b.join();
		// Windows.answer returns its helper thread, which is joined at once: it waits for the
		// warning and presses OK.
		Windows.answer("No cables!", "OK").join();
		// The empty task flushes the event queue, so the dialog's handler has returned before the
		// count is read.
		SwingUtilities.invokeAndWait(() -> { });
		assertEquals(connections, wb.midiOut2.connections.size());

		JTable remotes = remoteTable(panel);
		// Row 0 is where a new remote is listed, as the first test checks.
		SwingUtilities.invokeAndWait(() -> remotes.setRowSelectionInterval(0, 0));
		// The confirmation names the selected remote, so answering it also shows the right row was
		// chosen.
		Thread yes = Windows.answer("Really delete Synth R?", "Yes");
		SwingUtilities.invokeLater(() -> Windows.find(panel, javax.swing.JButton.class,
				x -> x.getText().equals("Delete remote")).doClick());
		yes.join();
		SwingUtilities.invokeAndWait(() -> { });
		assertNull(wb.midiOut2.findRemoteDestination("Synth R"));
	}

	@Test(timeout = 120000)
	public void receiverDelayIsEditedAndSaved() throws Exception {
		Workbench wb = SettingsSession.start();
		TabbedSettingsPanel panel = SettingsMiscTest.openGlobalSettings();
		JTable remotes = remoteTable(panel);
		// No remotes yet: the first row is the direct connection to Gervill.
		assertEquals("Direct", remotes.getValueAt(0, 1));
		// Selecting that direct row sets what the Edit button acts on.
		SwingUtilities.invokeAndWait(() -> remotes.setRowSelectionInterval(0, 0));
		Thread edit = new Thread(() -> {
			try {
				// The edit window is waited for under its exact title.
				Window w = Windows.waitFor("Edit Reciever", 20000);
				SwingUtilities.invokeAndWait(() -> {
					// The first enabled text field is taken as the delay, and postActionEvent
					// fires its action as if Enter were pressed, which applies the value.
					JTextField delay = Windows.find(w, JTextField.class, x -> x.isEnabled());
					delay.setText("25");
					delay.postActionEvent();
				});
				Windows.click(w, "Close");
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		edit.setDaemon(true);
		edit.start();
		// Two buttons read Edit; this one is picked because its parent also holds New remote,
		// which makes it the remote table's Edit.
		SwingUtilities.invokeLater(() -> Windows.find(panel, javax.swing.JButton.class,
				x -> x.getText().equals("Edit") && Windows.find(x.getParent(), javax.swing.JButton.class,
						y -> y.getText().equals("New remote")) != null).doClick());
		edit.join();
		SwingUtilities.invokeAndWait(() -> { });
		// The first of the sorted direct connections is the one edited, and the test expects
		// getPosition to return the delay typed.
		PlaybackTarget gervill = (PlaybackTarget) wb.midiOut2.sortDirectConnections().get(0);
		assertEquals(25, gervill.getPosition());

		TuneSession.click("File", "Save");
		String xml = Files.readString(new File("workbench.xml").toPath());
		// (?s) lets .* span lines; the pattern needs the delay element right after the Gervill
		// device name, with only whitespace between them.
		assertTrue(xml, xml.matches("(?s).*<direct-connection>\\s*<midi-device>Gervill</midi-device>\\s*<delay>25</delay>.*"));
	}

	@Test(timeout = 120000)
	public void theDirectConnectionCannotBeDeleted() throws Exception {
		Workbench wb = SettingsSession.start();
		TabbedSettingsPanel panel = SettingsMiscTest.openGlobalSettings();
		int connections = wb.midiOut2.connections.size();
		// The connection table is found by its model type, not by a label.
		JTable table = Windows.find(panel, JTable.class, x -> x.getModel() instanceof ConnectionTableModel);
		SwingUtilities.invokeAndWait(() -> table.setRowSelectionInterval(0, 0));
		String[] message = new String[1];
		// No title is waited for here: every showing dialog is scanned, and the first one that
		// holds an option pane is read and dismissed.
		Thread notice = new Thread(() -> {
			try {
				long end = System.currentTimeMillis() + 20000;
				// Polls every 50 ms for up to 20 seconds; if nothing shows, message stays null.
				while (System.currentTimeMillis() < end) {
					for (Window w : Window.getWindows()) {
						JOptionPane p = w instanceof javax.swing.JDialog && w.isShowing()
								? Windows.find(w, JOptionPane.class, x -> true) : null;
						if (p != null) {
							message[0] = String.valueOf(p.getMessage());
							Windows.click(w, "OK");
							return;
						}
					}
					Thread.sleep(50);
				}
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		notice.setDaemon(true);
		notice.start();
		SwingUtilities.invokeLater(() -> Windows.find(panel, javax.swing.JButton.class,
				b -> b.getText().equals("Delete")).doClick());
		notice.join();
		SwingUtilities.invokeAndWait(() -> { });
		// Only the start of the notice is checked, and the connection count must stay the same.
		assertTrue(message[0], message[0].startsWith("Gervill is a direct connection"));
		assertEquals(connections, wb.midiOut2.connections.size());
	}

	@Test(timeout = 120000)
	public void viewChannelsListsThePartsOnTheConnection() throws Exception {
		SettingsSession.start();
		TabbedSettingsPanel panel = SettingsMiscTest.openGlobalSettings();
		JTable table = Windows.find(panel, JTable.class, x -> x.getModel() instanceof ConnectionTableModel);
		SwingUtilities.invokeAndWait(() -> table.setRowSelectionInterval(0, 0));
		String[] message = new String[1];
		Thread shown = new Thread(() -> {
			try {
				// The title names the connection in row 0.
				Window w = Windows.waitFor("Channel users of Gervill", 20000);
				message[0] = String.valueOf(Windows.find(w, JOptionPane.class, x -> true).getMessage());
				Windows.click(w, "OK");
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		shown.setDaemon(true);
		shown.start();
		SwingUtilities.invokeLater(() -> Windows.find(panel, javax.swing.JButton.class,
				b -> b.getText().equals("View channels")).doClick());
		shown.join();
		// The session's only part is Lead, so it has to be listed among the channel users.
		assertTrue(message[0], message[0].contains("Lead"));
	}

	@Test(timeout = 120000)
	public void mappedChannelsOfAConnectionAreSetAndSaved() throws Exception {
		Workbench wb = SettingsSession.start();
		TabbedSettingsPanel panel = SettingsMiscTest.openGlobalSettings();
		// Element 0 of connections is taken as the Gervill device connection in row 0 of the
		// table.
		MidiDeviceConnection gervill = (MidiDeviceConnection) wb.midiOut2.connections.get(0);
		// Index 15 is channel 16 counted from zero; it starts off, so turning it on is visible.
		assertFalse(gervill.distributor.percussionChannels[15]);
		JTable table = Windows.find(panel, JTable.class, x -> x.getModel() instanceof ConnectionTableModel);
		SwingUtilities.invokeAndWait(() -> table.setRowSelectionInterval(0, 0));
		Thread edit = new Thread(() -> {
			try {
				Window w = Windows.waitFor("Edit midi connection", 20000);
				javax.swing.JButton mapped = Windows.find(w, javax.swing.JButton.class,
						b -> b.getText().equals("Mapped Channels"));
				// invokeLater, because Mapped Channels opens a second modal dialog on top of the
				// edit window.
				SwingUtilities.invokeLater(mapped::doClick);
				Window map = Windows.waitFor("Set mapped channels", 20000);
				SwingUtilities.invokeAndWait(() -> Windows.find(map, javax.swing.JCheckBox.class,
						b -> b.getText().equals("channel 16")).setSelected(true));
				Windows.click(map, "OK");
				Windows.click(w, "Close");
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		edit.setDaemon(true);
		edit.start();
		SwingUtilities.invokeLater(() -> Windows.find(panel, javax.swing.JButton.class,
				x -> x.getText().equals("Edit") && Windows.find(x.getParent(), javax.swing.JButton.class,
						y -> y.getText().equals("New connection")) != null).doClick());
		edit.join();
		SwingUtilities.invokeAndWait(() -> { });
		assertTrue(gervill.distributor.percussionChannels[15]);

		TuneSession.click("File", "Save");
		String xml = Files.readString(new File("workbench.xml").toPath());
		// The saved channel is written as 15, the zero-based index.
		assertTrue(xml, xml.matches("(?s).*<percussion-channels>.*>15</channel>.*"));
	}

	/**
	 * The remote table is the JTable whose model is a DeviceTableModel.
	 */
	private static JTable remoteTable(TabbedSettingsPanel panel) {
		return Windows.find(panel, JTable.class, x -> x.getModel() instanceof DeviceTableModel);
	}

	/**
	 * From another thread: waits for the input dialog, types the text (or keeps the first choice of
	 * its list when text is null) and presses OK.
	 */
	private static Thread answerInput(String title, String text) {
		// After OK it polls for up to 5 seconds until the dialog stops showing, so a join normally
		// means the dialog is gone; it does not fail if the dialog stays open.
		Thread t = new Thread(() -> {
			try {
				Window w = Windows.waitFor(title, 20000);
				// The fields are changed on the event thread, and the click follows only once that
				// change is done.
				SwingUtilities.invokeAndWait(() -> {
					if (text == null) {
						JComboBox<?> c = Windows.find(w, JComboBox.class, x -> true);
						c.setSelectedIndex(0);
					} else {
						Windows.find(w, JTextField.class, x -> true).setText(text);
					}
				});
				Windows.click(w, "OK");
				long end = System.currentTimeMillis() + 5000;
				while (w.isShowing() && System.currentTimeMillis() < end) {
					Thread.sleep(20);
				}
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		t.setDaemon(true);
		t.start();
		return t;
	}
}
