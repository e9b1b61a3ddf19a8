/*
 * Drives the main window's Session edit menu on the TuneT3 session that TuneSession writes. The
 * session is started once for the class and shared through wb. Tests run in name order and build
 * on each other: beta, added by New tune, is the second tune that the sort test reverses, and the
 * settings tests reopen the panel shown before. Tunes that the list checks do not expect, namely
 * alpha, alpha 1, gamma and text, are removed by the tests that add them. Menu items that open
 * modal dialogs are clicked with clickLater, and their windows are found with Windows.waitFor.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The "Session edit" menu on the session TuneT3. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TuneSessionEditTest {

	private static Workbench wb;

	@BeforeClass
	public static void startWithSession() throws Exception {
		wb = TuneSession.start();
		assertNotNull("session loads", wb.session);
	}

	@AfterClass
	public static void cleanUp() throws Exception {
		TuneSession.cleanUp(TuneSession.NAME);
	}

	/**
	 * Tune names in the session's list order, so the sort test can compare orders.
	 */
	private static List<String> tuneNames() {
		List<String> names = new ArrayList<>();
		for (Tune t : wb.session.themes.themes) {
			names.add(t.name);
		}
		return names;
	}

	@Test(timeout = 60000)
	public void a_midiOutConnectionsSetsTheOptionOfEveryTune() throws Exception {
		// clickLater, because the connections dialog is modal and is answered from this thread.
		TuneSession.clickLater("Session edit", "Midi out connections");
		Window w = Windows.waitFor("Midi out connections for " + TuneSession.NAME, 20000);
		JRadioButton alt = Windows.find(w, JRadioButton.class, b -> "Alt".equals(b.getText()));
		SwingUtilities.invokeAndWait(alt::doClick);
		// Choosing Alt and answering Yes should set the option on every tune; Alpha is the only
		// tune at this point.
		Windows.click(w, "Yes");
		SwingUtilities.invokeAndWait(() -> { });
		assertEquals(ConnectionType.Alt, wb.session.findTheme("Alpha").connectionOption);
	}

	@Test(timeout = 60000)
	public void b_newTuneAddsTheChosenMidiFileAndOpensItsEditor() throws Exception {
		// The flag is cleared so the later check shows that adding the tune sets it.
		wb.session.setModified(false);
		TuneSession.newTune(TuneSession.midi("beta.mid"));
		long end = System.currentTimeMillis() + 20000;
		// The test polls every 50 ms, for up to 20 seconds, until a tune named beta appears.
		while (wb.session.findTheme("beta") == null && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		SwingUtilities.invokeAndWait(() -> { });
		Tune beta = wb.session.findTheme("beta");
		assertNotNull(beta);
		assertTrue("a valid tune is selected", beta.isReady() && beta.selected);
		assertTrue(Environment.mainWindow.frame.getTitle().endsWith("Tune editor: beta"));
		assertTrue(wb.session.isModified());
		JMenu editTune = (JMenu) TuneSession.item("Session edit", "Edit tune");
		// Alpha and beta each give one item in the Edit tune submenu.
		assertEquals(2, editTune.getItemCount());
	}

	@Test(timeout = 60000)
	public void b_newTuneOfAFileAlreadyUsedGetsANumberedNameAndCancelAddsNothing() throws Exception {
		// A tune from alpha.mid takes the file's lower-case name alpha, which differs from Alpha;
		// a second use of the file becomes alpha 1.
		TuneSession.newTune(TuneSession.midi("alpha.mid"));
		long end = System.currentTimeMillis() + 20000;
		while (wb.session.findTheme("alpha") == null && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		SwingUtilities.invokeAndWait(() -> { });
		assertNotNull("the file name differs from the tune name Alpha", wb.session.findTheme("alpha"));
		TuneSession.newTune(TuneSession.midi("alpha.mid"));
		end = System.currentTimeMillis() + 20000;
		while (wb.session.findTheme("alpha 1") == null && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		assertNotNull(wb.session.findTheme("alpha 1"));
		int count = wb.session.themes.themes.size();
		TuneSession.clickLater("Session edit", "New tune");
		JFileChooser cancelled = Windows.find(Windows.waitFor("Choose midi file for new tune", 20000),
				JFileChooser.class, c -> true);
		// Cancelling the chooser must add no tune.
		SwingUtilities.invokeAndWait(cancelled::cancelSelection);
		SwingUtilities.invokeAndWait(() -> { });
		assertEquals(count, wb.session.themes.themes.size());
		assertTrue("cancel shows the State view", Environment.mainWindow.currentPanel instanceof StateSliderPanel);
		// Both extra tunes are removed so the sort test sees only Alpha and beta.
		wb.session.removeTheme(wb.session.findTheme("alpha 1"));
		wb.session.removeTheme(wb.session.findTheme("alpha"));
	}

	@Test(timeout = 60000)
	public void b_newTuneOfAFileNamedWithoutADotIsNamedAfterTheWholeName() throws Exception {
		// A copy of beta.mid named gamma, with no extension, should give a tune named gamma.
		java.nio.file.Files.copy(TuneSession.midi("beta.mid").toPath(), TuneSession.midi("gamma").toPath(),
				java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		TuneSession.newTune(TuneSession.midi("gamma"));
		long end = System.currentTimeMillis() + 20000;
		while (wb.session.findTheme("gamma") == null && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		SwingUtilities.invokeAndWait(() -> { });
		Tune gamma = wb.session.findTheme("gamma");
		assertNotNull(gamma);
		wb.session.removeTheme(gamma);
	}

	@Test(timeout = 60000)
	public void b_newTuneOfAFileThatFailsTheChecksOpensItsEditorWithTheProgramsMessage() throws Exception {
		// Plain text is written as text.mid so that the MIDI checks fail.
		java.nio.file.Files.writeString(TuneSession.midi("text.mid").toPath(), "not a midi file");
		TuneSession.newTune(TuneSession.midi("text.mid"));
		Windows.waitFor("Tune editor: text", 20000);
		SwingUtilities.invokeAndWait(() -> { });
		Tune text = wb.session.findTheme("text");
		// A tune that failed its checks must be neither ready nor selected.
		assertFalse("the tune is not ready", text.isReady() || text.selected);
		TrackEditorPanel editor = (TrackEditorPanel) Environment.mainWindow.currentPanel;
		assertNotNull(Windows.find(editor, javax.swing.JLabel.class,
				l -> l.getText() != null && l.getText().contains("Invalid midi data")));
		wb.session.removeTheme(text);
	}

	@Test(timeout = 60000)
	public void c_sortTunesSortsTheSessionListByName() throws Exception {
		// Reversing the list first makes the sort's effect visible: Alpha sorts before beta
		// whether or not case is ignored.
		Collections.reverse(wb.session.themes.themes);
		assertEquals(List.of("beta", "Alpha"), tuneNames());
		TuneSession.click("Session edit", "Sort tunes");
		assertEquals(List.of("Alpha", "beta"), tuneNames());
	}

	@Test(timeout = 60000)
	public void d_editTuneShowsTheTuneEditorAndEnablesTuneEdit() throws Exception {
		TuneSession.click("Session edit", "Edit tune > Alpha");
		assertTrue(Environment.mainWindow.frame.getTitle().endsWith("Tune editor: Alpha"));
		assertTrue(Environment.mainWindow.currentPanel instanceof TrackEditorPanel);
		assertEquals("Alpha", wb.tuneEditor.tune.name);
		assertTrue(TuneSession.menu("Tune edit").isEnabled());
	}

	@Test(timeout = 60000)
	public void e_sessionSettingsShowsThePanelAndMarksChanges() throws Exception {
		wb.session.setModified(false);
		TuneSession.click("Session edit", "Session settings");
		assertTrue(Environment.mainWindow.frame.getTitle().endsWith("Session settings"));
		SessionSettingsPanel panel = (SessionSettingsPanel) Environment.mainWindow.currentPanel;
		// The box is found by its label, and toggling it from whatever state it had must flip the
		// producer's flag.
		JCheckBox heaviest = Windows.find(panel, JCheckBox.class, b -> b.getText().equals("Modulate by heaviest only"));
		boolean was = heaviest.isSelected();
		SwingUtilities.invokeAndWait(heaviest::doClick);
		assertEquals(!was, wb.session.producer.producer.tcs.modulateByHeaviestOnly);
		assertTrue(wb.session.isModified());
		// The Tune edit menu is disabled once the settings panel replaces the tune editor.
		assertFalse(TuneSession.menu("Tune edit").isEnabled());
	}

	@Test(timeout = 60000)
	public void f_producerLeadTakesTypedMillisecondsButNoLessThanFive() throws Exception {
		TuneSession.click("Session edit", "Session settings");
		SessionSettingsPanel panel = (SessionSettingsPanel) Environment.mainWindow.currentPanel;
		// The lead field is recognised as the text field that shows the orchestra's current lead
		// in milliseconds.
		javax.swing.JTextField lead = Windows.find(panel, javax.swing.JTextField.class,
				f -> f.getText().equals(Long.toString(wb.getOrchestra().leadMilliseconds)));
		SwingUtilities.invokeAndWait(() -> {
			lead.setText("300");
			lead.postActionEvent();
		});
		assertEquals(300, wb.getOrchestra().leadMilliseconds);
		SwingUtilities.invokeAndWait(() -> {
			lead.setText("3");
			lead.postActionEvent();
		});
		// 3 is below the floor of five, so the lead becomes 5 and the field is rewritten to show
		// it.
		assertEquals(5, wb.getOrchestra().leadMilliseconds);
		assertEquals("5", lead.getText());
	}
}
