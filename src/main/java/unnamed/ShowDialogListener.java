/*
 * Shows a greeting in the dialog, then a background thread swaps in a farewell and hides it, a
 * second apart.
 */
package unnamed;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ShowDialogListener implements ActionListener {

	private final LoadingDialog dialog;

	ShowDialogListener(LoadingDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		dialog.showMessage("Hello there!");
		new Thread(() -> {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException ex) {
			}
			// The dialog is updated through the event queue, not from this background thread.
			EventQueue.invokeLater(() -> dialog.showMessage("Goodbye!"));
			try {
				Thread.sleep(1000);
			} catch (InterruptedException ex) {
			}
			EventQueue.invokeLater(() -> dialog.hide());
		}).start();
	}
}
