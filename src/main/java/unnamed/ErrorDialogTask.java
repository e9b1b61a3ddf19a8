/*
 * Holds a message and title, and when run shows them through the frame's showInfo.
 */
package unnamed;

final class ErrorDialogTask implements Runnable {
  private final MainFrame frame;
  private final String message;
  private final String title;
  private MainFrame owner;

  ErrorDialogTask(MainFrame owner, final MainFrame frame, final String msg, final String title) {
    this.frame = frame;
    this.message = msg;
    this.title = title;
  }

  public final void run() {
    this.frame.showInfo((Object) this.message,title);
  }
}
