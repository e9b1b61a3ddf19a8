/*
 * Mouse listener that, on each mouse press, shows the given popup menu at the pointer position
 * within the pressed component.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;

final class PopupMouseListener extends MouseAdapter {
	private final JPopupMenu menu;
	private PartPanel pane;

	PopupMouseListener(PartPanel pane, JPopupMenu menu) {
		this.menu = menu;
	}

	@Override
	public final void mousePressed(MouseEvent e) {
		showPopup(e);
	}

	private void showPopup(MouseEvent e) {
		if (e.isPopupTrigger())
			menu.setVisible(true);
		menu.show(e.getComponent(), e.getX(), e.getY());
	}
}
