package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Action Listener class for the Play transport button.
 *
 */
final class PlayListener implements ActionListener {
	private VirtualOrchestraApplet applet;

	PlayListener(VirtualOrchestraApplet applet) {
		this.applet = applet;
	}

	/** {@inheritDoc} */
	@Override
	public final void actionPerformed(ActionEvent e) {
		// Play calls the player's restart. Unlike Stop, no exception is caught here.
		applet.player.restart();
	}
}
