/*
 * Contract for a named window that can be docked or floating, opened with a session controller at
 * a given point, shown, moved, given window listeners and closed.
 */
package unnamed;

import java.awt.Point;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.IOException;

public interface FloatingWindow {
    File getFile() throws IOException;

    boolean isDocked();

    void setDocked(boolean docked);

    String getName();

    void show();

    void setLocation(Point point);

    void addWindowListener(WindowListener listener);

    void open(SessionController controller, Point point, boolean docked);

    void close();
}
