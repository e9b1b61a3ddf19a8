package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** Issue 17 item 4: the applet host starts VirtualOrchestraApplet, whose init lists the sessions of sessionsConfig.jar. */
public class ClientAppletStartTest {

	@Test(timeout = 60000)
	public void initListsTheSessionsOfSessionsConfigJar() throws Exception {
		AppletHost.main(new String[] { "." });
		JFrame frame = (JFrame) Windows.waitFor("Virtual Orchestra Applet", 10000);
		VirtualOrchestraApplet applet = Windows.find(frame.getContentPane(), VirtualOrchestraApplet.class, a -> true);

		assertEquals(1, applet.sessionBox.getItemCount());
		assertEquals("demo", applet.sessionBox.getItemAt(0));
		assertTrue(applet.log.getText().endsWith("Applet starting."));

		SwingUtilities.invokeAndWait(() -> {
			applet.stop();
			applet.destroy();
			frame.dispose();
		});
		assertTrue(applet.log.getText().endsWith("Applet stopping.\nDestroy method called."));
	}
}
