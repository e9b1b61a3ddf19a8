/*
 * Drives the main window of a session opened with two tunes, clicking its widgets on the event
 * thread and then checking the model state, window title, row colours and status labels. The class
 * setup starts the session once and shares the workbench and main window through static fields. It
 * also hands the window to EventMainPanelTest so that class's press and button helpers act on it.
 * The teardown removes the session afterwards. Tests reach tune rows by index, so they rely on
 * Tune1 being row 0 and Tune2 row 1.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;
import java.util.concurrent.atomic.AtomicIntegerArray;

import javax.swing.JButton;
import javax.swing.JCheckBox;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The Tunes list and Chord Sequence Status of the main window (jobs.md §12), the F-key shortcuts (§13) and
 * Solo in the Orchestra view (§3), with two tunes whose parts Lead and Pad each have a player.
 */
public class EventTunesTest {

	/**
	 * Shared by every test; set once in openWithTunes before any test runs.
	 */
	static Workbench wb;
	static MainFrame main;

	@BeforeClass
	public static void openWithTunes() throws Exception {
		wb = EventSession.start(true);
		main = Environment.mainWindow;
		// EventMainPanelTest's press and button helpers read its static main, so it must point at
		// this window before they are called below.
		EventMainPanelTest.main = main;
	}

	@AfterClass
	public static void cleanUp() throws Exception {
		EventSession.cleanUp();
	}

	/**
	 * Rows follow the order the tunes were passed to start: index 0 is Tune1 and index 1 is Tune2.
	 */
	static TrackRow row(int i) {
		return (TrackRow) main.mainPanel.tuneList.rows.get(i);
	}

	@Test(timeout = 30000)
	public void tunesListHasARowPerTuneWhoseSelectorActivatesTheTune() throws Exception {
		assertEquals(2, main.mainPanel.tuneList.rows.size());
		assertEquals("Tune1", row(0).tune.getName());
		Tune tune = row(1).tune;
		// The first check box in the selector panel is taken as the selector; it starts selected
		// because both tunes begin active.
		JCheckBox selector = Windows.find(row(1).selectorPanel, JCheckBox.class, b -> true);
		assertTrue(selector.isSelected());
		StateVariable cardinality = tune.getVariable(Attribute.CARDINALITY);
		StateGroup orchestra = wb.getOrchestra().qualifier;
		// The first click deselects Tune2, so the active themes drop from 2 to 1 and its
		// cardinality variable leaves the orchestra's qualifier group; the second click puts both
		// back.
		TuneSession.onEdt(selector::doClick);
		assertFalse(tune.isSelected());
		assertEquals(1, wb.getSessionSettings().getActiveThemes().length);
		assertFalse("the tune leaves the orchestra", orchestra.states.contains(cardinality));
		TuneSession.onEdt(selector::doClick);
		assertTrue(tune.isSelected());
		assertEquals(2, wb.getSessionSettings().getActiveThemes().length);
		assertTrue(orchestra.states.contains(cardinality));
	}

	@Test(timeout = 30000)
	public void tuneNameButtonAndFKeysOpenTheTuneEditorAndHighlightTheRow() throws Exception {
		JButton name = Windows.find(row(0).namePanel, JButton.class, b -> true);
		assertEquals("Tune1", name.getText());
		// Opening Tune1 from its name button marks only its row with the highlight colour; the
		// other row keeps the default background.
		TuneSession.onEdt(name::doClick);
		assertTrue(main.mainPanel.getCurrentView() instanceof TrackEditorPanel);
		assertTrue(main.frame.getTitle().endsWith("Tune editor: Tune1"));
		assertEquals(SwingStyles.getHighlightColor(), row(0).namePanel.getBackground());
		assertEquals(SwingStyles.getDefaultBackground(), row(1).namePanel.getBackground());

		// F2 opens the second tune, moving both the title and the highlight to Tune2.
		EventMainPanelTest.press(KeyEvent.VK_F2, 0);
		assertTrue(main.frame.getTitle().endsWith("Tune editor: Tune2"));
		assertEquals(SwingStyles.getHighlightColor(), row(1).namePanel.getBackground());
		// there is no third tune
		EventMainPanelTest.press(KeyEvent.VK_F3, 0);
		assertTrue(main.frame.getTitle().endsWith("Tune editor: Tune2"));
	}

	@Test(timeout = 60000)
	public void chordSequenceStatusFollowsPlaybackAndIsClearedAtStopWhenSet() throws Exception {
		StatusPanel status = main.statusPanel;
		// Set before playing, so the stop click below must empty the chord label.
		wb.globalSettings.clearChordSequenceAtStop = true;
		JButton play = (JButton) EventMainPanelTest.button("Play");
		TuneSession.onEdt(play::doClick);
		// Polls every 50 ms for up to 20 s until playback writes a chord; if none comes, the loop
		// ends and the assertions below fail rather than the test running into its 60 s timeout.
		long end = System.currentTimeMillis() + 20000;
		while ((status.chordLabel.getText() == null || status.chordLabel.getText().isEmpty())
				&& System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		// Both labels are read before stopping, since a stop with clearChordSequenceAtStop set
		// empties the chord label.
		String chord = status.chordLabel.getText();
		String key = status.keyLabel.getText();
		// The same button stops playback; its text going back to "Play" shows that it toggled.
		TuneSession.onEdt(play::doClick);
		assertTrue("a chord is shown while playing", chord != null && !chord.isEmpty());
		assertTrue("the key is shown while playing", key != null && !key.isEmpty());
		assertEquals("Play", play.getText());
		assertTrue(status.chordLabel.getText() == null || status.chordLabel.getText().isEmpty());
	}

	/** View › Orchestra, S on Lead's row: while the tunes play only Lead sounds. */
	@Test(timeout = 60000)
	public void soloLeavesOnlyTheSoloedPlayerSounding() throws Exception {
		TuneSession.click("View", "Orchestra");
		// Picks the row in the Orchestra view whose player is named Lead.
		PlayerRow lead = Windows.find(main.mainPanel.getCurrentView(), PlayerRow.class,
				r -> r.player.getName().equals("Lead"));
		TuneSession.onEdt(lead.soloButton::doClick);
		AtomicIntegerArray noteOns = PartsPlay.noteOnsWhilePlaying(wb, 4000);
		// The second click undoes the solo once the counts are taken, so later tests do not find
		// Lead soloed.
		TuneSession.onEdt(lead.soloButton::doClick);
		// The first tune's chord-player parts are Lead then Pad, in the order EventSession's parts
		// writes them.
		Tune tune1 = wb.getSessionSettings().themes.themes.get(0);
		assertTrue("Lead sounds", PartsPlay.count(noteOns, (SonPart) tune1.chordPlayerParts.get(0)) > 0);
		assertEquals("Pad is silent", 0, PartsPlay.count(noteOns, (SonPart) tune1.chordPlayerParts.get(1)));
	}
}
