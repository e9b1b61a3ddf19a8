/*
 * Ends the current edit of a ButtonEditor whenever an action event arrives, by calling its
 * fireEditingStopped.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class EditorStopListener implements ActionListener {
	private ButtonEditor editor;
        EditorStopListener(ButtonEditor e) {
                editor = e;
        }

        public final void actionPerformed(ActionEvent actionEvent) {
              editor.fireEditingStopped();
        }
}
