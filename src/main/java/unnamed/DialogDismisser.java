package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;

/**
 * Straightforward toss-away class. Only function is to make the dialog
 * disappear.
 *
 */

final class DialogDismisser implements ActionListener {

	private final JDialog dialog;

	private AppController controller;

	DialogDismisser(final AppController controller, final JDialog dialog) {

		this.dialog = dialog;
	}

	/**
	 * Hides the dialog before disposing of it. A disposed dialog can still be shown again, which
	 * recreates its native resources.
	 */
	@Override
	public final void actionPerformed(final ActionEvent event) {
		dialog.setVisible(false);

		dialog.dispose(); // let go of Swing libraries resources
	}
}
