/*
 * Ends the JVM with status 0 when a window it listens to is closing.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class ExitOnCloseAdapter extends WindowAdapter {
	public final void windowClosing(WindowEvent event) {
        System.exit(0);
    }
}
