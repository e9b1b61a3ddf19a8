package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Very simple class used to show when a dialog is being thwarted in its attempt
 * to close
 * 
 */
final class CloseAttemptLogger extends WindowAdapter {

	/**
	 * Held only to reach the shared logger when a close attempt is reported.
	 */
	private AppController controller;

	CloseAttemptLogger(final AppController controller) {
		this.controller = controller;
	}

	/**
	 * Only logs the attempt. Whether the window closes depends on its default close operation, not
	 * on this listener.
	 */
	@Override
	public final void windowClosing(final WindowEvent event) {
		controller.logger.log("Thwarted user attempt to close window.");
	}
}
