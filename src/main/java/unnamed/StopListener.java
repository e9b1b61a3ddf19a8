package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Action Listener class for the Stop transport button.
 * Stops any current play back.
 *
 */
final class StopListener implements ActionListener {
	private VirtualOrchestraApplet applet;

	StopListener(VirtualOrchestraApplet applet) {
		this.applet = applet;
	}

	/** {@inheritDoc} */
	@Override
	public final void actionPerformed(ActionEvent arg0) {
		try  {
			// Any exception from stopping is caught and written to the status log, so it never
			// reaches the event thread.
			applet.player.stopPlayback();
		} catch (Exception e) {
			applet.log.append("\nunknown error on stop:\n" + e);
		}
	}
}
