/*
 * Does the same as CancelListener but for the Ok button: it finds the enclosing JOptionPane
 * through the launcher and sets the Ok button as the pane's value, which closes the dialog.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;

final class OkListener implements ActionListener {
	private final InputDialogRunnable dialog;
	private final JButton okButton;
	
	OkListener(final InputDialogRunnable inputDialogRunnable, final JButton okButton) {
		this.dialog = inputDialogRunnable;
		this.okButton = okButton;
	}

	@Override
	public final void actionPerformed(final ActionEvent e) {
		final JOptionPane pane = dialog.launcher.findOptionPane((JComponent) e.getSource());
		pane.setValue(okButton);
	}
}
