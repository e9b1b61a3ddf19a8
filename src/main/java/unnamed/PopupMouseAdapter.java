/*
 * Opens the given popup menu at the mouse position on each button press. Releases do nothing, so
 * the menu appears on press only.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;

final class PopupMouseAdapter extends MouseAdapter {

	private PartTypePane panel;
	
	PopupMouseAdapter(final PartTypePane owner,
			final JPopupMenu popup) {
		this.popup = popup;
	}

	//The popup object
	private final JPopupMenu popup;

	@Override
	public void mousePressed(MouseEvent e) {
		showPopup(e);
	}

	@Override
	public void mouseReleased(MouseEvent e) {
	}

	private void showPopup(MouseEvent e) {
		// The coordinates are relative to the component that got the press, so the menu opens at
		// the cursor.
		this.popup.show(e.getComponent(),
				e.getX(), e.getY());
	}

}
