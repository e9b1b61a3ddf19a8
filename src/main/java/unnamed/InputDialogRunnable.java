/*
 * Shows a modal input dialog on the event thread, with a text field and custom Ok and Cancel
 * buttons. A document listener on the field switches Ok on and off. Each button's listener reaches
 * the pane through the shared launcher and sets its value to close the dialog.
 */
package unnamed;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

final class InputDialogRunnable implements Runnable {
	InputDialogLauncher launcher;

	InputDialogRunnable(InputDialogLauncher inputDialogLauncher) {
		launcher = inputDialogLauncher;
	}

	@Override
	public final void run() {
		try {
			UIManager.setLookAndFeel(
					UIManager.getSystemLookAndFeelClassName());
		} catch (ClassNotFoundException | InstantiationException
				| IllegalAccessException | UnsupportedLookAndFeelException e) {
			// look and feel stays the default one
		}

		final JButton okButton = new JButton("Ok");
		okButton.addActionListener(new OkListener(this, okButton));
		// Ok starts disabled because the field starts empty; InputTextListener enables it once
		// text is typed.
		okButton.setEnabled(false);

		JButton cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(new CancelListener(this, cancelButton));

		JTextField inputField = new JTextField();
		inputField.getDocument().addDocumentListener(new InputTextListener(this, okButton, inputField));

		JOptionPane.showOptionDialog(null, 
				inputField, 
				"Get", 
				JOptionPane.YES_NO_OPTION, 
				JOptionPane.QUESTION_MESSAGE, 
				null, 
				new Object[]{okButton, cancelButton}, 
				okButton);

	}
}
