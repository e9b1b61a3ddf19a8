/*
 * Keeps the Ok button enabled exactly when the input field holds at least one character. It
 * re-checks on every insert, removal or attribute change in the document.
 */
package unnamed;

import javax.swing.JButton;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

final class InputWatcher implements DocumentListener
{

	private final JButton okButton;

	private final JTextField input;
    private DialogBuilder dialog;

	InputWatcher(DialogBuilder dialog, JButton ok,
		JTextField inputField )
	{
		this.okButton = ok;
		this.input = inputField;
	}

	/**
	 * Updates the OK buttons enabled state based on the input
	 */
	private void updateOkButton()
	{
		// Reads the whole current text rather than the event's change, so any kind of edit gives
		// the right state.
		this.okButton.setEnabled( this.input
			.getText().length() > 0 );
	}

	public final void insertUpdate(
		DocumentEvent e )
	{
		updateOkButton();
	}

	public final void removeUpdate(
		DocumentEvent e )
	{
		updateOkButton();
	}

	public final void changedUpdate(
		DocumentEvent e )
	{
		updateOkButton();
	}
}
