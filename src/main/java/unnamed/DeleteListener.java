/*
 * Menu action that asks the owning panel's project controller to delete the single part captured
 * when this listener was built.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DeleteListener implements ActionListener {
	private PartPanel pane;
	private final SonPart part;

	DeleteListener(PartPanel pane, SonPart part3) {
		this.pane = pane;
		this.part = part3;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		pane.getController().deletePart(part);
	}
}
