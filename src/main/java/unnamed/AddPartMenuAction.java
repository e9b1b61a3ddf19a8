package unnamed;

import java.awt.event.KeyEvent;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

public final class AddPartMenuAction extends ThemeEditAction {

	public AddPartMenuAction() {
		super("Add part",  KeyEvent.VK_A);
	}

	@Override
	public final void execute() {
	}
	
	@Override
	public final JMenuItem createMenuItem() {
		// Built once and cached. Later calls return the same item.
		if (this.menuItem == null) {
			JMenu menu = new JMenu(this.name);
			menuItem = menu;
			// A submenu holds one AddPartTypeAction entry per part type. Choosing the submenu itself
			// runs the empty execute.
			for (PlayerType pt : PlayerType.all()) {
				JMenuItem m = new AddPartTypeAction(pt).createMenuItem();
				menu.add(m);
			}
			int mn = getMnemonic();
			// -999 means no mnemonic is set.
			if (mn != -999) {
				menuItem.setMnemonic(mn);
			}
			if (this.accelerator != null) {
				menuItem.setAccelerator(accelerator);
			}
			menuItem.addActionListener(this);
		}
		return menuItem;
	}
	
	
}
