/*
 * Closes the input dialog as cancelled: on a press it climbs from the pressed button to the
 * enclosing JOptionPane and sets the cancel button as the pane's value, which ends
 * showOptionDialog.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;

final class CancelListener implements ActionListener {
	private final InputDialogRunnable dialog;
	private final JButton cancelButton;

	CancelListener(final InputDialogRunnable inputDialogRunnable, final JButton cancelButton) {
		this.dialog = inputDialogRunnable;
		this.cancelButton = cancelButton;
	}

	@Override
	public final void actionPerformed(final ActionEvent e) {
		final JOptionPane pane = dialog.launcher.findOptionPane((JComponent) e.getSource());
		pane.setValue(cancelButton);
	}
}
