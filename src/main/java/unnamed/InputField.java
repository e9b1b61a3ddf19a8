/*
 * Wraps a JTextField, listens to its document, and passes each user edit on to the registered text
 * listeners; setText raises a flag so its own document events are not reported.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * A text field that tells its listeners when the user changes its text. Text set through
 * setText is not reported.
 */
public final class InputField implements DocumentListener {

	public final JTextField field;

	private final List<TextChangeListener> listeners = new ArrayList<TextChangeListener>();
	/**
	 * True only while setText runs, which makes fireTextChanged return early.
	 */
	private boolean settingText;

	public InputField() {
		field = new JTextField();
		field.getDocument().addDocumentListener(this);
	}

	public InputField setColumns(int columns) {
		field.setColumns(columns);
		return this;
	}

	public InputField setText(String text) {
		settingText = true;
		try {
			// Replacing the text can fire both a remove and an insert event, and both are
			// suppressed.
			field.setText(text);
		} finally {
			// The finally block resets the flag even if setText throws, so later edits are still
			// reported.
			settingText = false;
		}
		return this;
	}

	public String getText() {
		return field.getText();
	}

	public void setEditable(boolean editable) {
		field.setEditable(editable);
	}

	public void setEnabled(boolean enabled) {
		field.setEnabled(enabled);
	}

	public void addTextListener(TextChangeListener listener) {
		listeners.add(listener);
	}

	private void fireTextChanged() {
		if (settingText)
			return;
		// Iterating over a copy lets a listener add listeners during notification without a
		// ConcurrentModificationException.
		for (TextChangeListener listener : new ArrayList<TextChangeListener>(listeners))
			listener.textChanged(this);
	}

	@Override
	public void insertUpdate(DocumentEvent e) {
		fireTextChanged();
	}

	@Override
	public void removeUpdate(DocumentEvent e) {
		fireTextChanged();
	}

	@Override
	public void changedUpdate(DocumentEvent e) {
		fireTextChanged();
	}
}
