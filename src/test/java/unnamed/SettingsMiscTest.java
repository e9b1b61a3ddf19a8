/*
 * Checks the Misc tab of the global settings and its Default track numbers combos. Values set
 * through the controls take effect at once in the running Workbench, and after File > Save and a
 * restart a new Workbench reads them back from workbench.xml. Controls are found by label text or
 * by model type with Windows.find and are changed on the event thread. openGlobalSettings is
 * shared with SettingsMidiOutTest, which uses it to reach the same panel.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Container;

import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.After;
import org.junit.Test;

/** View > Global settings, Misc tab: what its controls change, and that workbench.xml keeps it. */
public class SettingsMiscTest {

	/**
	 * Runs after each test, so the session files never outlive it.
	 */
	@After
	public void tearDown() throws Exception {
		SettingsSession.cleanUp();
	}

	@Test(timeout = 120000)
	public void miscSettingsApplyAtOnceAndSurviveARestart() throws Exception {
		Workbench wb = SettingsSession.start();
		TabbedSettingsPanel panel = openGlobalSettings();

		// A typed width of 80 percent is read back as a scale factor of 0.8.
		JTextField width = fieldAfter(panel, "Max size, % of screen, width:");
		SwingUtilities.invokeAndWait(() -> {
			width.setText("80");
			// postActionEvent fires the field's action, which applies the typed value.
			width.postActionEvent();
		});
		assertEquals(0.8, wb.gui.scaleX, 1e-9);
		JTextField frame = fieldAfter(panel, "Event frame-duration:");
		SwingUtilities.invokeAndWait(() -> {
			frame.setText("300");
			frame.postActionEvent();
		});
		assertEquals(300, ResponseSection.getSleepMillis());

		JCheckBox trigger = Windows.find(panel, JCheckBox.class,
				b -> b.getText().equals("Trigger current event at show state-panel."));
		// The tooltip and track-select flags are recorded before the clicks, so the checks hold
		// whichever way they started.
		boolean tips = NumericField.areTooltipsEnabled();
		JCheckBox trackSelect = Windows.find(panel, JCheckBox.class, b -> b.getText().equals("on track select"));
		boolean warn = wb.globalSettings.triggerOnTrackSelect;
		JCheckBox tipBox = Windows.find(panel, JCheckBox.class, b -> b.getText().equals("Show number-field tool-tips"));
		SwingUtilities.invokeAndWait(() -> {
			// Each doClick toggles one flag; trigger is asserted true afterwards, so it is
			// expected to start off.
			trigger.doClick();
			trackSelect.doClick();
			tipBox.doClick();
		});
		assertTrue(wb.globalSettings.triggerCurrentEventAtShowStatePanel);
		assertEquals(!warn, wb.globalSettings.triggerOnTrackSelect);
		assertEquals(!tips, NumericField.areTooltipsEnabled());

		// The loop keeps the last name that differs from the current look and feel.
		JComboBox<?> laf = Windows.find(panel, JComboBox.class,
				c -> c.getModel() instanceof LookAndFeelComboModel);
		String other = null;
		for (int i = 0; i < laf.getModel().getSize(); i++) {
			String name = (String) laf.getModel().getElementAt(i);
			if (!name.equals(UIManager.getLookAndFeel().getName())) {
				other = name;
			}
		}
		// Copied to an effectively final local so that the lambda can use it.
		String chosen = other;
		SwingUtilities.invokeAndWait(() -> laf.setSelectedItem(chosen));
		assertEquals(chosen, laf.getSelectedItem());

		TuneSession.click("File", "Save");

		// A restart reads it all back from workbench.xml.
		SwingUtilities.invokeAndWait(() -> {
			// The static tooltip and sleep values are reset by hand first, so after the restart
			// their asserted values can only come from workbench.xml.
			NumericField.setTooltipsEnabled(tips);
			ResponseSection.setSleepMillis(140);
			wb.gui.frame.dispose();
		});
		ProgressMonitorDialog dlg = new ProgressMonitorDialog("Starting Tunecraft Workbench...", null, true);
		Workbench again = new Workbench(dlg);
		dlg.close();
		// A different instance shows the values below come from loading.
		assertNotEquals(wb, again);
		assertEquals(0.8, again.gui.scaleX, 1e-6);
		assertTrue(again.globalSettings.triggerCurrentEventAtShowStatePanel);
		assertEquals(!warn, again.globalSettings.triggerOnTrackSelect);
		assertEquals(300, ResponseSection.getSleepMillis());
		assertEquals(!tips, NumericField.areTooltipsEnabled());
		// This reads the combo of the first instance's panel.
		assertEquals(chosen, laf.getSelectedItem());
	}

	@Test(timeout = 120000)
	public void defaultTrackNumbersSurviveARestart() throws Exception {
		Workbench wb = SettingsSession.start();
		JComboBox<?>[] combos = trackCombos(openGlobalSettings());
		SwingUtilities.invokeAndWait(() -> {
			// Index i gets 4 + i: Admin 4, Scale 5, Chord 6.
			for (int i = 0; i < 3; i++) combos[i].setSelectedItem(4 + i);
		});
		TuneSession.click("File", "Save");
		SwingUtilities.invokeAndWait(() -> {
			// Going back to 1, 2, 3 after saving means the restart must bring 4, 5, 6 back from
			// the file.
			for (int i = 0; i < 3; i++) combos[i].setSelectedItem(1 + i);
			wb.gui.frame.dispose();
		});
		ProgressMonitorDialog dlg = new ProgressMonitorDialog("Starting Tunecraft Workbench...", null, true);
		new Workbench(dlg);
		dlg.close();
		JComboBox<?>[] again = trackCombos(openGlobalSettings());
		for (int i = 0; i < 3; i++) {
			assertEquals(4 + i, again[i].getSelectedItem());
		}
		// A tune added after the restart is checked to take the saved defaults as its admin, scale
		// and chord tracks.
		TuneSession.newTune(TuneSession.midi(SettingsSession.NAME, "beta.mid"));
		Windows.waitFor("Tune editor: beta", 20000);
		Tune beta = ((Workbench) Environment.mainWindow.workbench).session.findTheme("beta");
		assertEquals(List.of(4, 5, 6), List.of(beta.adminTrack, beta.csPart.scaleTrack, beta.csPart.chordTrack));
	}

	/** The Admin, Scale and Chord combos of "Default track numbers". */
	private static JComboBox<?>[] trackCombos(Container c) {
		// The order Admin, Scale, Chord matches the 4 + i values set by index.
		return new JComboBox<?>[] { Windows.find(c, JComboBox.class, x -> x.getModel() instanceof DefaultAdminTrackModel),
				Windows.find(c, JComboBox.class, x -> x.getModel() instanceof ScaleModel),
				Windows.find(c, JComboBox.class, x -> x.getModel() instanceof ChordModel) };
	}

	/** Clicks View > Global settings and waits for its panel. */
	static TabbedSettingsPanel openGlobalSettings() throws Exception {
		TuneSession.click("View", "Global settings");
		long end = System.currentTimeMillis() + 20000;
		// Polls every 50 ms until the main window shows the settings panel, and fails after 20
		// seconds.
		while (!(Environment.mainWindow.currentPanel instanceof TabbedSettingsPanel)) {
			assertTrue("no Global settings panel", System.currentTimeMillis() < end);
			Thread.sleep(50);
		}
		// An empty task lets pending event-thread work finish before the panel is searched.
		SwingUtilities.invokeAndWait(() -> { });
		return (TabbedSettingsPanel) Environment.mainWindow.currentPanel;
	}

	/** The text field in the same row as the label. */
	private static JTextField fieldAfter(Container c, String label) {
		// The label is matched by exact text, then the first text field under the label's parent
		// is taken.
		JLabel l = Windows.find(c, JLabel.class, x -> label.equals(x.getText()));
		return Windows.find(l.getParent(), JTextField.class, x -> true);
	}
}
