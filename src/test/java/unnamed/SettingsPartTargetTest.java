package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

/** A tune part's Midi out target in the Tune editor: the connection selector and the program choice. */
public class SettingsPartTargetTest {

	@After
	public void tearDown() throws Exception {
		SettingsSession.cleanUp();
	}

	@Test(timeout = 120000)
	public void choosingAProgramSetsItOnThePartAndIsSaved() throws Exception {
		Workbench wb = SettingsSession.start();
		Tune alpha = wb.session.findTheme("Alpha");
		SonPart lead = alpha.parts.get(0);
		MidiTarget target = lead.getTimbreSpec().getActiveTarget();
		TuneSession.click("Session edit", "Edit tune > Alpha");
		TrackEditorPanel editor = wb.tuneEditor.editor;

		// The tune uses the DGM option, whose connection is fixed: the Midi out selector is off.
		JComboBox<?> midiOut = Windows.find(editor, JComboBox.class, c -> c.getModel() instanceof MidiOutComboModel);
		assertFalse(midiOut.isEnabled());
		assertEquals(target.getMidiConnection(), midiOut.getSelectedItem());

		// Gervill gives each part a program of its own ("Prg" mode), so the list holds programs.
		ConnectionPanel connection = Windows.find(editor, ConnectionPanel.class, c -> true);
		assertEquals("Prg", Windows.find(connection, JLabel.class, l -> true).getText());
		JComboBox<?> channels = Windows.find(connection, JComboBox.class, c -> c.getModel() instanceof InstrumentComboModel);
		int at = -1;
		for (int i = 0; i < channels.getItemCount(); i++) {
			if (Integer.valueOf(3).equals(((Pair) channels.getItemAt(i)).first)) {
				at = i;
			}
		}
		assertTrue("program 3 is listed", at >= 0);
		int index = at;
		SwingUtilities.invokeAndWait(() -> channels.setSelectedIndex(index));
		assertEquals(3, target.getProgramNumber());

		TuneSession.click("File", "Save");
		String xml = Files.readString(new File("sessions/" + SettingsSession.NAME, "session.xml").toPath());
		assertNotNull(xml);
		assertTrue(xml, xml.matches("(?s).*<target option=\"DGM\">.*<program>3</program>.*"));
	}
}
