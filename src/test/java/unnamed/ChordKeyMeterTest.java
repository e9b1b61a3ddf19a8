/*
 * Tests the Key and Meter buttons of the chord sequence editor in one workbench session that is
 * opened once for the whole class. Each dialog test first starts a helper thread that waits for
 * the dialog by its title and works its controls. It then clicks the button on the event thread,
 * which blocks until the modal dialog closes. Results are checked on the tune's chord sequence
 * part and in the saved XML. All tests share one tune, so edits made by one test carry into the
 * tests that run after it.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The Key and Meter buttons of the tune editor's "Chord Sequence" section (jobs.md §10). */
public class ChordKeyMeterTest {

	static Workbench wb;
	static ProjectContext ctx;
	static ChordSequenceEditorPanel cs;

	@BeforeClass
	public static void openTune() throws Exception {
		wb = ChordSession.start();
		ctx = ChordSession.openTune(wb);
		cs = ChordSession.inEditor(ctx, ChordSequenceEditorPanel.class, p -> true);
	}

	@AfterClass
	public static void cleanUp() throws Exception {
		ChordSession.cleanUp();
	}

	/** Runs the dialog's steps from another thread while the modal dialog is shown. */
	static void whileShown(String title, Step step) {
		Thread t = new Thread(() -> {
			try {
				step.run(Windows.waitFor(title, 20000));
			} catch (Exception e) {
				// An exception here ends only the helper thread; the test then fails on its own
				// assertions or by its timeout.
				throw new IllegalStateException(e);
			}
		});
		// As a daemon, a thread that is still waiting does not keep the JVM alive.
		t.setDaemon(true);
		t.start();
	}

	interface Step {
		void run(Window w) throws Exception;
	}

	@Test(timeout = 60000)
	public void keyDialogOverridesTheTonalityAndIsSaved() throws Exception {
		// The button's text shows the current key, so this lookup expects the tune to start in
		// C-Major.
		JButton key = Windows.find(cs, JButton.class, b -> "C-Major".equals(b.getText()));
		whileShown("Edit key", w -> {
			JCheckBox override = Windows.find(w, JCheckBox.class, b -> "Override".equals(b.getText()));
			// Swing components are touched only on the event thread, even from the helper thread.
			SwingUtilities.invokeAndWait(override::doClick);
			JComboBox<?> root = Windows.find(w, JComboBox.class, b -> true);
			// The assertions below expect this choice to give G-Major and root 7 in the XML.
			SwingUtilities.invokeAndWait(() -> root.setSelectedIndex(7));
			Windows.click(w, "OK");
		});
		SwingUtilities.invokeAndWait(key::doClick);

		assertEquals("G-Major", key.getText());
		assertTrue(ctx.tune.csPart.tonalityOverride);
		String xml = ChordSession.save(wb);
		assertTrue(xml, xml.contains("tonality-override=\"true\""));
		// Whitespace is stripped, so the check holds whatever indentation the saved XML uses.
		assertTrue(xml, xml.replaceAll("\\s", "").contains("<tonality><root>7</root><mode>0</mode></tonality>"));
	}

	/** A long editing session refreshes the editor many times; the Key button goes on showing the key. */
	@Test(timeout = 60000)
	public void keyButtonStillShowsTheKeyAfterManyEditorRefreshes() throws Exception {
		for (int i = 0; i < 120; i++) {
			SwingUtilities.invokeAndWait(ctx.editor::refreshChildren);
		}
		// The expected text is read from the model, so the check holds whatever key earlier tests
		// set.
		String key = ctx.tune.csPart.tonality.describe(false);
		assertTrue(key, Windows.find(cs, JButton.class, b -> key.equals(b.getText())) != null);
	}

	@Test(timeout = 60000)
	public void meterDialogSetsTheChordSequenceDivisorsAndIsSaved() throws Exception {
		// Copied before the edit, because only index 0 is expected to change.
		long[] divisors = ctx.tune.csPart.getCycleSignature().divisors.clone();
		editMeter(0, "3");

		divisors[0] = 3;
		assertArrayEquals(divisors, ctx.tune.csPart.getCycleSignature().divisors);
		JButton meter = Windows.find(cs, JButton.class, b -> b.getText().contains(" * "));
		assertTrue(meter.getText(), meter.getText().startsWith("3 * "));
		String xml = ChordSession.save(wb).replaceAll("\\s", "");
		// Cuts out the cs-part element, so the pattern checks the first divisor of its own cycle
		// signature.
		String csPart = xml.substring(xml.indexOf("<cs-part"), xml.indexOf("</cs-part>"));
		assertTrue(csPart, csPart.matches("<cs-part[^>]*><cycle-signature[^>]*><divisor>3</divisor>.*"));
	}

	/** Types the text into the divisor field at this index of the meter dialog (-1: the last, empty slot), then saves. */
	static void editMeter(int index, String text) throws Exception {
		JButton meter = Windows.find(cs, JButton.class, b -> b.getText().contains(" * "));
		whileShown(": Meter", w -> {
			java.util.List<JTextField> fields = new java.util.ArrayList<>();
			// The predicate records each field it is shown and always returns false, so no field
			// is chosen and fields gathers the visited ones.
			Windows.find(w, JTextField.class, f -> !fields.add(f));
			JTextField field = fields.get(index < 0 ? fields.size() - 1 : index);
			SwingUtilities.invokeAndWait(() -> {
				field.setText(text);
				// Fires the field's action listeners as Enter would, which commits the text before
				// Save.
				field.postActionEvent();
			});
			Windows.click(w, "Save");
		});
		SwingUtilities.invokeAndWait(meter::doClick);
	}

	@Test(timeout = 60000)
	public void meterDivisorSetToOneIsRemovedAndTheEmptySlotAddsOne() throws Exception {
		CycleSignature meter = ctx.tune.csPart.getCycleSignature();
		// A copy, so the expected list stays independent of the meter.
		java.util.List<Object> divisors = new java.util.ArrayList<>(meter.getDivisorList(true));
		editMeter(-1, "2");
		divisors.add(2L);
		assertEquals(divisors, meter.getDivisorList(true));

		// A divisor of 1 is expected to be removed, so the old first entry drops out.
		editMeter(0, "1");
		divisors.remove(0);
		assertEquals(divisors, meter.getDivisorList(true));
	}
}
