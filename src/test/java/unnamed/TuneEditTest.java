/*
 * Drives the tune editor, opened on the tune Alpha of the TuneT3 session that TuneSession writes.
 * The BeforeClass method starts the Workbench once and opens the editor, and every test shares the
 * static wb and alpha. Tests run in name order, from a_ to z_, and later tests depend on earlier
 * changes: Bass 1 is added in a b_ test and ranked in f_, Drums is removed in i_, and z_ deletes
 * the tune last. Dialogs that a click opens are answered by threads started before that click.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The tune editor window and its "Tune edit" menu, on the tune Alpha of the session TuneT3. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TuneEditTest {

	/**
	 * Set once in openEditor and read by every test; it is static because JUnit makes a new
	 * instance for each test.
	 */
	private static Workbench wb;
	/**
	 * The loaded tune Alpha, whose fields the tests read after driving the window.
	 */
	private static Tune alpha;

	@BeforeClass
	public static void openEditor() throws Exception {
		wb = TuneSession.start();
		alpha = wb.session.findTheme("Alpha");
		// Opening the editor is what enables the Tune edit menu that later tests click.
		TuneSession.click("Session edit", "Edit tune > Alpha");
		assertTrue(TuneSession.menu("Tune edit").isEnabled());
	}

	@AfterClass
	public static void cleanUp() throws Exception {
		// Deletes workbench.xml and the whole TuneT3 folder that TuneSession.start wrote.
		TuneSession.cleanUp(TuneSession.NAME);
	}

	private static TrackEditorPanel editor() {
		return wb.tuneEditor.editor;
	}

	private static List<String> titles(JPanel root) {
		List<String> titles = new ArrayList<>();
		// The predicate is used only for its side effect of adding each titled border's title; it
		// returns false for every panel.
		Windows.find(root, JPanel.class, p -> {
			if (p.getBorder() instanceof TitledBorder) {
				titles.add(((TitledBorder) p.getBorder()).getTitle());
			}
			return false;
		});
		return titles;
	}

	private static SonPart part(String label) {
		// Returns the first part carrying that label, or null when none does.
		for (SonPart p : alpha.parts) {
			if (p.getLabel().equals(label)) {
				return p;
			}
		}
		return null;
	}

	private static PartPanel panelOf(PartTypePane pane, String label) {
		// Matches a PartPanel inside the pane by the label of the part it shows.
		return Windows.find(pane, PartPanel.class, p -> p.part.getLabel().equals(label));
	}

	@Test(timeout = 60000)
	public void a_editorShowsTheTuneSections() throws Exception {
		List<String> titles = titles(editor());
		// Alpha's session gives melody, bass and percussion parts but no polyphonic one, hence the
		// No Polyphonic parts label.
		assertTrue(titles.toString(), titles.containsAll(List.of("Midi In", "Polyphonic parts", "Bass parts",
				"Percussion parts")));
		assertNotNull(panelOf(editor().percussionPanel, "Drums"));
		assertNotNull(panelOf(editor().bassPanel, "Bass"));
		assertNotNull(Windows.find(editor().polyphonicPanel, javax.swing.JLabel.class,
				l -> "No Polyphonic parts".equals(l.getText())));
	}

	/** A tune without a tempo element shows the 120 bpm that its MIDI file and the default give. */
	@Test(timeout = 60000)
	public void a_tempoFieldShowsTheDefaultTempo() throws Exception {
		javax.swing.JLabel label = Windows.find(editor(), javax.swing.JLabel.class, l -> "Tempo:".equals(l.getText()));
		List<java.awt.Component> row = java.util.Arrays.asList(label.getParent().getComponents());
		// The tempo field is taken as the component two places after the Tempo label in the same
		// row, so a change to that row's layout moves it.
		assertEquals("120", ((javax.swing.JTextField) row.get(row.indexOf(label) + 2)).getText());
	}

	/** A bass part is a melodic part without resolver rules: its "Top note" button opens its settings. */
	@Test(timeout = 60000)
	public void b_topNoteOfTheBassPartOpensItsSettings() throws Exception {
		JButton topNote = Windows.find(panelOf(editor().bassPanel, "Bass"), JButton.class,
				b -> "Top note".equals(b.getText()));
		// invokeLater, because the settings dialog is waited for and closed from this thread.
		SwingUtilities.invokeLater(topNote::doClick);
		Windows.click(Windows.waitFor("Bass top note settings", 10000), "Close");
	}

	@Test(timeout = 60000)
	public void b_midiOutComboSetsTheConnectionOption() throws Exception {
		// The MIDI out combo is recognised as the one whose model is an EnumComboModel.
		JComboBox<?> combo = Windows.find(editor(), JComboBox.class, c -> c.getModel() instanceof EnumComboModel);
		SwingUtilities.invokeAndWait(() -> combo.setSelectedItem(ConnectionType.Alt));
		assertEquals(ConnectionType.Alt, alpha.connectionOption);
		assertEquals(ConnectionType.Alt, combo.getSelectedItem());
		// Selecting DGM at the end puts back the option the session file saved, so later tests see
		// the original setting.
		SwingUtilities.invokeAndWait(() -> combo.setSelectedItem(ConnectionType.DGM));
		assertEquals(ConnectionType.DGM, alpha.connectionOption);
	}

	/** The fork button holds its A for two seconds without holding the window. */
	@Test(timeout = 60000)
	public void b_forkButtonLeavesTheWindowFreeWhileItsNoteSounds() throws Exception {
		JButton fork = Windows.find(editor(), JButton.class, b -> "Fork: A".equals(b.getText()));
		long start = System.currentTimeMillis();
		SwingUtilities.invokeAndWait(fork::doClick);
		// doClick runs to completion on the event thread; had it held the note there for two
		// seconds, more than one second would have passed.
		assertTrue("event thread held", System.currentTimeMillis() - start < 1000);
	}

	@Test(timeout = 60000)
	public void b_adminTrackWithoutNotesIsRefusedAndTheOldOneKept() throws Exception {
		JComboBox<?> combo = Windows.find(editor(), JComboBox.class, c -> c.getModel() instanceof AdminTrackModel);
		// The answering thread starts before the selection so it can close the Error dialog that
		// the refused choice shows.
		Thread answer = Windows.answer("Error", "OK");
		// Track 0 of the written MIDI file holds only tempo and time-signature events, so this
		// choice is refused and the admin track stays 1.
		SwingUtilities.invokeAndWait(() -> combo.setSelectedItem(0));
		answer.join(20000);
		assertEquals(1, alpha.adminTrack);
		assertTrue(alpha.isReady());
	}

	/** A file chosen by Browse files and then cancelled is not loaded by a later Load file. */
	@Test(timeout = 60000)
	public void c_midiInBrowseThenCancelKeepsTheTunesFile() throws Exception {
		JButton edit = Windows.find(editor(), JButton.class, b -> "Edit".equals(b.getText()));
		SwingUtilities.invokeLater(edit::doClick);
		Window w = Windows.waitFor("Alter Midi input", 20000);
		// The chooser appears while Browse files is being clicked, so a separate thread waits for
		// it and approves beta.mid; as a daemon it does not hold the JVM open if it never
		// finishes.
		Thread choose = new Thread(() -> {
			try {
				JFileChooser chooser = Windows.find(Windows.waitFor("Choose midi file for tune", 20000),
						JFileChooser.class, c -> true);
				SwingUtilities.invokeAndWait(() -> {
					chooser.setSelectedFile(TuneSession.midi("beta.mid").getAbsoluteFile());
					chooser.approveSelection();
				});
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		choose.setDaemon(true);
		choose.start();
		Windows.click(w, "Browse files");
		choose.join(20000);
		// After the chooser the Alter Midi input dialog is waited for again and cancelled, which
		// should drop the beta.mid choice.
		Window again = Windows.waitFor("Alter Midi input", 20000);
		Windows.click(again, "Cancel");

		SwingUtilities.invokeLater(edit::doClick);
		// A fresh dialog's Load file must reload alpha.mid and not the cancelled choice.
		Windows.click(Windows.waitFor("Alter Midi input", 20000), "Load file");
		// An empty task queued behind the click runs only after the events queued before it have
		// been handled.
		SwingUtilities.invokeAndWait(() -> { });
		// Canonical files are compared so that a relative path and an absolute path to the same
		// file match.
		assertEquals(TuneSession.midi("alpha.mid").getCanonicalFile(), alpha.midiFile.getCanonicalFile());
	}

	@Test(timeout = 60000)
	public void c_midiInEditOpensTheAlterDialog() throws Exception {
		JButton edit = Windows.find(editor(), JButton.class, b -> "Edit".equals(b.getText()));
		SwingUtilities.invokeLater(edit::doClick);
		Window w = Windows.waitFor("Alter Midi input", 20000);
		for (String b : new String[] { "Load file", "Browse files", "Help" }) {
			assertNotNull(b, Windows.find(w, JButton.class, x -> b.equals(x.getText())));
		}
		Windows.click(w, "Cancel");
		SwingUtilities.invokeAndWait(() -> { });
		assertEquals(TuneSession.midi("alpha.mid").getCanonicalFile(), alpha.midiFile.getCanonicalFile());
	}

	@Test(timeout = 60000)
	public void c_midiInLoadFileReloadsTheTuneWithTheNewTranspose() throws Exception {
		JButton edit = Windows.find(editor(), JButton.class, b -> "Edit".equals(b.getText()));
		SwingUtilities.invokeLater(edit::doClick);
		Window w = Windows.waitFor("Alter Midi input", 20000);
		// The first text field of the dialog is taken as the transpose field.
		javax.swing.JTextField transpose = Windows.find(w, javax.swing.JTextField.class, f -> true);
		SwingUtilities.invokeAndWait(() -> {
			transpose.setText("2");
			// postActionEvent fires the field's action listeners as Enter would, committing 2
			// before Load file is pressed.
			transpose.postActionEvent();
		});
		Windows.click(w, "Load file");
		SwingUtilities.invokeAndWait(() -> { });
		assertEquals(2, alpha.transpose);
		assertNotNull(Windows.find(editor(), javax.swing.JLabel.class, l -> "2 semitones".equals(l.getText())));
		assertTrue("the reloaded tune is valid", alpha.isReady());
	}

	@Test(timeout = 60000)
	public void d_excludeAllAndIncludeAllSwitchTheParts() throws Exception {
		PartPanel drums = panelOf(editor().percussionPanel, "Drums");
		// Exclude all and Include all are checked both on the Drums panel's check box and on the
		// part itself.
		TuneSession.click("Tune edit", "Exclude all");
		assertFalse(drums.includeBox.includeBox.isSelected());
		assertFalse(drums.part.isSelected());
		TuneSession.click("Tune edit", "Include all");
		assertTrue(drums.includeBox.includeBox.isSelected());
		assertTrue(drums.part.isSelected());
	}

	@Test(timeout = 60000)
	public void e_clearSliderControllerAsksFirstAndTheMelodyPlaysOn() throws Exception {
		Thread answer = Windows.answer("Remove slider controller", "Yes");
		// The label is spelled exactly as the menu item spells it; clickLater is used because a
		// confirm dialog opens.
		TuneSession.clickLater("Tune edit", "Clear slider contoller");
		answer.join(20000);
		SwingUtilities.invokeAndWait(() -> { });
		assertFalse("the dialog was answered", answer.isAlive());
		assertTrue(Environment.mainWindow.currentPanel instanceof TrackEditorPanel);
		// More than one note-on from Lead while playing shows that the melody still sounds after
		// the clear.
		int notes = PartsPlay.noteOnsWhilePlaying(wb, part("Lead"));
		assertTrue("the melody's note-ons after the clear: " + notes, notes > 1);
	}

	@Test(timeout = 60000)
	public void b_addPartJoinsAPlayerOfItsNameAndPlaysOnceItHasATrack() throws Exception {
		// A new part reads track 0, which holds no notes: the error is shown and the part stays to be mended.
		Thread answer = Windows.answer("Caught exception", "OK");
		TuneSession.clickLater("Tune edit", "Add part > Bass");
		answer.join(20000);
		SwingUtilities.invokeAndWait(() -> { });
		// Alpha had one bass part, so there are two after the add, and the new one is labelled
		// Bass 1.
		assertEquals(2, alpha.bassParts.size());
		SonPart bass1 = part("Bass 1");
		assertEquals("Bass 1", bass1.getPlayer().getLabel());
		JComboBox<?> track = Windows.find(panelOf(editor().bassPanel, "Bass 1"), JComboBox.class,
				c -> c.getModel() instanceof TrackComboModel);
		// Track 5 holds the chord roots on channel 1, which gives the new part notes to play.
		SwingUtilities.invokeAndWait(() -> track.setSelectedItem(5));
		assertTrue(bass1.getPlayer().getParts().contains(bass1));
		// Exclude all followed by Include all leaves both the new part and Drums selected before
		// playing.
		TuneSession.click("Tune edit", "Exclude all");
		TuneSession.click("Tune edit", "Include all");
		assertTrue(bass1.isSelected() && part("Drums").isSelected());
		assertTrue(PartsPlay.noteOnsWhilePlaying(wb, bass1) > 0);
	}

	@Test(timeout = 60000)
	public void f_rankDialogMovesKeepTheirOrderInTheSavedSession() throws Exception {
		// The rank button is found by the part name in its text, Bass 1 from the add test.
		JButton rank = Windows.find(editor(), JButton.class, b -> b.getText().contains("Bass 1"));
		SwingUtilities.invokeLater(rank::doClick);
		Window w = Windows.waitFor("Edit cardinality rank", 20000);
		CardinalityRankPanel cp = editor().controls;
		SwingUtilities.invokeAndWait(() -> {
			// The list index is taken from alpha.parts, so the list is assumed to follow that
			// order; up moves Bass 1 one place earlier.
			cp.partList.setSelectedIndex(alpha.parts.indexOf(part("Bass 1")));
			cp.upButton.doClick();
		});
		Windows.click(w, "Close");
		TuneSession.click("File", "Save");
		// The saved session is read as plain text, and each rank value is cut out between the rank
		// tags.
		String xml = java.nio.file.Files.readString(new java.io.File("sessions/" + TuneSession.NAME, "session.xml").toPath());
		List<Double> ranks = new ArrayList<>();
		for (String r : xml.split("<rank>")) {
			if (r.contains("</rank>")) {
				ranks.add(Double.valueOf(r.substring(0, r.indexOf("</rank>"))));
			}
		}
		// Every part's saved rank must be distinct, which the 1.0 shared by all parts in the
		// written session would fail.
		assertEquals("one rank a part, each its own", alpha.parts.size(), new java.util.HashSet<>(ranks).size());
		// After the move, Bass 1 must rank below the part that now follows it.
		assertTrue(part("Bass 1").rank < alpha.parts.get(alpha.parts.indexOf(part("Bass 1")) + 1).rank);
	}

	@Test(timeout = 60000)
	public void g_printPcvPrintsThePercussionChannelVolumes() throws Exception {
		// System.out is swapped for a buffer and restored in finally even if the click throws.
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true));
		try {
			TuneSession.click("Tune edit", "Print PCV");
		} finally {
			System.setOut(out);
		}
		assertTrue(buffer.toString(), buffer.toString().contains("Gervill"));
		assertTrue(buffer.toString(), buffer.toString().contains("PCV for : Alpha"));
	}

	@Test(timeout = 60000)
	public void h_reloadDataFromTrackReloadsTheTickedParts() throws Exception {
		// The thread waits for the modal dialog, ticks Bass and Drums, and presses OK.
		Thread answer = new Thread(() -> {
			try {
				Window w = Windows.waitFor("Reload data from track", 20000);
				for (String label : new String[] { "Bass", "Drums" }) {
					JCheckBox box = Windows.find(w, JCheckBox.class, b -> b.getText().equals(label));
					SwingUtilities.invokeAndWait(box::doClick);
				}
				Windows.click(w, "OK");
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		answer.start();
		TuneSession.clickLater("Tune edit", "Reload data from track");
		answer.join(20000);
		SwingUtilities.invokeAndWait(() -> { });
		assertFalse(answer.isAlive());
		// A null fault means the reload left neither part with an error.
		assertNull(part("Bass").getFault());
		assertNull(part("Drums").getFault());
		// Comparing the list's size with its set's size shows that the reload added no part twice.
		assertEquals(alpha.parts.size(), new java.util.HashSet<>(alpha.parts).size());
	}

	@Test(timeout = 60000)
	public void i_removePartRemovesTheChosenPart() throws Exception {
		// Drums is taken before removal so the check can look for that same object.
		SonPart drums = part("Drums");
		Thread answer = new Thread(() -> {
			try {
				Window w = Windows.waitFor("Remove part", 20000);
				JComboBox<?> choices = Windows.find(w, JComboBox.class, c -> true);
				// The combo holds SonPart objects, so the part itself is selected.
				SwingUtilities.invokeAndWait(() -> choices.setSelectedItem(drums));
				Windows.click(w, "OK");
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		answer.start();
		TuneSession.clickLater("Tune edit", "Remove part");
		answer.join(20000);
		SwingUtilities.invokeAndWait(() -> { });
		assertFalse(alpha.parts.contains(drums));
		assertNull(panelOf(editor().percussionPanel, "Drums"));
	}

	@Test(timeout = 60000)
	public void z_deleteRemovesTheTuneFromTheSession() throws Exception {
		// The modified flag is cleared first so the check can show that Delete sets it.
		wb.session.setModified(false);
		TuneSession.click("Tune edit", "Delete");
		assertNull(wb.session.findTheme("Alpha"));
		assertTrue(wb.session.isModified());
		// With Alpha gone, the Edit tune submenu has no items left.
		assertEquals(0, ((JMenu) TuneSession.item("Session edit", "Edit tune")).getItemCount());
		assertFalse(Environment.mainWindow.currentPanel instanceof TrackEditorPanel);
	}
}
