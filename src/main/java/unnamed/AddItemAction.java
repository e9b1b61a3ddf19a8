package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Class for handling list item add requests.
 * 
 */
final class AddItemAction extends AbstractAction {
	private ListDialog owner;

	AddItemAction(ListDialog owner, String name) {
		super(name);
		this.owner = owner;
	}
	
	@Override
	public final void actionPerformed(ActionEvent e) {
		// grow the visible rows up to a limit of 12
		owner.addItem();
		// Rows grow with each added item until count passes 12. After that, the list scrolls
		// instead of the dialog growing.
		if (owner.count <= 12) {
			owner.list.setVisibleRowCount(owner.count);
			owner.dialog.pack();
		}
	}
}
