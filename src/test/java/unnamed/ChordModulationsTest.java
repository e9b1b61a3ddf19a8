/*
 * Checks the modulations and bridges view of the tune editor: adding a modulation interval, a step
 * inside it, and a bridge step, each through its New button. Each test opens the tune editor on
 * the shared Workbench, clicks through the view, asserts on the live ChordSequencePart, then saves
 * and reloads the session from disk to assert the same counts on the part read back. Dialogs that
 * New opens are answered with OK through Windows.answer registered before the click, so the modal
 * dialog does not block the test thread.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** "Mods and Bridges" of the tune editor's Chord Sequence section and the editors it shows (jobs.md §10). */
public class ChordModulationsTest {

	/**
	 * One Workbench for the whole class; each test still calls openTune, because saveAndReload
	 * replaces the loaded session.
	 */
	static Workbench wb;

	@BeforeClass
	public static void start() throws Exception {
		wb = ChordSession.start();
	}

	@AfterClass
	public static void cleanUp() throws Exception {
		ChordSession.cleanUp();
	}

	/** Opens the tune editor and clicks its "Mods and Bridges" button. */
	static ModulationsPanel showModsAndBridges(ProjectContext ctx) throws Exception {
		JButton mods = ChordSession.inEditor(ctx, JButton.class, b -> "Mods and Bridges".equals(b.getText()));
		SwingUtilities.invokeAndWait(mods::doClick);
		ItemListPanel view = Environment.mainWindow.currentPanel;
		// Fails with the actual view's text if the click showed some other panel.
		assertTrue(String.valueOf(view), view instanceof ModulationsPanel);
		return (ModulationsPanel) view;
	}

	/** Saves the session, opens it again as File > Open does, and returns the chord sequence part read back. */
	static ChordSequencePart saveAndReload() throws Exception {
		ChordSession.save(wb);
		// Loading from the sessions folder makes the assertions check what was written to disk,
		// not the objects still held in memory.
		TuneSession.onEdt(() -> wb.loadSession(new File("sessions", ChordSession.NAME),
				new ProgressMonitorDialog("Loading", null, true)));
		// Looked up again after loading, so the returned part belongs to the new session, not the
		// one edited.
		return wb.getSession().findTheme("Tune1").csPart;
	}

	@Test(timeout = 60000)
	public void newModulationIntervalWithAStepIsAddedAndSaved() throws Exception {
		ProjectContext ctx = ChordSession.openTune(wb);
		ModulationsPanel panel = showModsAndBridges(ctx);
		Windows.answer("New modulation interval", "OK");
		JButton add = Windows.find(panel.bridgesPanel.panel, JButton.class, b -> "New".equals(b.getText()));
		SwingUtilities.invokeAndWait(add::doClick);
		assertEquals(1, ctx.tune.csPart.modMap.modulationIntervals.size());

		// the interval's steps are shown beside it; its New adds a step
		Windows.answer("New modulation step", "OK");
		// The view holds three New buttons; the step's is the one outside both the interval list
		// and the bridge list.
		JButton step = Windows.find(panel, JButton.class, b -> "New".equals(b.getText())
				&& !SwingUtilities.isDescendingFrom(b, panel.bridgesPanel.panel)
				&& !SwingUtilities.isDescendingFrom(b, panel.bridgeListPanel.panel));
		SwingUtilities.invokeAndWait(step::doClick);
		ModulationInterval interval = (ModulationInterval) ctx.tune.csPart.modMap.modulationIntervals.get(0);
		assertEquals(1, interval.steps.size());

		ChordSequencePart loaded = saveAndReload();
		assertEquals(1, loaded.modMap.modulationIntervals.size());
		ModulationInterval read = (ModulationInterval) loaded.modMap.modulationIntervals.get(0);
		// The interval value must survive the save and load round trip, not just the count.
		assertEquals(interval.interval, read.interval);
		assertEquals(1, read.steps.size());
	}

	@Test(timeout = 60000)
	public void newBridgeStepIsAddedAndSaved() throws Exception {
		ProjectContext ctx = ChordSession.openTune(wb);
		// Counted first because earlier tests on the same Workbench may already have added vamps.
		int before = ctx.tune.csPart.modMap.getAllVamps().size();
		ModulationsPanel panel = showModsAndBridges(ctx);
		Windows.answer("New bridge step", "OK");
		JButton bridge = Windows.find(panel.bridgeListPanel.panel, JButton.class, b -> "New".equals(b.getText()));
		SwingUtilities.invokeAndWait(bridge::doClick);
		assertEquals(before + 1, ctx.tune.csPart.modMap.getAllVamps().size());

		assertEquals(before + 1, saveAndReload().modMap.getAllVamps().size());
	}
}
