package toload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class LoadedPaneTest {

	@Test
	public void mainShowsTheLoadedLabel() throws Exception {
		SwingUtilities.invokeAndWait(() -> LoadedPane.main(new String[0]));
		JFrame shown = null;
		// If several frames match, the last one in Frame.getFrames order is tested.
		for (Frame f : Frame.getFrames()) {
			if (f instanceof JFrame && f.isVisible() && ((JFrame) f).getContentPane() instanceof LoadedPane) {
				shown = (JFrame) f;
			}
		}
		assertTrue("LoadedPane's frame is showing", shown != null);
		JLabel label = (JLabel) shown.getContentPane().getComponent(0);
		assertEquals("I'm loaded", label.getText());
		// Disposing the frame keeps it from staying on screen after the test.
		shown.dispose();
	}
}
