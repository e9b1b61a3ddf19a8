package unnamed;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * sets the passed dialog invisble <em>if</em> it is visible and if its option
 * pane is the source of the event
 * 
 */

final class DialogCloser implements PropertyChangeListener {

	private final JDialog dialog;
	private final JOptionPane pane;

	private AppController controller;

	DialogCloser(final AppController controller, final JDialog dialog,
			final JOptionPane pane) {

		this.dialog = dialog;
		this.pane = pane;
	}

	@Override
	public final void propertyChange(final PropertyChangeEvent event) {
		String propertyName = event.getPropertyName();

		// Hides the dialog only when its own pane's "value" property changes, which happens when
		// an option is chosen. All other properties and sources are ignored.
		if (dialog.isVisible() && (event.getSource() == pane)
				&& "value".equals(propertyName)) {
			dialog.setVisible(false);
		}
	}
}
