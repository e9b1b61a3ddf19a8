/*
 * Global key-press handler for the main frame that only examines KEY_PRESSED events. It routes
 * Shift or Ctrl+Space, Ctrl+A, Ctrl+letter or digit, Ctrl+CapsLock and function keys to the
 * frame's tool trigger, the workbench or its GUI. dispatchKeyEvent always returns false, so every
 * event goes on to normal dispatch; some handled events are only marked consumed.
 */
package unnamed;

import java.awt.KeyEventDispatcher;
import java.awt.event.KeyEvent;

public final class KeyShortcutDispatcher implements
                KeyEventDispatcher {
  private MainFrame mainFrame;

  public KeyShortcutDispatcher(final MainFrame mainFrame) {
    this.mainFrame = mainFrame;
  }

  public final boolean dispatchKeyEvent(final KeyEvent e) {
    // Key releases and typed events pass through untouched.
    if (e.getID() != KeyEvent.KEY_PRESSED) {
      return false;
    }

    final int kc = e.getKeyCode();
    final boolean isCtrlDown = e.isControlDown();
    if (kc == KeyEvent.VK_SPACE) {
      final boolean isShiftDown = e.isShiftDown();
      if (isShiftDown || isCtrlDown) {
        // The flag tells the trigger whether Shift was held, so Ctrl+Shift+Space passes true and
        // Ctrl+Space passes false.
        mainFrame.triggerTool(isShiftDown);
        e.consume();
      }
    } else if (isCtrlDown) {
      // This is checked before the alphanumeric branch, so Ctrl+A never reaches triggerByKeyText.
      if (kc == KeyEvent.VK_A) {
        mainFrame.workbench.allNotesOff();
        e.consume();
      } else if (KeyShortcutDispatcher.isAlphaNumeric(kc)) {
        // getKeyText gives the key's display text, and that text is matched against the event
        // index.
        final String shortcut = KeyEvent.getKeyText(kc);
        mainFrame.workbench.getStateEvents().eventIndex.triggerByKeyText(shortcut);
        e.consume();
      } else if (KeyShortcutDispatcher.isFunctionKey(kc)) {
        final Tune tune = mainFrame.workbench.getTuneAt(KeyShortcutDispatcher.functionKeyIndex(kc));
        if (tune != null) {
          mainFrame.workbench.editTune(tune);
        }
      } else if (kc == KeyEvent.VK_CAPS_LOCK) {
        mainFrame.workbench.gui.showPlayView(false);
      }
    } else if (KeyShortcutDispatcher.isFunctionKey(kc)) {
      final Tune tune = mainFrame.workbench.getTuneAt(KeyShortcutDispatcher.functionKeyIndex(kc));
      if (tune != null) {
        mainFrame.workbench.gui.editTune(tune);
      }
    }
    return false;
  }

  private static boolean isFunctionKey(final int kc) {
    return (KeyEvent.VK_F1 <= kc && kc <= KeyEvent.VK_F12)
        || (KeyEvent.VK_F13 <= kc && kc <= KeyEvent.VK_F24);
  }

  private static int functionKeyIndex(final int kc) {
    // F1–F12 map to 0–11 and F13–F24 map to 12–23, because the two ranges are not adjacent key
    // codes; e.g. F13 gives 12 + 0 = 12.
    return kc <= KeyEvent.VK_F12 ? kc - KeyEvent.VK_F1 : 12 + (kc - KeyEvent.VK_F13);
  }

  private static boolean isAlphaNumeric(final int kc) {
    return (KeyEvent.VK_0 <= kc && kc <= KeyEvent.VK_9) || (KeyEvent.VK_A <= kc && kc <= KeyEvent.VK_Z);
  }
}
