/*
 * Menu action that asks the panel's project controller to reorder the parts of the panel's type
 * container, read at click time.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class OrderPartsListener implements ActionListener {
	private PartPanel pane;

	OrderPartsListener(PartPanel pane) {
		this.pane = pane;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		pane.getController().orderParts(pane.typeContainer);
	}
}
