package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Action Listener for the clear log button.
 * Resets the text in the status log.
 *
 */
final class ClearLogListener implements ActionListener {
	private VirtualOrchestraApplet applet;

	ClearLogListener(VirtualOrchestraApplet applet) {
		this.applet = applet;
	}
	
	/** {@inheritDoc} */
	@Override
	public final void actionPerformed(ActionEvent e) {
		// Setting null text empties the whole log, including the startup info.
		applet.log.setText(null);
	}
}
