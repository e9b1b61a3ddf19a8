/*
 * Ends the JVM with status 0 when the watched window starts closing.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public final class ExitWindowAdapter extends WindowAdapter {
    @Override
    public final void windowClosing(WindowEvent e) {
      System.exit(0);
    }
}
