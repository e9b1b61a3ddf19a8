/*
 * Exits the JVM with status 0 as soon as the window it listens to starts closing.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class FrameCloseExitAdapter extends WindowAdapter {

	private SortableTableFrame frame;

	FrameCloseExitAdapter(SortableTableFrame frame) {
	}

	@Override
	public final void windowClosing(WindowEvent e) {
		System.exit(0);
	}
}
