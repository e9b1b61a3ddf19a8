/*
 * Ends the whole application when the window is closing.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class CloseExitAdapter extends WindowAdapter {

	@Override
	public final void windowClosing(WindowEvent e) {
		System.exit(0);
	}
}
