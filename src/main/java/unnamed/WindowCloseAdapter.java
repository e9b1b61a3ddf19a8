package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class WindowCloseAdapter extends WindowAdapter {

  private MainFrame mainFrame;

  WindowCloseAdapter(final MainFrame mainFrame) {
    this.mainFrame = mainFrame;
  }

  /**
   * Closing the window goes to the session's exitWithProgress, and the event is unused.
   */
  public final void windowClosing(final WindowEvent ignored) {
    mainFrame.workbench.exitWithProgress();
  }

}
