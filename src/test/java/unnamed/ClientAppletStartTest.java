/*
 * Starts VirtualOrchestraApplet in a frame through AppletHost and checks its startup, loading,
 * playback and shutdown through the applet's fields and log. The system property soundcard.wav is
 * set to a file before start, and the first test reads that file's length before Play and its
 * amplitude afterwards to prove sound was produced. The second test hosts the applet from an empty
 * temporary folder. Both tests end with stop, destroy and dispose on the event thread.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The applet host starts VirtualOrchestraApplet, whose init lists the sessions of sessionsConfig.jar.
 * Load loads the chosen session into the applet's Workbench and shows its sliders; Play sounds, Stop stops.
 */
public class ClientAppletStartTest {

	@Test(timeout = 60000)
	public void initListsTheSessionsAndLoadPlaysOne() throws Exception {
		// Removed first so the length read before Play reflects only this run.
		new File("applet-test.wav").delete();
		System.setProperty("soundcard.wav", new File("applet-test.wav").getAbsolutePath());
		AppletHost.main(new String[] { "." });
		JFrame frame = (JFrame) Windows.waitFor("Virtual Orchestra Applet", 10000);
		VirtualOrchestraApplet applet = Windows.find(frame.getContentPane(), VirtualOrchestraApplet.class, a -> true);

		// The sessions archive in the working folder is expected to hold exactly one session,
		// "demo".
		assertEquals(1, applet.sessionBox.getItemCount());
		assertEquals("demo", applet.sessionBox.getItemAt(0));
		assertTrue(applet.log.getText().endsWith("Applet starting."));

		Windows.click(frame, "Load");
		assertFalse(applet.player.getPlayback().sliders.isEmpty());
		assertEquals(applet.sliderPanel, applet.player.getPlayback().sliderPane);
		// The slider panel must be laid out at its preferred size after Load.
		assertEquals(applet.sliderPanel.getPreferredSize(), applet.sliderPanel.getSize());
		long before = new File("applet-test.wav").length();
		Windows.click(frame, "Play");
		// Gives playback three seconds to write audio before the file is measured.
		Thread.sleep(3000);
		// Amplitude is measured from the length recorded before Play, so audio from Load does not
		// count.
		assertTrue("sound in the WAV", PlaySessionTest.maxAmplitude("applet-test.wav", before) > 100);
		Windows.click(frame, "Stop");
		assertFalse("stopped", applet.player.getSequencer().isActive());

		SwingUtilities.invokeAndWait(() -> {
			applet.stop();
			applet.destroy();
			frame.dispose();
		});
		assertTrue(applet.log.getText().endsWith("Applet stopping.\nDestroy method called."));
	}

	/** Without sessionsConfig.jar in its folder, init still shows the applet: no session to choose, the error in its log. */
	@Test(timeout = 60000)
	public void initWithoutTheSessionsArchiveListsNoSession() throws Exception {
		// A fresh empty folder, so the applet cannot find its sessions archive.
		File empty = java.nio.file.Files.createTempDirectory("applet").toFile();
		AppletHost.main(new String[] { empty.getPath() });
		JFrame frame = (JFrame) Windows.waitFor("Virtual Orchestra Applet", 10000);
		VirtualOrchestraApplet applet = Windows.find(frame.getContentPane(), VirtualOrchestraApplet.class, a -> true);

		assertEquals(0, applet.sessionBox.getItemCount());
		assertTrue(applet.log.getText(), applet.log.getText().contains("Could not get JarFile"));
		SwingUtilities.invokeAndWait(() -> {
			applet.stop();
			applet.destroy();
			frame.dispose();
		});
	}
}
