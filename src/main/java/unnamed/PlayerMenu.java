/*
 * A "Player" menu whose entries each reload for one player type. The submenu is built once and
 * cached, and the menu itself carries no action.
 */
package unnamed;

import java.awt.event.KeyEvent;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * Menu with one item per player type.
 */
public final class PlayerMenu extends ThemeEditAction {

	PlayerMenu() {
		super("Player", KeyEvent.VK_P);
	}
	
	@Override
	public final JMenuItem createMenuItem() {
        // Built only on the first call; later calls return the cached menu.
        if (menuItem == null) {
        	JMenu menu = new JMenu(name);
        	menuItem = menu;
			// One reload entry is added per player type, in the order all() returns them.
			for (final PlayerType kind : PlayerType.all()) {
				getHost();
					ReloadAction loadAction = 
						new ReloadAction(kind);
				menu.add(loadAction.createMenuItem());
			}
			final int i = getMnemonic();
			// -999 marks "no mnemonic".
			if (i != -999) {
	            menuItem.setMnemonic(i);
			}
            if (accelerator != null) {
            	menuItem.setAccelerator(accelerator);
            }
        	menuItem.addActionListener(this);
        }
        return menuItem;
	}
	@Override
	public final void execute() {
		// intentionally empty, the menu items carry the actions
	}
}
