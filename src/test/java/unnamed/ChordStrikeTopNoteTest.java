/*
 * Exercises the tune editor's strike, top-note and complementary-track controls of the
 * chord-player part "Lead" and of the chord sequence. The class setup starts the ChordT7 session
 * and opens its tune editor once, and all tests share that editor. Each dialog test registers its
 * handler with whileShown before clicking the button that opens the modal dialog, then asserts on
 * the model fields and on the session.xml returned by ChordSession.save. Resolver tests append to
 * the same rule list, so they index the new rule by the size read beforehand.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The Strikes buttons (Chord Sequence and part) and the part's "Top note" button of the tune editor. */
public class ChordStrikeTopNoteTest {

	static Workbench wb;
	static ProjectContext ctx;

	@BeforeClass
	public static void openTune() throws Exception {
		wb = ChordSession.start();
		ctx = ChordSession.openTune(wb);
	}

	@AfterClass
	public static void cleanUp() throws Exception {
		ChordSession.cleanUp();
	}

	/** Ticks the check boxes with these texts in the "Strike settings" dialog, then closes it. */
	static void tickStrikes(JButton strikes, String... boxes) throws Exception {
		// Registered before the click below, since the modal dialog would keep invokeAndWait from
		// returning until something closes it.
		ChordKeyMeterTest.whileShown("Strike settings", w -> {
			for (String text : boxes) {
				// Each box is found by its exact text; doClick toggles it, so a box already ticked
				// would end up unticked.
				JCheckBox box = Windows.find(w, JCheckBox.class, b -> text.equals(b.getText()));
				SwingUtilities.invokeAndWait(box::doClick);
			}
			Windows.click(w, "OK");
		});
		SwingUtilities.invokeAndWait(strikes::doClick);
	}

	@Test(timeout = 60000)
	public void chordSequenceStrikesForceStrikeAtOutOfBoundsTonalityAndIsSaved() throws Exception {
		ChordSequenceEditorPanel cs = ChordSession.inEditor(ctx, ChordSequenceEditorPanel.class, p -> true);
		// Checked first so the later true can only have come from the dialog.
		assertFalse(ctx.tune.csPart.forceStrikeAtOobTonality);
		tickStrikes(Windows.find(cs, JButton.class, b -> "Strikes".equals(b.getText())), "tonality out-of-bounds");

		assertTrue(ctx.tune.csPart.forceStrikeAtOobTonality);
		String xml = ChordSession.save(wb);
		assertTrue(xml, xml.contains("force-strike-at-oob-tonality=\"true\""));
	}

	@Test(timeout = 60000)
	public void partStrikesSetTheOutOfBoundsFlagsAndAreSaved() throws Exception {
		ChordSequenceEditorPanel cs = ChordSession.inEditor(ctx, ChordSequenceEditorPanel.class, p -> true);
		// Both sections have a "Strikes" button; the part's is the one not inside the chord
		// sequence panel.
		JButton strikes = ChordSession.inEditor(ctx, JButton.class,
				b -> "Strikes".equals(b.getText()) && !SwingUtilities.isDescendingFrom(b, cs));
		tickStrikes(strikes, "cardinal out-of-bounds", "strike elapse out-of-bounds");

		ChordPlayerPart lead = (ChordPlayerPart) ctx.tune.findPart("Lead");
		assertTrue(lead.oobFlags.cardOob && lead.oobFlags.strikeElapseOob);
		String xml = ChordSession.save(wb);
		assertTrue(xml, xml.contains("fs-at-card-oob=\"true\""));
		assertTrue(xml, xml.contains("fs-at-strike-elapse-oob=\"true\""));
	}

	@Test(timeout = 60000)
	public void topNoteDialogSwitchesToTheVoicingAlgorithmAndIsSaved() throws Exception {
		JButton topNote = ChordSession.inEditor(ctx, JButton.class, b -> "Top note".equals(b.getText()));
		ChordKeyMeterTest.whileShown("top note settings", w -> {
			JRadioButton voicing = Windows.find(w, JRadioButton.class, b -> "Voicing".equals(b.getText()));
			SwingUtilities.invokeAndWait(voicing::doClick);
			Windows.click(w, "Close");
		});
		SwingUtilities.invokeAndWait(topNote::doClick);

		ChordPlayerPart lead = (ChordPlayerPart) ctx.tune.findPart("Lead");
		assertFalse(lead.topNoteByMelodicAlgo);
		String xml = ChordSession.save(wb);
		assertTrue(xml, xml.contains("top-note-by-melodic-algo=\"false\""));
	}

	@Test(timeout = 60000)
	public void complementaryTrackBoxDoesNotCloseTheSession() throws Exception {
		// The check box has no text of its own, so it is found as the component that follows its
		// label in the same parent.
		JLabel label = ChordSession.inEditor(ctx, JLabel.class, l -> "Compl. track:".equals(l.getText()));
		java.util.List<java.awt.Component> row = java.util.Arrays.asList(label.getParent().getComponents());
		JCheckBox box = (JCheckBox) row.get(row.indexOf(label) + 1);
		// unsaved work: closing the session would ask whether to save it
		TuneSession.onEdt(() -> wb.getSessionSettings().setModified(true));
		String asked = null;
		// Two clicks toggle the box on and off, so both directions are checked.
		for (int i = 0; i < 2; i++) {
			// invokeLater keeps the test thread free if the click opens a modal prompt; the empty
			// invokeAndWait then waits until the queued click has run.
			SwingUtilities.invokeLater(box::doClick);
			SwingUtilities.invokeAndWait(() -> { });
			try {
				java.awt.Window w = Windows.waitFor("Save changes", 1000);
				asked = ((javax.swing.JDialog) w).getTitle();
				// If the prompt did appear, "No" dismisses it so the test can go on and fail on
				// asked.
				Windows.click(w, "No");
			} catch (AssertionError notAsked) {
			}
		}
		assertEquals(null, asked);
		// Still modified shows the session was neither closed nor saved by the clicks.
		assertTrue(wb.getSessionSettings().modified);
	}

	@Test(timeout = 60000)
	public void newResolverRuleIsAddedToThePartAndSaved() throws Exception {
		ChordPlayerPart lead = (ChordPlayerPart) ctx.tune.findPart("Lead");
		int before = lead.getTopNoteResolver().rules.size();
		JButton topNote = ChordSession.inEditor(ctx, JButton.class, b -> "Top note".equals(b.getText()));
		ChordKeyMeterTest.whileShown("top note settings", w -> {
			ChordKeyMeterTest.whileShown("New top note resolver rule", r -> {
				// The action combo is identified by its four items with "Down" second.
				JComboBox<?> action = Windows.find(r, JComboBox.class, b -> b.getItemCount() == 4 && "Down".equals(b.getItemAt(1)));
				SwingUtilities.invokeAndWait(() -> action.setSelectedItem("Down"));
				Windows.click(r, "Close");
			});
			Windows.click(w, "New");
			Windows.click(w, "Close");
		});
		SwingUtilities.invokeAndWait(topNote::doClick);

		assertEquals(before + 1, lead.getTopNoteResolver().rules.size());
		// the rule keeps "Down" as its action and steps downward
		ResolverRule rule = (ResolverRule) lead.getTopNoteResolver().rules.get(before);
		// Expected values of the rule's fields after choosing "Down" and closing the dialog.
		assertEquals(1, rule.newDirection);
		assertEquals(-1, rule.step);
		String xml = ChordSession.save(wb).replaceAll("\\s+<", "<");
		// Only whitespace before tags is dropped, so the space between the tag name and its
		// attributes stays.
		assertTrue(xml, xml.contains("<rules-list><rule "));
	}

	@Test(timeout = 60000)
	public void ruleEditorShowsAndKeepsTheRulesLastInterval() throws Exception {
		ChordPlayerPart lead = (ChordPlayerPart) ctx.tune.findPart("Lead");
		int before = lead.getTopNoteResolver().rules.size();
		Object[] shown = new Object[1];
		JButton topNote = ChordSession.inEditor(ctx, JButton.class, b -> "Top note".equals(b.getText()));
		ChordKeyMeterTest.whileShown("top note settings", w -> {
			ChordKeyMeterTest.whileShown("New top note resolver rule", r -> {
				// The last-interval combo is identified by "Leap" as its third item.
				JComboBox<?> last = Windows.find(r, JComboBox.class, b -> "Leap".equals(b.getItemAt(2)));
				SwingUtilities.invokeAndWait(() -> last.setSelectedItem("Leap"));
				Windows.click(r, "Close");
			});
			Windows.click(w, "New");
			// Registered after the New handler; the Edit click below opens the rule just added.
			ChordKeyMeterTest.whileShown("Edit top note resolver rule", r -> {
				shown[0] = Windows.find(r, JComboBox.class, b -> "Leap".equals(b.getItemAt(2))).getSelectedItem();
				Windows.click(r, "Close");
			});
			Windows.click(w, "Edit");
			Windows.click(w, "Close");
		});
		SwingUtilities.invokeAndWait(topNote::doClick);

		assertEquals("Leap", shown[0]);
		// The stored value 2 matches the index of "Leap" chosen in the new-rule dialog.
		assertEquals(2, ((ResolverRule) lead.getTopNoteResolver().rules.get(before)).lastInterval);
	}
}
