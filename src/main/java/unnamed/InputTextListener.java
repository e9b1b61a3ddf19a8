/*
 * Watches the text field's document and, on every insert, removal or attribute change, resets
 * whether the Ok button is enabled from the field's current length.
 */
package unnamed;

import javax.swing.JButton;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Enables the Ok button only while the input field holds text.
 */
final class InputTextListener implements DocumentListener {
	private InputDialogRunnable dialog;
	private final JButton okButton;
	private final JTextField inputField;

	InputTextListener(final InputDialogRunnable inputDialogRunnable, final JButton okButton, final JTextField inputField) {
		this.okButton = okButton;
		this.inputField = inputField;
	}

	/**
	 * Reads the whole text instead of the event, so the result is right after any edit; deleting
	 * the last character gives length 0 and disables Ok.
	 */
	private void updateOkButton() {
		int length = inputField.getText().length();
		okButton.setEnabled(length > 0);
	}

	@Override
	public final void insertUpdate(final DocumentEvent e) {
		updateOkButton();
	}

	@Override
	public final void removeUpdate(final DocumentEvent e) {
		updateOkButton();
	}

	@Override
	public final void changedUpdate(final DocumentEvent e) {
		updateOkButton();
	}
}
