/*
 * Drives the chord-and-scale manager through Swing clicks and checks both the in-memory
 * ChordScaleLibrary and the XML written on save. The class setup starts the ChordT7 session, opens
 * its tune editor once and snapshots fcTemplates.xml, and every test shares that editor. Each test
 * first registers handlers for the dialogs it expects, then calls inManager, whose clicks open
 * those dialogs from the manager's New or Delete unused buttons. Tests add chords, scales and
 * templates to the shared library, so they count entries relative to a "before" size rather than
 * absolute numbers.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Window;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The "Chords and Scales" manager, opened from the Modulations and Bridges view of the tune editor. */
public class ChordLibraryTest {

	/**
	 * Shared by all tests; set once in openTune.
	 */
	static Workbench wb;
	static ProjectContext ctx;

	/**
	 * Raw bytes of fcTemplates.xml taken before any test runs; the template test saves new
	 * templates into that file, and cleanUp writes these bytes back so later runs start from the
	 * same templates.
	 */
	static byte[] templates;

	@BeforeClass
	public static void openTune() throws Exception {
		templates = java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("fcTemplates.xml"));
		wb = ChordSession.start();
		ctx = ChordSession.openTune(wb);
	}

	@AfterClass
	public static void cleanUp() throws Exception {
		ChordSession.cleanUp();
		java.nio.file.Files.write(java.nio.file.Paths.get("fcTemplates.xml"), templates);
	}

	/** Clicks "Mods and Bridges", then "Chords and Scales" there; runs the steps in the manager, then closes it. */
	static void inManager(ChordKeyMeterTest.Step steps) throws Exception {
		// The editor must show the modulations view first, because the "Chords and Scales" button
		// is looked up inside that view's panel.
		JButton mods = ChordSession.inEditor(ctx, JButton.class, b -> "Mods and Bridges".equals(b.getText()));
		SwingUtilities.invokeAndWait(mods::doClick);
		// Read after the click so it is the panel the click switched to.
		ModulationsPanel panel = (ModulationsPanel) Environment.mainWindow.currentPanel;
		// Registered before the click that opens the manager: a modal dialog opened by doClick
		// keeps invokeAndWait from returning until it closes, so the steps and the closing "Close"
		// must already be waiting.
		ChordKeyMeterTest.whileShown("Chords and Scales", w -> {
			steps.run(w);
			Windows.click(w, "Close");
		});
		JButton chords = Windows.find(panel, JButton.class, b -> "Chords and Scales".equals(b.getText()));
		SwingUtilities.invokeAndWait(chords::doClick);
	}

	/** The n-th button (0 first) with this text in the window; the manager's columns are chords, scales, scale chords. */
	static AbstractButton nth(java.awt.Container c, String text, int n) {
		java.util.List<AbstractButton> found = new java.util.ArrayList<>();
		// The predicate never accepts, because ArrayList.add always returns true, so the search
		// does not stop at the first match and each button with this text is collected in the
		// order visited; index 0 is the chord column's button and 1 the scale column's.
		Windows.find(c, AbstractButton.class, b -> text.equals(b.getText()) && !found.add(b));
		return found.get(n);
	}

	@Test(timeout = 60000)
	public void newChordFromATemplateIsAddedToTheLibraryAndSaved() throws Exception {
		int before = ChordScaleLibrary.getChords().size();
		// Handles the chord editor opened by the manager's first New, which the click inside
		// inManager triggers.
		ChordKeyMeterTest.whileShown("Chord Editor", w -> {
			// The first combo box found is taken as the root; choosing index 2 gives the chord
			// root 2 expected in the saved XML.
			JComboBox<?> root = Windows.find(w, JComboBox.class, b -> true);
			SwingUtilities.invokeAndWait(() -> root.setSelectedIndex(2));
			JComboBox<?> template = Windows.find(w, JComboBox.class, b -> b != root);
			// After the root changes, the second combo box must show the "dim" template, which
			// with root 2 yields members 2, 5 and 8.
			assertEquals("dim", String.valueOf(template.getSelectedItem()));
			Windows.click(w, "Create");
		});
		inManager(w -> SwingUtilities.invokeAndWait(nth(w, "New", 0)::doClick));
		assertEquals(before + 1, ChordScaleLibrary.getChords().size());
		// All whitespace is stripped so the check does not depend on how the XML is indented.
		String xml = ChordSession.save(wb).replaceAll("\\s", "");
		assertTrue(xml, xml.contains("root=\"2\"><member>2</member><member>5</member><member>8</member></hf-chord>"));
	}

	@Test(timeout = 60000)
	public void newScaleIsAddedToTheLibraryAndSaved() throws Exception {
		int before = ChordScaleLibrary.getScales().size();
		ChordKeyMeterTest.whileShown("New scale", w -> {
			Windows.click(w, "manually");
			java.util.List<javax.swing.JCheckBox> boxes = new java.util.ArrayList<>();
			Windows.find(w, javax.swing.JCheckBox.class, b -> !boxes.add(b));
			java.util.List<Integer> pentatonic = java.util.List.of(0, 2, 4, 7, 9);
			// Clicks only boxes whose state differs from the wanted set, so the result is exactly
			// {0, 2, 4, 7, 9} whatever the dialog ticks by default; a box 1 ticked by default, for
			// instance, is clicked off.
			for (int i = 0; i < 12; i++) {
				if (boxes.get(i).isSelected() != pentatonic.contains(i)) {
					SwingUtilities.invokeAndWait(boxes.get(i)::doClick);
				}
			}
			Windows.click(w, "OK");
		});
		// Index 1 is the scale column's New.
		inManager(w -> SwingUtilities.invokeAndWait(nth(w, "New", 1)::doClick));

		assertEquals(before + 1, ChordScaleLibrary.getScales().size());
		String xml = ChordSession.save(wb).replaceAll("\\s", "");
		assertTrue(xml, xml.contains("<member>0</member><member>2</member><member>4</member><member>7</member>"
				+ "<member>9</member></scale>"));
	}

	/** The dialog titled exactly "Chord template" (Windows.waitFor also matches "Chord templates"). */
	static java.awt.Window templateDialog() throws InterruptedException {
		// Polls every 50 ms with no limit of its own; the test's timeout ends the wait if the
		// dialog never appears.
		while (true) {
			for (java.awt.Window w : java.awt.Window.getWindows()) {
				if (w.isShowing() && w instanceof javax.swing.JDialog
						&& "Chord template".equals(((javax.swing.JDialog) w).getTitle())) {
					return w;
				}
			}
			Thread.sleep(50);
		}
	}

	@Test(timeout = 60000)
	public void newChordTemplateIsAddedAndSavedWithTheWorkbench() throws Exception {
		ChordKeyMeterTest.whileShown("Chord Editor", w -> {
			ChordKeyMeterTest.whileShown("Chord templates", t -> {
				// The handler is handed whichever window matched, possibly "Chord templates", so
				// the exact dialog is fetched with templateDialog and d0 is not used.
				ChordKeyMeterTest.whileShown("Chord template", d0 -> {
					java.awt.Window d = templateDialog();
					java.util.List<javax.swing.JCheckBox> boxes = new java.util.ArrayList<>();
					Windows.find(d, javax.swing.JCheckBox.class, b -> !boxes.add(b));
					// Ticks the boxes at indices 0, 1 and 6, which the assertions below expect
					// back as the template's members.
					for (int i : new int[] { 0, 1, 6 }) {
						SwingUtilities.invokeAndWait(boxes.get(i)::doClick);
					}
					javax.swing.JTextField name = Windows.find(d, javax.swing.JTextField.class, f -> true);
					SwingUtilities.invokeAndWait(() -> name.setText("odd"));
					Windows.click(d, "OK");
				});
				Windows.click(t, "New");
				Windows.click(t, "Close");
			});
			Windows.click(w, "Templates");
			Windows.click(w, "Cancel");
		});
		inManager(w -> SwingUtilities.invokeAndWait(nth(w, "New", 0)::doClick));

		ChordTemplate added = null;
		for (Object t : ChordScaleLibrary.getChordTemplates()) {
			// Scans all templates; if several carry the suffix "odd", the last one wins.
			if ("odd".equals(((ChordTemplate) t).nameSuffix)) {
				added = (ChordTemplate) t;
			}
		}
		assertEquals(java.util.List.of(0, 1, 6), added.members);
		ChordSession.save(wb);
		// Templates are saved into fcTemplates.xml, not session.xml, so the file is read directly;
		// only whitespace before tags is removed, so text inside elements keeps its spaces.
		String xml = java.nio.file.Files.readString(java.nio.file.Paths.get("fcTemplates.xml")).replaceAll("\\s+<", "<");
		assertTrue(xml, xml.contains("<member>0</member><member>1</member><member>6</member><name-suffix>odd</name-suffix>"));
	}

	@Test(timeout = 60000)
	public void templateEditedWithItsOwnNameIsAcceptedAtTheFirstOk() throws Exception {
		// One-element arrays let the lambdas, which need effectively final locals, hand values
		// back to the test thread.
		String[] clash = new String[1];
		String[] name = new String[1];
		ChordKeyMeterTest.whileShown("Chord Editor", w -> {
			ChordKeyMeterTest.whileShown("Chord templates", t -> {
				ChordKeyMeterTest.whileShown("Chord template", d0 -> {
					java.awt.Window d = templateDialog();
					// The template's current name is kept unchanged, so OK submits a name that
					// already belongs to the edited template itself.
					name[0] = Windows.find(d, javax.swing.JTextField.class, f -> true).getText();
					Windows.click(d, "OK");
					try {
						// waitFor signals a missing window with an AssertionError, which the empty
						// catch treats as the wanted case: no "Name exists" message, clash stays
						// null.
						Window message = Windows.waitFor("Name exists", 2000);
						clash[0] = String.valueOf(Windows.find(message, javax.swing.JOptionPane.class, x -> true).getMessage());
						Windows.click(message, "OK");
						// If the clash message did appear, the dialog stays open after its OK, so
						// it is cancelled to let the test end and report the clash.
						Windows.click(templateDialog(), "Cancel");
					} catch (AssertionError noClash) {
					}
				});
				// Ticks the first template's box so Edit has a template to open.
				javax.swing.JCheckBox first = Windows.find(t, javax.swing.JCheckBox.class, b -> true);
				SwingUtilities.invokeAndWait(first::doClick);
				Windows.click(t, "Edit");
				Windows.click(t, "Close");
			});
			Windows.click(w, "Templates");
			Windows.click(w, "Cancel");
		});
		inManager(w -> SwingUtilities.invokeAndWait(nth(w, "New", 0)::doClick));

		// Non-null holds the text of the clash message, which the failure then shows.
		assertEquals(null, clash[0]);
		boolean kept = false;
		for (Object t : ChordScaleLibrary.getChordTemplates()) {
			kept |= name[0].equals(((ChordTemplate) t).nameSuffix);
		}
		assertTrue(name[0], kept);
	}

	@Test(timeout = 60000)
	public void chordAlreadyInTheLibraryIsNotAddedTwiceAndDeleteUnusedKeepsUsedChords() throws Exception {
		java.util.List<Object> used = new java.util.ArrayList<>(ChordScaleLibrary.getChords());
		ChordKeyMeterTest.whileShown("Chord Editor", w -> {
			// The template combo is told apart from the other combo by having more than 12 items.
			JComboBox<?> template = Windows.find(w, JComboBox.class, b -> b.getItemCount() > 12);
			for (int i = 0; i < template.getItemCount(); i++) {
				// Selects the item whose text is empty; the assertion message below names the
				// resulting chord C major, which the tune's chord track already uses.
				if (String.valueOf(template.getItemAt(i)).isEmpty()) {
					int major = i;
					SwingUtilities.invokeAndWait(() -> template.setSelectedIndex(major));
				}
			}
			Windows.click(w, "Create");
		});
		inManager(w -> SwingUtilities.invokeAndWait(nth(w, "New", 0)::doClick));
		// Comparing with the copied list proves Create neither added a duplicate nor reordered the
		// library.
		assertEquals("C major is in the chord track already", used, ChordScaleLibrary.getChords());

		// Added straight to the library and not placed in the chord track, so Delete unused must
		// remove it while root 0 with 0, 4, 7 survives.
		Chord unused = ChordScaleLibrary.addChord(new Chord(2, new int[] { 2, 5, 8 }));
		inManager(w -> SwingUtilities.invokeAndWait(nth(w, "Delete unused", 0)::doClick));
		assertFalse(ChordScaleLibrary.getChords().contains(unused));
		assertTrue(ChordScaleLibrary.getChords().contains(new Chord(0, new int[] { 0, 4, 7 })));
	}
}
